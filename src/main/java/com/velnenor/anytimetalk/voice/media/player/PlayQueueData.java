/*
 * Bundles one queued play request, fixing at construction the file to play, its play option and
 * the listener for its events.
 */
package com.velnenor.anytimetalk.voice.media.player;

import java.io.File;

/**
 * A play request waiting in a player's queue.
 */
class PlayQueueData {
    final File dataSource;
    final PlayOption playOption;
    final SoundPlayListener listener;

    PlayQueueData(File dataSource, PlayOption playOption, SoundPlayListener listener) {
        this.dataSource = dataSource;
        this.playOption = playOption;
        this.listener = listener;
    }
}
