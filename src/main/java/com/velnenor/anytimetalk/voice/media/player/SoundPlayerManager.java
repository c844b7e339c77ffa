package com.velnenor.anytimetalk.voice.media.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is a class for playing sound, like a media player.
 */
public class SoundPlayerManager {
    public static final int ERROR_PLAYER_ID = -1;
    private static final String LOG_TAG = SoundPlayerManager.class.getSimpleName();
    private static final int FIRST_PLAYER_ID = 100;
    private static final SoundPlayerManager sSelf = new SoundPlayerManager();
    private final ConcurrentHashMap<Integer, SoundPlayer> mPlayers;
    private final AtomicInteger mPlayerId;

    private SoundPlayerManager() {
        mPlayerId = new AtomicInteger(FIRST_PLAYER_ID);
        mPlayers = new ConcurrentHashMap<Integer, SoundPlayer>();
    }

    /**
     * Get the SoundPlayerManager instance
     *
     * @return SoundPlayerManager instance
     */
    public static SoundPlayerManager getInstance() {
        return sSelf;
    }

    /**
     * Release all SoundPlayer objects.
     */
    public void release() {
        Log.d(LOG_TAG, "release all begin");
        // Players may be added by other threads while this loop runs, so it repeats until the map
        // is seen empty. remove() returns null when another thread already released that id, so
        // each player is released only once.
        while (!mPlayers.isEmpty()) {
            for (Integer id : mPlayers.keySet()) {
                SoundPlayer player = mPlayers.remove(id);
                if (player != null) {
                    Log.d(LOG_TAG, "release all: release player(" + id + ")");
                    player.release();
                }
            }
        }
        Log.d(LOG_TAG, "release all end");
    }

    /**
     * Play a sound assigned.
     *
     * @param path     pathname of the sound file to play.
     * @param option   PlayOption to mix sound.
     * @param listener SoundPlayListener to notify about sound playing status.
     * @return playerId to play.
     */
    public int play(String path, @Nullable PlayOption option, @Nullable SoundPlayListener listener) {
        // Id 0 makes a new player for this sound.
        return play(0, path, option, listener);
    }

    /**
     * Play a sound assigned with SoundPlayer id.
     *
     * @param id       SoundPlayer id to play the sound file
     * @param path     pathname of the sound file to play.
     * @param option   PlayOption to mix sound.
     * @param listener SoundPlayListener to notify about sound playing status.
     */
    public int play(int id, String path, @Nullable PlayOption option, @Nullable SoundPlayListener listener) {
        int playerId = ERROR_PLAYER_ID;
        // A null path returns ERROR_PLAYER_ID before any player is looked up or created.
        if (path != null) {
            playerId = play(id, new File(path), option, listener);
        } else {
            Log.w(LOG_TAG, "path is null");
        }
        return playerId;
    }

    /**
     * Play a sound assigned.
     *
     * @param file     sound file to play.
     * @param option   PlayOption to mix sound.
     * @param listener SoundPlayListener to notify about sound playing status.
     * @return playerId to play.
     */
    public int play(File file, @Nullable PlayOption option, @Nullable SoundPlayListener listener) {
        return play(0, file, option, listener);
    }

    /**
     * Play a sound assigned with SoundPlayer id
     *
     * @param id       SoundPlayer Id to play the sound file
     * @param file     sound file to play.
     * @param option   PlayOption to mix sound.
     * @param listener SoundPlayListener to notify about sound playing status.
     */
    public int play(int id, File file, @Nullable PlayOption option, @Nullable SoundPlayListener listener) {
        return play(id, new DataSource(file), option, listener);
    }

    /**
     * Play a sound assigned.
     *
     * @param uri      URI of the sound file to play.
     * @param context  Context to get the sound file.
     * @param option   PlayOption to mix sound.
     * @param listener SoundPlayListener to notify about sound playing status.
     * @return playerId to play.
     */
    public int play(@NonNull Uri uri, @NonNull Context context, @Nullable PlayOption option, @Nullable SoundPlayListener listener) {
        return play(0, uri, context, option, listener);
    }

