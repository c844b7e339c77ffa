/*
 * Plays one sound once, with its own loop count, on a worker thread. The given priority is marked
 * as current on the manager while it plays and cleared afterwards, and both writes happen under
 * the lock on the manager's sound list.
 */
package com.draratro.csx.sagent.client.service.lib.sound;

class NonIntervalPlayRunnable implements Runnable {
    final SoundPlayManager manager;
    final Integer priority;
    final SoundPlay soundPlayToStart;
    final int audioStreamType;
    final int loop;
    final long postDelay;

    NonIntervalPlayRunnable(final SoundPlayManager manager,
            final Integer priority,
            final SoundPlay soundPlayToStart,
            final int audioStreamType,
            final int loop,
			final long postDelay) {
        this.manager = manager;
        this.priority = priority;
        this.soundPlayToStart = soundPlayToStart;
        this.audioStreamType = audioStreamType;
        this.loop = loop;
        this.postDelay = postDelay;
    }

    @Override
    public void run() {
        manager.mLogger.debug("startPlay() non-interval operation run enter");
        synchronized (manager.mSoundPlays) {
            manager.mCurrentPriority = priority;
        }
        try {
            // An interrupt ends playback early and is only logged, so the priority below is still
            // cleared.
            soundPlayToStart.startPlay(true, audioStreamType, loop, 0, postDelay);
        } catch (InterruptedException e) {
            manager.mLogger.debug("startPlay() non-interval operation run interrupted");
        }
        synchronized (manager.mSoundPlays) {
            manager.mCurrentPriority = null;
        }
        manager.mLogger.debug("startPlay() non-interval operation run leave");
    }
}
