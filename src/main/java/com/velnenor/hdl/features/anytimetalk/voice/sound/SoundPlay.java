/*
 * Plays queued sound requests one at a time on the thread of a given Looper. Callers post a play
 * request as a Handler message. The message processor asks the subclass whether the sound type is
 * supported and to build a QueueData of ordered player items, appends it to a request queue, and
 * starts the head request's first item on the first of two players that accepts it. Player
 * callbacks come back as completion, stop or error messages. These release the player, advance or
 * drop the head request, notify its SoundListener, and start whatever is next. Subclasses supply
 * only isPlayable and createQueueData.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayerManager;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

abstract class SoundPlay {
    /**
     * Volume levels for the items subclasses build; TalkSound applies the sound effect level to
     * each of its clips.
     */
    static final float VOLUME_TTS = 0.6f;
    static final float VOLUME_SOUND_EFFECT = 0.3f;

    private static final Class LOG_TAG = SoundPlay.class;

    /**
     * Handler that owns the request queue and both players; play requests and player callbacks
     * change the queue only from its handleMessage, on the looper passed to the constructor.
     */
    private final MessageProcessor mMessageProcessor;
    /**
     * Shared by every player start. Only completion, error and stop are acted on, and each is
     * turned into a message, so the queue is handled on the handler's thread whatever thread the
     * player calls back on.
     */
    private final SoundPlayListener mSoundPlayListener = new SoundPlayListener() {
        @Override
        public void onPrepared(int playerId) { }

        @Override
        public void onStarted(int playerId) { }

        @Override
        public void onCompletion(int playerId) {
            HostAppLog.d(LOG_TAG, "onCompletion:" + playerId);
            onPlayCompleted(playerId);
        }

        @Override
        public void onError(int playerId, int what, int extra) {
            HostAppLog.d(LOG_TAG, "onError:" + playerId);
            onPlayError(playerId);
        }

        @Override
        public void onStopped(int playerId) {
            HostAppLog.d(LOG_TAG, "onStopped:" + playerId);
            onPlayStopped(playerId);
        }
    };

    /**
     * The looper decides which thread runs the queued playback work; the two players are created
     * here once and kept until dispose.
     */
    SoundPlay(Context context,
              AnytimeTalkVoiceController voiceController,
              Looper looper) {
        mMessageProcessor = new MessageProcessor(context, voiceController, looper);
    }

    /**
     * Runs on the caller's thread, not through the handler: it stops both players and drops every
     * queued request without notifying any listener. Messages already posted are still handled
     * afterwards.
     */
    void reset() {
        mMessageProcessor.reset();
    }

    /**
     * After dispose no player remains, so any later request the subclass accepts is dropped, and
     * its listener, if any, gets onError.
     */
    void dispose() {
        mMessageProcessor.dispose();
    }

    /**
     * Asynchronous: the result only says whether the message was posted (Handler.sendMessage
     * returns false when the looper is exiting), not whether the sound plays. With this overload
     * the subclass receives a null user id list.
     */
    boolean play(SoundType soundType, @Nullable SoundListener listener) {
        HostAppLog.d(LOG_TAG, "PLAY: " + soundType);
        Message message = mMessageProcessor.obtainMessage(MessageProcessor.MSG_PLAY_SOUND);
        message.obj = new PlayParam(soundType, listener);
        return mMessageProcessor.sendMessage(message);
    }

    /**
     * Same as the other overload, but userIds are handed through to the subclass's
     * createQueueData.
     */
    boolean play(SoundType soundType, @NonNull List<String> userIds, @Nullable SoundListener listener) {
        HostAppLog.d(LOG_TAG, "PLAY: " + soundType);
        Message message = mMessageProcessor.obtainMessage(MessageProcessor.MSG_PLAY_SOUND);
        message.obj = new PlayParam(soundType, userIds, listener);
        return mMessageProcessor.sendMessage(message);
    }

    /**
     * The player id is boxed into message.obj and unboxed by handleMessage; the three callback
     * methods differ only in the message code.
     */
    private boolean onPlayCompleted(int playerId) {
        Message message = mMessageProcessor.obtainMessage(MessageProcessor.MSG_COMPLETION);
        message.obj = playerId;
        return mMessageProcessor.sendMessage(message);
    }

    private boolean onPlayStopped(int playerId) {
        Message message = mMessageProcessor.obtainMessage(MessageProcessor.MSG_STOPPED);
        message.obj = playerId;
        return mMessageProcessor.sendMessage(message);
    }

    private boolean onPlayError(int playerId) {
        Message message = mMessageProcessor.obtainMessage(MessageProcessor.MSG_ERROR_STOPPED);
        message.obj = playerId;
        return mMessageProcessor.sendMessage(message);
    }

    /**
     * Checked first on the handler thread; a false result drops the request without any listener
     * callback.
     */
    abstract boolean isPlayable(SoundType soundType);

    /**
     * Returning null makes handlePlay report onError to the listener instead of queueing. The
     * items in mPlayerDataList play in list order, one after another.
     */
    @Nullable
    abstract QueueData createQueueData(SoundType soundType,
                                        @Nullable List<String> userIds,
                                        @Nullable SoundListener listener);

    /**
     * Carrier for one play call, passed from the caller's thread to the handler thread in
     * message.obj.
     */
    private static class PlayParam {
        final SoundType mSoundType;
        final List<String> mUserIds;
        final SoundListener mSoundListener;

        PlayParam(SoundType soundType, SoundListener listener) {
            mSoundType = soundType;
            mUserIds = null;
            mSoundListener = listener;
        }

        PlayParam(SoundType soundType, List<String> userIds, SoundListener listener) {
            mSoundType = soundType;
            mUserIds = userIds;
            mSoundListener = listener;
        }
    }

    /**
     * Common shape of the two playback back ends. start returns true both when playback began and
     * when the player was busy and left the item pending; false makes startSoundPlay drop the head
     * request with onError.
     */
    private interface SoundPlayer {

        boolean isPlayable(@NonNull QueueData.PlayerData playerData);

        boolean isProcessing(int playerId);

        boolean start(@NonNull QueueData.PlayerData playerData,
                      @Nullable SoundPlayListener listener);

        void stop(int playerId);

        void stopAll();
    }

    /**
     * Plays a raw resource or a file through the SoundPlayerManager singleton and tracks the
     * single id it last started.
     */
    private static class SoundFilePlayer implements SoundPlayer {

        /**
         * -1 means no file player is held; set from the manager's play result and reset to -1 by
         * stop.
         */
        private int mPlayerId;
        private final Context mContext;

        SoundFilePlayer(Context context) {
            mContext = context;
            mPlayerId = -1;
        }

        @Override
        public boolean isPlayable(@NonNull QueueData.PlayerData playerData) {
            // Accepts any item with a positive resource id or a file path; because this player is
            // first in the list, it takes such items before VoiceControlPlayer is asked.
            return playerData.mResourceId > 0
                    || playerData.mFilePath != null;
        }

        @Override
        public boolean isProcessing(int playerId) {
            HostAppLog.d(LOG_TAG, "SoundFilePlayer.isProcessing: "
                    + "mPlayerId = " + mPlayerId
                    + ", playerId = " + playerId);
            // Matches only the id this player started; a callback id of -1 also matches while this
            // player is idle.
            return (mPlayerId == playerId);
        }

        @Override
        public boolean start(@NonNull QueueData.PlayerData playerData,
                             @Nullable SoundPlayListener listener) {

            if (!isPlayable(playerData)) {
                HostAppLog.d(LOG_TAG, "[ERROR] SoundFilePlayer.start: "
                        + "Invalid PlayerData " + playerData);
                return false;
            } else if (mPlayerId != -1
                    && isPlaying(mPlayerId)) {
                // While a previous file is still playing, the new item is not started and true is
                // returned, so the request stays at the head; an exclusive item first stops and
                // releases the current one.
                if (playerData.isExclusive()) {
                    stop(mPlayerId);
                }
                HostAppLog.d(LOG_TAG, "[SUCCEED] SoundFilePlayer.start: "
                        + "Pending " + playerData);
                return true;
            }

            // A positive resource id wins over a file path when both are set; the resource is
            // handed over as a descriptor with start offset and length.
            if (playerData.mResourceId > 0) {
                AssetFileDescriptor fd = mContext.getResources().openRawResourceFd(
                        playerData.mResourceId);
                if (fd != null) {
                    try {
                        mPlayerId = SoundPlayerManager.getInstance().play(
                                fd.getFileDescriptor(),
                                fd.getStartOffset(),
                                fd.getLength(),
                                playerData.mPlayOption,
                                listener);
                        HostAppLog.d(LOG_TAG, "[SUCCEED] SoundFilePlayer.start: "
                                + mPlayerId + " " + playerData);
                    } finally {
                        try {
                            fd.close();
                        } catch (IOException e) {
                            HostAppLog.w(LOG_TAG, "[WARNING] SoundFilePlayer.start: "
                                    + "Resource close error " + e);
                        }
                    }
                } else {
                    HostAppLog.w(LOG_TAG, "[ERROR] SoundFilePlayer.start: "
                            + "Unexpected resource error " + playerData);
                }
            } else if (playerData.mFilePath != null) {
                Uri filePath = Uri.parse(playerData.mFilePath);
                mPlayerId = SoundPlayerManager.getInstance().play(
                        filePath,
                        mContext,
                        playerData.mPlayOption,
                        listener);
                HostAppLog.d(LOG_TAG, "[SUCCEED] SoundFilePlayer.start: "
                        + mPlayerId + " " + playerData);
            }

            // Success is judged only by mPlayerId: for example, play returns 5, mPlayerId becomes
            // 5 and start reports true; play returning -1 makes startSoundPlay drop the request
            // with onError.
            return (mPlayerId != -1);
        }

        @Override
        public void stop(int playerId) {
            HostAppLog.d(LOG_TAG, "SoundFilePlayer.stop: " + playerId);

            // Ids other than the one held are ignored, so a stale callback cannot release the
            // current player.
            if (mPlayerId != playerId) {
                HostAppLog.d(LOG_TAG,
                        "[ERROR] SoundFilePlayer.stop: Invalid PlayerId = " + playerId);
                return;
            }

            // Only a playing id is stopped; an IllegalStateException from the manager is logged
            // and the player is still released below.
            if (isPlaying(playerId)) {
                try {
                    SoundPlayerManager.getInstance().stop(playerId);
                } catch (IllegalStateException e) {
                    HostAppLog.w(LOG_TAG, "[WARNING] SoundFilePlayer.stop: "
                            + playerId + " " + e);
                }
            }
            // Releasing and clearing mPlayerId lets the next start proceed instead of leaving its
            // item pending.
            SoundPlayerManager.getInstance().release(playerId);
            mPlayerId = -1;
        }

        @Override
        public void stopAll() {
            // Stops and releases everything the manager holds, not just mPlayerId, and leaves
            // mPlayerId unchanged.
            SoundPlayerManager.getInstance().stop();
            SoundPlayerManager.getInstance().release();
        }

        boolean isPlaying(int playerId) {
            return SoundPlayerManager.getInstance().isPlaying(playerId);
        }
    }

    /**
     * Plays avatar sounds through AnytimeTalkVoiceController: received sounds for an item with a
     * user id, otherwise the device user's own sound. It has no ids of its own; mPlayingData alone
     * marks it busy.
     */
    private static class VoiceControlPlayer implements SoundPlayer {
        /**
         * Id sent with the onStopped this player reports itself when an exclusive item interrupts
         * playback.
         */
        private static final int PLAYER_ID = -1;
        private final AnytimeTalkVoiceController mVoiceController;
        /**
         * Item currently playing, or null when idle; set only after the controller reports a
         * successful start.
         */
        private QueueData.PlayerData mPlayingData;

        VoiceControlPlayer(@NonNull AnytimeTalkVoiceController voiceController) {
            mVoiceController = voiceController;
        }

        @Override
        public boolean isPlayable(@NonNull QueueData.PlayerData playerData) {
            // Accepts items with a user id, or items of type GOOD or BAD without one.
            return (playerData.mUserId != null
                    || playerData.mType == AvatarSound.Type.GOOD
                    || playerData.mType == AvatarSound.Type.BAD);
        }

        @Override
        public boolean isProcessing(int playerId) {
            // Ignores the id: while busy, any callback id counts as this player's, so
            // stopSoundPlay stops it on every callback that arrives during its playback.
            return isPlaying();
        }

        @Override
        public boolean start(@NonNull QueueData.PlayerData playerData,
                             @Nullable SoundPlayListener listener) {

            if (!isPlayable(playerData)) {
                HostAppLog.d(LOG_TAG, "[ERROR] VoiceControlPlayer.start: "
                        + "Invalid PlayerData " + playerData);
                return false;
            } else if (isPlaying()) {
                // Busy: the new item waits at the head. An exclusive item stops the current sound
                // and reports onStopped itself, which posts MSG_STOPPED, so handleStopped drops
                // the head request and starts the next.
                if (playerData.isExclusive()) {
                    stopAll();
                    if (listener != null) {
                        listener.onStopped(PLAYER_ID);
                    }
                }
                HostAppLog.d(LOG_TAG, "[SUCCEED] VoiceControlPlayer.start: "
                        + "Pending " + playerData);
                return true;
            }

            // A user id selects the received-sound path; both paths record mPlayingData only on
            // success.
            if (isReceivedSound(playerData)) {
                return startReceivedSound(playerData, listener);
            } else {
                return startMySound(playerData, listener);
            }
        }

        @Override
        public void stop(int playerId) {
            stopAll();
        }

        @Override
        public void stopAll() {
            // Nothing to stop when idle; otherwise the same user id test picks which controller
            // stop to call.
            if (mPlayingData == null) {
                return;
            }

            if (isReceivedSound(mPlayingData)) {
                stopReceivedSound(mPlayingData);
            } else {
                stopMySound();
            }
            mPlayingData = null;
        }

        boolean isPlaying() {
            return (mPlayingData != null);
        }

        boolean isReceivedSound(@NonNull QueueData.PlayerData playerData) {
            return (playerData.mUserId != null);
        }

        boolean startReceivedSound(@NonNull QueueData.PlayerData playerData,
                                   @Nullable SoundPlayListener listener) {

            // Received sounds pass user id, type and play option to the controller.
            boolean result = mVoiceController.playReceivedAvatarSound(
                    playerData.mUserId, playerData.mType, playerData.mPlayOption, listener);

            if (result) {
                HostAppLog.d(LOG_TAG, "[SUCCEED] VoiceControlPlayer.playReceivedAvatarSound "
                        + playerData);
                mPlayingData = playerData;
            } else {
                HostAppLog.d(LOG_TAG, "[ERROR] VoiceControlPlayer.playReceivedAvatarSound "
                        + playerData);
                mPlayingData = null;
            }

            return result;
        }

        void stopReceivedSound(@NonNull QueueData.PlayerData playerData) {
            HostAppLog.d(LOG_TAG, "[SUCCEED] VoiceControlPlayer.stopReceivedAvatarSound "
                    + playerData);
            // The controller takes the type as its string form here, while the start call takes
            // the type itself.
            mVoiceController.stopReceivedAvatarSound(playerData.mUserId, playerData.mType.toString());
            mPlayingData = null;
        }

        boolean startMySound(@NonNull QueueData.PlayerData playerData,
                             SoundPlayListener listener) {

            // The own-sound path passes only the type and listener; the item's play option is not
            // used here.
            boolean result = mVoiceController.playAvatarSound(playerData.mType, listener);

            if (result) {
                HostAppLog.d(LOG_TAG, "[SUCCEED] VoiceControlPlayer.playAvatarSound:"
                        + playerData);
                mPlayingData = playerData;
            } else {
                HostAppLog.d(LOG_TAG, "[ERROR] VoiceControlPlayer.playAvatarSound:"
                        + playerData);
                mPlayingData = null;
            }

            return result;
        }

        void stopMySound() {
            HostAppLog.d(LOG_TAG, "[SUCCEED] VoiceControlPlayer.stopAvatarSound");
            mVoiceController.stopAvatarSound();
            mPlayingData = null;
        }
    }

    /**
     * Serializes requests: the head of mRequestQueue is the request being played, and its
     * mPlayerDataList holds the items not yet finished, with the first item being the current one.
     */
    private class MessageProcessor extends Handler {
        private static final int MSG_PLAY_SOUND = 0;
        private static final int MSG_COMPLETION = 1;
        private static final int MSG_STOPPED = 2;
        private static final int MSG_ERROR_STOPPED = 3;

        /**
         * Requests waiting or playing; only the head is ever started, and the rest wait in arrival
         * order.
         */
        private final Queue<QueueData> mRequestQueue = new ArrayDeque<>();
        private final List<SoundPlayer> mSoundPlayers = new ArrayList<>();

        MessageProcessor(Context context,
                         AnytimeTalkVoiceController voiceController,
                         Looper looper) {

            super(looper);

            // Order matters: startSoundPlay uses the first player whose isPlayable accepts the
            // item, so the file player gets first claim.
            mSoundPlayers.add(new SoundFilePlayer(context));
            mSoundPlayers.add(new VoiceControlPlayer(voiceController));
        }

        /**
         * Synchronized on the handler, so a call from another thread cannot interleave with the
         * synchronized queue methods the handler thread runs.
         */
        synchronized void reset() {
            for (SoundPlayer soundPlayer : mSoundPlayers) {
                soundPlayer.stopAll();
            }

            for (QueueData queueData : mRequestQueue) {
                queueData.clear();
            }
            mRequestQueue.clear();
        }

        /**
         * Players are removed after reset, so later starts find no player and fail with onError.
         */
        synchronized void dispose() {
            reset();
            mSoundPlayers.clear();
        }

        @Override
        public void handleMessage(Message msg) {
            // Unknown message codes are ignored.
            switch (msg.what) {

                case MSG_PLAY_SOUND: {
                    handlePlay((PlayParam) msg.obj);
                    break;
                }

                case MSG_COMPLETION: {
                    handleCompletion((int)msg.obj);
                    break;
                }

                case MSG_STOPPED: {
                    handleStopped((int)msg.obj);
                    break;
                }

                case MSG_ERROR_STOPPED: {
                    handleError((int)msg.obj);
                    break;
                }
            }
        }

        /**
         * The new request goes to the tail, and startSoundPlay offers the head item again; when a
         * player is busy with it, start only leaves it pending, so the new request waits its turn.
         */
        private void handlePlay(PlayParam playParam) {
            if (!isPlayable(playParam.mSoundType)) {
                return;
            }

            QueueData queueData = createQueueData(
                    playParam.mSoundType, playParam.mUserIds, playParam.mSoundListener);

            // Null from createQueueData reports onError directly; the request never enters the
            // queue.
            if (queueData == null) {
                if (playParam.mSoundListener != null) {
                    playParam.mSoundListener.onError(playParam.mSoundType);
                }
            } else {
                enqueue(queueData);
                startSoundPlay();
            }
        }

        /**
         * Trace for a request with items A and B: A completes, A is popped, B remains so no
         * callback fires, and startSoundPlay starts B. When B completes the list is empty, so the
         * request is dequeued with onCompletion and the next request starts.
         */
        private synchronized void handleCompletion(int playerId) {
            stopSoundPlay(playerId);

            QueueData queueData = peekQueue();
            if (queueData != null) {
                popPlayerData(queueData);

                // The request is complete once all of its player data has been played
                QueueData.PlayerData nextPlayerData = getPlayerData(queueData);
                if (nextPlayerData == null) {
                    notifyOnCompletion();
                }
            }

            startSoundPlay();
        }

        /**
         * A stop ends the whole head request, even if items remain, and reports onStopped before
         * the next request starts.
         */
        private void handleStopped(int playerId) {
            stopSoundPlay(playerId);
            notifyOnStopped();
            startSoundPlay();
        }

        /**
         * An error likewise drops the head request with onError and moves on to the next one.
         */
        private void handleError(int playerId) {
            stopSoundPlay(playerId);
            notifyOnError();
            startSoundPlay();
        }

        /**
         * Appends at the tail; ArrayDeque grows as needed, and handlePlay does not check the
         * result.
         */
        private synchronized boolean enqueue(QueueData queueData) {
            boolean result = mRequestQueue.offer(queueData);
            HostAppLog.d(LOG_TAG, "enqueue: "
                    + "Req = " + queueData
                    + ", Size = " + mRequestQueue.size());
            return result;
        }

        /**
         * Removes the head; used only by the notify methods, which end a request.
         */
        private synchronized QueueData dequeue() {
            QueueData queueData = mRequestQueue.poll();
            if (queueData != null) {
                HostAppLog.d(LOG_TAG, "dequeue: "
                        + "Req = " + queueData
                        + ", Size = " + mRequestQueue.size());
            }
            return queueData;
        }

        @Nullable
        private synchronized QueueData peekQueue() {
            QueueData queueData = mRequestQueue.peek();
            if (queueData != null) {
                HostAppLog.d(LOG_TAG, "peekQueue: "
                        + "Req = " + queueData
                        + ", Size = " + mRequestQueue.size());
            }
            return queueData;
        }

        @Nullable
        private QueueData.PlayerData getPlayerData(@NonNull QueueData queueData) {
            HostAppLog.d(LOG_TAG, "getFirstPlayerData: "
                    + "Req = " + queueData);

            QueueData.PlayerData playerData = null;

            if (queueData.mPlayerDataList.size() > 0) {
                playerData = queueData.mPlayerDataList.get(0);
                HostAppLog.d(LOG_TAG, "getFirstPlayerData: "
                        + "Size = " + queueData.mPlayerDataList.size());
            }

            return playerData;
        }

        /**
         * No-op on an empty list.
         */
        private void popPlayerData(@NonNull QueueData queueData) {
            HostAppLog.d(LOG_TAG, "popPlayerData: "
                    + "Req = " + queueData);

            if (queueData.mPlayerDataList.size() > 0) {
                queueData.mPlayerDataList.remove(0);
                HostAppLog.d(LOG_TAG, "popPlayerData: "
                        + "Size = " + queueData.mPlayerDataList.size());
            }
        }

        /**
         * Starts the head request's current item. If no player accepts it, or the request has no
         * items left, the head is dropped with onError. After a failed start the next request
         * is started at once.
         */
        private synchronized void startSoundPlay() {
            QueueData queueData = peekQueue();
            if (queueData == null) {
                return;
            }

            QueueData.PlayerData playerData = getPlayerData(queueData);
            if (playerData != null) {
                for (SoundPlayer soundPlayer : mSoundPlayers) {
                    if (soundPlayer.isPlayable(playerData)) {
                        // A failed start drops the head with onError, and the recursive call tries
                        // the next request; the recursion ends once the queue is empty or a start
                        // succeeds.
                        if (!soundPlayer.start(playerData, mSoundPlayListener)) {
                            notifyOnError();
                            startSoundPlay();
                        }
                        return;
                    }
                }
            }

            // Reached when the head has no items left or no player accepts its current item.
            notifyOnError();
            startSoundPlay();
        }

        /**
         * Every player that claims the id is stopped, so a single callback may stop both players.
         */
        private synchronized void stopSoundPlay(int playerId) {
            for (SoundPlayer soundPlayer : mSoundPlayers) {
                if (soundPlayer.isProcessing(playerId)) {
                    soundPlayer.stop(playerId);
                }
            }
        }

        /**
         * Each notify method ends the head request: it is dequeued, its listener is told the
         * outcome, and it is cleared. With an empty queue nothing happens.
         */
        private void notifyOnCompletion() {
            QueueData queueData = dequeue();
            if (queueData != null) {
                if (queueData.mSoundListener != null) {
                    queueData.mSoundListener.onCompletion(queueData.mSoundType);
                }
                queueData.clear();
            }
        }

        private void notifyOnStopped() {
            QueueData queueData = dequeue();
            if (queueData != null) {
                if (queueData.mSoundListener != null) {
                    queueData.mSoundListener.onStopped(queueData.mSoundType);
                }
                queueData.clear();
            }
        }

        private void notifyOnError() {
            QueueData queueData = dequeue();
            if (queueData != null) {
                if (queueData.mSoundListener != null) {
                    queueData.mSoundListener.onError(queueData.mSoundType);
                }
                queueData.clear();
            }
        }

    }
}