    /**
     * Play a sound assigned with SoundPlayer id
     *
     * @param id       SoundPlayer id to play the sound file.
     * @param uri      URI of the sound file to play.
     * @param context  Context to get the sound file.
     * @param option   PlayOption to mix sound.
     * @param listener SoundPlayListener to notify about sound playing status.
     */
    public int play(int id, @NonNull Uri uri, @NonNull Context context,
                    @Nullable PlayOption option, @Nullable SoundPlayListener listener) {
        return play(id, new DataSource(context, uri), option, listener);
    }

    /**
     * Play a sound assigned.
     *
     * @param fd       a File Descriptor of the sound file to play.
     * @param offset   an offset of the sound file to play.
     * @param length   a length of tha sound file to play.
     * @param option   PlayOption to mix sound.
     * @param listener SoundPlayListener to notify about sound playing status.
     * @return playerId to play.
     */
    public int play(@NonNull FileDescriptor fd, long offset, long length, @Nullable PlayOption option, @Nullable SoundPlayListener listener) {
        return play(0, fd, offset, length, option, listener);
    }

    /**
     * Play a sound assigned with SoundPlayer id
     *
     * @param id       SoundPlayer id to play the sound file
     * @param fd       a File Descriptor of the sound file to play.
     * @param offset   an offset of the sound file to play.
     * @param length   a length of tha sound file to play.
     * @param option   PlayOption to mix sound.
     * @param listener SoundPlayListener to notify about sound playing status.
     * @return playerId to play.
     */
    public int play(int id, @NonNull FileDescriptor fd, long offset, long length,
                    @Nullable PlayOption option, @Nullable SoundPlayListener listener) {
        return play(id, new DataSource(fd, offset, length), option, listener);
    }

    /**
     * Play a sound assigned.
     *
     * @param id         SoundPlayer id to play the sound file
     * @param dataSource sound file to play.
     * @param option     PlayOption to mix sound.
     * @param listener   SoundPlayListener to notify about sound playing status.
     * @return SoundPlayer id.
     */
    private int play(int id, @NonNull DataSource dataSource, @Nullable PlayOption option, @Nullable SoundPlayListener listener) {
        if (!dataSource.validate()) {
            return ERROR_PLAYER_ID;
        }
        SoundPlayer soundPlayer = providePlayer(id);
        if (soundPlayer == null) {
            return ERROR_PLAYER_ID;
        }
        return play(soundPlayer, dataSource, option, listener);
    }

