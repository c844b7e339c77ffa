/*
 * Plays the audio files named in a list of ActionInfo entries one after another on a single
 * MediaPlayer, and blocks the calling thread until every entry has played or stopSpeak is called.
 * The caller thread loads and starts the first file, then the completion listener advances
 * mPlayedCount and loads and starts each next file. waitUntilAllComplete watches mPlayedCount and
 * mStop, then resets, releases and nulls the player. mMediaPlayer, mPlayedCount and mStop are
 * shared by the caller thread, the listener callbacks and any thread that calls stopSpeak.
 */
package jp.co.draratro.agent.client.model.media_player;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.model.media_player.actionInfo.ActionInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiFilePlayerSingle implements MultiFilePlayer {
    protected final Logger mLogger = LoggerFactory.getLogger(MultiFilePlayerSingle.class);

    protected MediaPlayer mMediaPlayer;
    protected final AtomicInteger mPlayedCount = new AtomicInteger();
    private final BtManager mBtManager;
    protected volatile boolean mStop;

    public MultiFilePlayerSingle(BtManager btManager) {
        mBtManager = btManager;
    }

    @Override
    public void startListSpeak(final List<ActionInfo> actionInfoList) throws IOException {
        mLogger.trace("startListSpeak() : path={}", actionInfoList);

        // Return no action when list is empty.
        if (actionInfoList.size() == 0) {
            return;
        }

        // The count is the index of the entry now playing, and the wait loop compares it with the
        // list size, so it must start at 0 on every run.
        mPlayedCount.set(0);

        mMediaPlayer = new MediaPlayer();
        try {
            // The first file is loaded before the listener is set. If loading fails, the new
            // player is released and nulled and the exception is rethrown, so the wait loop is
            // never entered.
            loadFile(actionInfoList, 0);
        } catch (IOException e) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            throw e;
        }
        // To play in loop playback of the completion listener.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Loads and plays next one if there's other files presented in the list.
                if (mPlayedCount.incrementAndGet() < actionInfoList.size()) {
                    try {
                        loadFile(actionInfoList, mPlayedCount.get());
                        mMediaPlayer.start();
                    } catch (IOException | IllegalStateException | NullPointerException e) {
                        // Moving the count to the list size ends the wait loop instead of leaving
                        // the caller blocked.
                        mPlayedCount.set(actionInfoList.size());
                    }
                }
            }
        });
        // The flag is cleared here so that a stop from an earlier run does not end this run at
        // once.
        mStop = false;
        mMediaPlayer.start();
        waitUntilAllComplete(actionInfoList);
    }

    @Override
    public void stopSpeak() {
        mLogger.trace("stopSpeak()");
        try {
            // This may throw when no player exists or the player is in the wrong state. That is
            // only logged, and mStop is still set so that a waiting caller returns.
            mMediaPlayer.stop();
        } catch (IllegalStateException | NullPointerException e) {
            mLogger.trace("stopSpeak() {}", e.getClass().getSimpleName());
        }
        mStop = true;
    }

    /**
     * Opens the file, resets the player, hands it the file descriptor, takes the stream type from
     * BtManager and prepares synchronously. The stream is closed in finally once prepare has run.
     * A missing file becomes an IOException naming the path. IllegalStateException and
     * NullPointerException are only logged, so the caller goes on as if loading worked.
     */
    protected void loadFile(final List<ActionInfo> actionInfoList, int index) throws IOException {
        FileInputStream fis = null;
        try {
            File file = new File(actionInfoList.get(index).getAudioFilePath());
            fis = new FileInputStream(file);
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(fis.getFD());
            mMediaPlayer.setAudioStreamType(mBtManager.getActualAudioStreamType());
            mMediaPlayer.prepare();
        } catch (FileNotFoundException e) {
            throw new IOException(actionInfoList.get(index).getAudioFilePath() + " is not still prepared", e);
        } catch (IllegalStateException | NullPointerException e) {
            mLogger.trace("loadFile() {}", e.getClass().getSimpleName());
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Waiting until all action finish.
     * @param actionInfoList List of ActionInfo
     * @return true
     */
    protected boolean waitUntilAllComplete(final List<ActionInfo> actionInfoList) {
        // The check repeats with no sleep or wait between passes. The method returns only when the
        // condition holds, and it always returns true.
        while (true) {
            if (mPlayedCount.get() == actionInfoList.size() || mStop) {
                try {
                    // Reset runs before release. Each step catches its own IllegalStateException,
                    // so a failed reset still lets release and the nulling happen.
                    mMediaPlayer.reset();
                } catch (IllegalStateException e) {
                    mLogger.trace("waitUntilAllComplete() mMediaPlayer.reset() {}", e.getClass().getSimpleName());
                }
                try {
                    mMediaPlayer.release();
                } catch (IllegalStateException e) {
                    mLogger.trace("waitUntilAllComplete() mMediaPlayer.release() {}", e.getClass().getSimpleName());
                }
                mMediaPlayer = null;
                mLogger.trace("waitUntilAllComplete() : exit");
                return true;
            }
        }
    }
}