    private int play(@NonNull SoundPlayer soundPlayer, @NonNull DataSource dataSource, @Nullable PlayOption option, @Nullable SoundPlayListener listener) {
        if (!dataSource.validate()) {
            return ERROR_PLAYER_ID;
        }
        final int id = soundPlayer.getId();
        synchronized (soundPlayer) {
            // Another thread may have released this player between providePlayer() and taking the
            // lock, so both the released flag and map membership are rechecked under the lock
            // before the player is touched.
            if (soundPlayer.isReleased() || !mPlayers.containsValue(soundPlayer)) {
                Log.w(LOG_TAG, "play: player(" + id + ") is released by a hair");
                return ERROR_PLAYER_ID;
            }
            // MediaPlayer only accepts setDataSource() in the Idle state, so the player is reset
            // first. This lets an existing id be reused for a new sound while it is still playing
            // or has finished.
            soundPlayer.reset();
            if (!dataSource.setDataSourceToSoundPlayer(soundPlayer)) {
                // On a data source failure the player is removed from the map and released, so the
                // id passed in is no longer valid afterwards.
                release(id);
                return ERROR_PLAYER_ID;
            }
            soundPlayer.setListener(listener);
            soundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    SoundPlayer soundPlayer = (SoundPlayer) mp;
                    soundPlayer.onPrepared(soundPlayer);
                }
            });
            soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    SoundPlayer soundPlayer = (SoundPlayer) mp;
                    soundPlayer.onCompletion(soundPlayer);
                }
            });
            soundPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    SoundPlayer soundPlayer = (SoundPlayer) mp;
                    // The listener is notified before the player is released, so the id still
                    // resolves inside the callback. A MediaPlayer error ends with the player
                    // removed unless a queued entry is now playing on it.
                    boolean result = soundPlayer.onError(soundPlayer, what, extra);
                    if (soundPlayer.getCurrentQueueData() == null) {
                        release(soundPlayer.getId());
                        return result;
                    }
                    // The next queued entry already plays on this player, so the error is handled
                    // here and MediaPlayer does not report a completion for it.
                    return true;
                }
            });
            soundPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    SoundPlayer soundPlayer = (SoundPlayer) mp;
                    return soundPlayer.onInfo(soundPlayer, what, extra);
                }
            });
            soundPlayer.setOnInternalErrorListener(new SoundPlayer.OnInternalErrorListener() {
                @Override
                public void onInternalError(SoundPlayer soundPlayer, SoundPlayer.OnInternalErrorListener.ErrorType errorType) {
                    Log.d(LOG_TAG, "onInternalError: errorType=" + errorType);
                    switch (errorType) {
                        // A timeout is handled like a player error: stop playback, report
                        // MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_TIMED_OUT as extra, then release
                        // unless a queued entry is now playing.
                        // Other error types are only logged.
                        case TIME_OUT:
                            stop(soundPlayer.getId());
                            soundPlayer.onError(soundPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_TIMED_OUT);
                            if (soundPlayer.getCurrentQueueData() == null) {
                                release(soundPlayer.getId());
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            // MediaPlayer requires the stream type to be set before prepare(). Sounds are routed
            // on the voice call stream.
            soundPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            // This only logs. prepare() below is synchronous and blocks the caller until the
            // source is ready, so calls from the main thread still go ahead.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                Log.w(LOG_TAG, "play: should not be called from main thread");
            }
            try {
                soundPlayer.prepare();
            } catch (IOException e) {
                Log.w(LOG_TAG, e.toString());
                release(id);
                return ERROR_PLAYER_ID;
            }
            Log.d(LOG_TAG, "play: start player(" + id + ")");
            // The player gets its own PlayOption built from the caller's, never the caller's
            // instance. A null option stays null.
            soundPlayer.start(option != null ? new PlayOption(option) : null);
        }
        // This is the player's own id, so a call made with id 0 returns the newly assigned id,
        // starting from 100.
        return id;
    }

    /**
     * Stop all SoundPlayer playing.
     */
    public void stop() {
        // The map view is weakly consistent, so players added or removed during the loop may or
        // may not be stopped. Stopped players stay registered.
        for (SoundPlayer player : mPlayers.values()) {
            player.stopAndReset();
        }
    }

    /**
     * Stop SoundPlayer playing.
     * If player does not exist, show warning.
     *
     * @param id ID of the player to stop playing
     */
    public void stop(int id) {
        SoundPlayer player = mPlayers.get(id);
        if (player != null) {
            Log.d(LOG_TAG, "stop: player(" + id + ") exists");
            player.stopAndReset();
        } else {
            Log.w(LOG_TAG, "stop: player(" + id + ") does not exist");
        }
    }

    /**
     * Enqueue a sound to play.
     * If there is no data source being played, start play this data source immediately.
     *
     * @param file     sound file to enqueue.
     * @param option   PlayOption to mix sound.
     * @param listener SoundPlayListener to notify about sound playing status.
     */
    public int enqueue(@NonNull final File file, @NonNull final PlayOption option, @Nullable final SoundPlayListener listener) {
        return enqueue(0, file, option, listener);
    }

    /**
     * Enqueue a sound to play.
     * If there is no data source being played, start play this data source immediately.
     *
     * @param id       ID of the player to enqueue the sound file to
     * @param file     sound file to enqueue.
     * @param option   PlayOption to mix sound.
     * @param listener SoundPlayListener to notify about sound playing status.
     * @return SoundPlayer ID.
     */
    public int enqueue(int id, @NonNull final File file, @NonNull final PlayOption option, @Nullable final SoundPlayListener listener) {
        Log.d(LOG_TAG, "enqueue");
        // The file is checked before providePlayer(), so a missing file never creates a player
        // here.
        if (!file.exists()) {
            Log.w(LOG_TAG, "enqueue: dataSource does not exist.");
            return ERROR_PLAYER_ID;
        }
        SoundPlayer soundPlayer = providePlayer(id);
        if (soundPlayer == null) {
            return ERROR_PLAYER_ID;
        }
        synchronized (soundPlayer) {
            if (soundPlayer.isReleased() || !mPlayers.containsValue(soundPlayer)) {
                Log.w(LOG_TAG, "enqueue: player(" + id + ") is released by a hair");
                return ERROR_PLAYER_ID;
            }
            int playerId = soundPlayer.getId();
            // Playback starts only when nothing is playing. Otherwise the entry waits in the queue
            // until the current sound completes or fails. PlayQueueListener then forwards
            // callbacks to the listener of the entry at the head of the queue.
            if (soundPlayer.enqueue(new PlayQueueData(file, option, listener))) {
                if (!soundPlayer.isPlaying()) {
                    // The nested play() locks the same monitor again, which Java allows because
                    // the lock is reentrant.
                    playerId = play(soundPlayer, new DataSource(file), option, new PlayQueueListener(soundPlayer));
                }
            } else {
                Log.w(LOG_TAG, "enqueue: enqueue error.");
            }
            return playerId;
        }
    }

    // id 0 creates a new player, any other id looks up an existing one
    private SoundPlayer providePlayer(int id) {
        // Id 0 always creates and registers a new player. Any other id returns the registered
        // player, or null if there is none, and never creates one.
        SoundPlayer player;
        if (id == 0) {
            // Ids count up from 100 (100, 101, ...), so they never equal 0 or ERROR_PLAYER_ID
            // until the counter overflows.
            final int playerId = mPlayerId.getAndIncrement();
            player = new SoundPlayer(playerId);
            // put() replaces any player already stored under this id. That can only happen after
            // the counter wraps around.
            if (mPlayers.put(playerId, player) == null) {
                Log.d(LOG_TAG, "providePlayer: player(" + playerId + ") is added");
            } else {
                Log.e(LOG_TAG, "providePlayer: player(" + playerId + ") is duplicate");
            }
        } else {
            player = mPlayers.get(id);
            if (player == null) {
                Log.w(LOG_TAG, "providePlayer: player(" + id + ") does not exist");
            }
        }
        return player;
    }

    /**
     * Get playing SoundPlayer ids.
     *
     * @return playing SoundPlayer ids. (maybe empty)
     */
    public List<Integer> getPlayingPlayerIds() {
        List<Integer> playingPlayerIds = new ArrayList<Integer>();
        for (SoundPlayer player : mPlayers.values()) {
            // A player released after the snapshot may still appear in the list.
            if (player.isPlayingSafely()) {
                playingPlayerIds.add(player.getId());
            }
        }
        return playingPlayerIds;
    }

    /**
     * Returns true if player is playing.
     *
     * @param id Player ID
     * @return true if player is palying.
     */
    public boolean isPlaying(int id) {
        boolean isPlaying = false;
        final SoundPlayer player = mPlayers.get(id);
        if (player != null) {
            isPlaying = player.isPlayingSafely();
        } else {
            Log.w(LOG_TAG, "isPlaying: player(" + id + ") is null.");
        }
        return isPlaying;
    }

    /**
     * Release SoundPlayer.
     *
     * @param id ID of the player
     */
    public void release(int id) {
        // The player leaves the map before it is released, so a concurrent play() or enqueue()
        // that reaches the lock afterwards fails its membership check.
        SoundPlayer player = mPlayers.remove(id);
        if (player != null) {
            Log.d(LOG_TAG, "release: player(" + id + ") is removed");
            player.resetAndRelease();
        } else {
            Log.w(LOG_TAG, "release: player(" + id + ") was not added");
        }
    }

    /**
     * Set a SoundPlayListener to listen sound playing status.
     *
     * @param id       ID of the player
     * @param listener a SoundPlayListener
     */
    public void setListener(int id, SoundPlayListener listener) {
        final SoundPlayer player = mPlayers.get(id);
        if (player != null) {
            Log.d(LOG_TAG, "setListener: setListener player(" + id + ")");
            player.setListener(listener);
        } else {
            Log.w(LOG_TAG, "setListener: player(" + id + ") does not exist");
        }
    }

    /**
     * Check whether the player with the id exists.
     *
     * @param id Player ID
     * @return true if the player exists.
     */
    public boolean exists(int id) {
        if (mPlayers.containsKey(id)) {
            Log.d(LOG_TAG, "exists: player(" + id + ") exists");
            return true;
        } else {
            Log.d(LOG_TAG, "exists: player(" + id + ") does not exist");
        }
        return false;
    }

    /**
     * Get the duration of the audio file being played in the player.
     *
     * @param id ID of the player
     * @return the duration of the file
     */
    public int getDuration(int id) {
        SoundPlayer player = mPlayers.get(id);
        if (player != null) {
            return player.getDuration();
        }
        // -1 means no player is registered under this id.
        return -1;
    }

    /**
     * Get the current play position of the audio file being played in the player.
     *
     * @param id ID of the player
     * @return the current play position of the file
     */
    public int getCurrentPosition(int id) {
        SoundPlayer player = mPlayers.get(id);
        if (player != null) {
            return player.getCurrentPosition();
        }
        // -1 means no player is registered under this id.
        return -1;
    }

    /**
     * Routes player callbacks to the listener of the current queue entry. Completion and error
     * advance the queue; the other callbacks only read the head.
     */
    private class PlayQueueListener implements SoundPlayListener {
        private final SoundPlayer player;

        PlayQueueListener(SoundPlayer player) {
            this.player = player;
        }

        @Override
        public void onPrepared(int playerId) {
            PlayQueueData queueData = getCurrentQueueData();
            if (queueData != null && queueData.listener != null) {
                queueData.listener.onPrepared(playerId);
            }
        }

        @Override
        public void onStarted(int playerId) {
            PlayQueueData queueData = getCurrentQueueData();
            if (queueData != null && queueData.listener != null) {
                queueData.listener.onStarted(playerId);
            }
        }

        @Override
        public void onCompletion(int playerId) {
            PlayQueueData queueData = dequeueAndPlayData();
            if (queueData != null && queueData.listener != null) {
                queueData.listener.onCompletion(playerId);
            }
        }

        @Override
        public void onError(int playerId, int what, int extra) {
            PlayQueueData queueData = dequeueAndPlayData();
            if (queueData != null && queueData.listener != null) {
                queueData.listener.onError(playerId, what, extra);
            }
        }

        @Override
        public void onStopped(int playerId) {
            PlayQueueData queueData = getCurrentQueueData();
            if (queueData != null && queueData.listener != null) {
                queueData.listener.onStopped(playerId);
            }
        }

        @Nullable
        private PlayQueueData getCurrentQueueData() {
            return player.getCurrentQueueData();
        }

        // play next queue data and return dequeued data.
        private PlayQueueData dequeueAndPlayData() {
            // Holding the player lock means enqueue() cannot check isPlaying() between the dequeue
            // and the start of the next entry. Without it, both could start a sound.
            synchronized (player) {
                // The finished entry is removed first, so getCurrentQueueData() then returns the
                // next entry, or null when the queue is empty.
                PlayQueueData queueData = player.dequeue();
                PlayQueueData nextData = player.getCurrentQueueData();
                if (nextData != null) {
                    // The next entry is played by id, so nothing plays if the player has been
                    // released meanwhile. The finished entry's listener is notified only after
                    // this returns.
                    play(player.getId(), nextData.dataSource, nextData.playOption, new PlayQueueListener(player));
                }
                return queueData;
            }
        }
    }

    /**
     * Holds one of three kinds of source. Only the fields of its type are set; the others stay
     * null or 0.
     */
    private static class DataSource {
        /**
         * For example "SoundPlayerManager$DataSource".
         */
        private static final String LOG_TAG = SoundPlayerManager.class.getSimpleName() + "$" + DataSource.class.getSimpleName();

        enum Type {
            FILE,
            URI,
            FD,
        }

        @NonNull
        final Type type;

        // type: FILE
        final File file;

        // type: URI
        final Uri uri;
        final Context context;

        // type: FD
        final FileDescriptor fd;
        final long fdOffset;
        final long fdLen;

        DataSource(File file) {
            this.type = Type.FILE;
            this.file = file;
            this.uri = null;
            this.context = null;
            this.fd = null;
            this.fdOffset = 0;
            this.fdLen = 0;
        }

        DataSource(Context context, Uri uri) {
            this.type = Type.URI;
            this.file = null;
            this.uri = uri;
            this.context = context;
            this.fd = null;
            this.fdOffset = 0;
            this.fdLen = 0;
        }

        DataSource(FileDescriptor fd, long offset, long len) {
            this.type = Type.FD;
            this.file = null;
            this.uri = null;
            this.context = null;
            this.fd = fd;
            this.fdOffset = offset;
            this.fdLen = len;
        }

        boolean validate() {
            switch (type) {
                case FILE:
                    return validateFile();
                case URI:
                    return validateUri();
                case FD:
                    return validateFd();
                default:
                    Log.w(LOG_TAG, "validate: unknown type.");
                    return false;
            }
        }

        boolean validateFile() {
            if (file == null) {
                Log.w(LOG_TAG, "validateFile: file is null.");
                return false;
            }
            if (!file.exists()) {
                Log.w(LOG_TAG, "validateFile: file does not exist.");
                return false;
            }
            return true;
        }

        boolean validateUri() {
            if (uri == null) {
                Log.w(LOG_TAG, "validateUri: uri is null.");
                return false;
            }
            if (context == null) {
                Log.w(LOG_TAG, "validateUri: context is null.");
                return false;
            }
            return true;
        }

        boolean validateFd() {
            if (fd == null) {
                Log.w(LOG_TAG, "validateFd: fd is null.");
                return false;
            }
            if (!fd.valid()) {
                Log.w(LOG_TAG, "validateFd: fd is invalid.");
                return false;
            }
            // The offset must be 0 or more and the length greater than 0. For example, offset 0
            // with length 0 is rejected.
            if (fdOffset < 0) {
                Log.w(LOG_TAG, "validateFd: fdOffset error(" + fdOffset + ").");
                return false;
            }
            if (fdLen <= 0) {
                Log.w(LOG_TAG, "validateFd: fdLen error(" + fdLen + ").");
                return false;
            }
            return true;
        }

        /**
         * Only IOException is turned into false. In that case the caller releases the player.
         */
        boolean setDataSourceToSoundPlayer(@NonNull SoundPlayer player) {
            try {
                switch (type) {
                    case FILE:
                        player.setDataSource(file.getPath());
                        break;
                    case URI:
                        player.setDataSource(context, uri);
                        break;
                    case FD:
                        player.setDataSource(fd, fdOffset, fdLen);
                        break;
                    default:
                        break;
                }
            } catch (IOException e) {
                Log.w(LOG_TAG, e.toString());
                return false;
            }
            return true;
        }
    }
}
