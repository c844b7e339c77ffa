/*
 * Keeps track of sound data received from peers, one entry per peer-and-type key, and plays, stops
 * and deletes that data through the shared SoundPlayerManager. Public calls that take a key label
 * use LabelParser to get the source peer, simple label and data type. They then build a
 * "peer:type" key for the private avatar-sound helpers. Data that arrives while the current entry
 * for the same key is playing is parked in a backup map. The playback listener swaps it in when
 * that sound completes or stops. Both maps and each entry's playerId are guarded by this object's
 * monitor, and the listener callbacks take the same monitor.
 */
package com.velnenor.anytimetalk.voice.connection.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSoundPlayListener;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSoundReceiveDataInfo;
import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController.DataType;
import com.velnenor.anytimetalk.voice.media.player.PlayOption;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayerManager;
import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReceivedDataInfoManager {

    private static final String LOG_TAG
            = ReceivedDataInfoManager.class.getSimpleName();

    private static final String RECEIVED_DATA_DIR_PREFIX = "received_";

    /**
     * Current entry per "peer:type" key; an avatar-sound entry carries the id of its running
     * player, or ERROR_PLAYER_ID when none is running.
     */
    private final Map<String, ReceivedDataInfo> mReceivedData = new HashMap<>();
    /**
     * At most one pending replacement per key, held while that key's sound is playing; a later
     * arrival for the same key overwrites an earlier backup.
     */
    private final Map<String, ReceivedDataInfo> mBackup = new HashMap<>();

    private final SoundPlayerManager mSoundPlayerManager;

    private final Context mContext;

    public ReceivedDataInfoManager(@NonNull Context context) {
        mSoundPlayerManager = SoundPlayerManager.getInstance();
        mContext = context;
    }

    /**
     * Stops every avatar-sound entry and empties the main map. Entries are dropped without
     * deleting their stored data, and the backup map is left as it is.
     */
    public synchronized void release() {
        Iterator<Map.Entry<String, ReceivedDataInfo>> iterator
                = mReceivedData.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ReceivedDataInfo> entity = iterator.next();
            switch (entity.getValue().dataType) {
                case AVATAR_SOUND:
                    stopReceivedAvatarSound(entity.getKey());
                    break;
                default:
                    break;
            }
            // Removing through the iterator lets entries be dropped while the map is being walked
            // without a ConcurrentModificationException.
            iterator.remove();
        }
    }

    /**
     * Returns false when the label yields no peer id or simple label, or when the existing entry
     * for the key is not an avatar sound. Otherwise the data is stored or backed up and true is
     * returned.
     */
    public boolean addReceivedData(@NonNull ReceivedDataInfo receiveDataInfo,
                                          @NonNull String keyLabel) {
        String srcPeerId = LabelParser.getSrcPeerId(keyLabel);
        String soundType = LabelParser.getSimpleLabel(keyLabel);
        // Checked before the key is built, since string concatenation would otherwise turn a null
        // into the text "null".
        if (srcPeerId == null || soundType == null) {
            return false;
        }

        String peerTypeLabel = buildPeerTypeLabel(srcPeerId, soundType);

        synchronized (ReceivedDataInfoManager.this) {
            ReceivedDataInfo prevReceivedDataInfo = mReceivedData.get(peerTypeLabel);
            if (prevReceivedDataInfo != null) {
                switch (prevReceivedDataInfo.dataType) {
                    case AVATAR_SOUND:
                        AvatarSoundReceiveDataInfo prevAvatarReceiveDataInfo
                                = (AvatarSoundReceiveDataInfo) prevReceivedDataInfo;
                        int prevPlayerId = prevAvatarReceiveDataInfo.playerId;
                        // Example: if "peerA:ONLINE" has player 3 still playing, the new data goes
                        // to mBackup and the playing entry is left intact.
                        if (prevPlayerId != SoundPlayerManager.ERROR_PLAYER_ID
                                && mSoundPlayerManager.isPlaying(prevPlayerId)) {
                            // The new data replaces the current one once playback ends.
                            Log.d(LOG_TAG, "Escape to backup because " + peerTypeLabel
                                    + " is currently playing");
                            mBackup.put(peerTypeLabel, receiveDataInfo);
                        } else {
                            // Not playing, so the old entry's data is deleted and its player
                            // released before the new entry takes its place; the nested lock is
                            // reentrant.
                            deleteReceivedAvatarSoundData(peerTypeLabel);
                            mReceivedData.put(peerTypeLabel, receiveDataInfo);
                        }
                        break;
                    default:
                        // An entry of any other type stays in place and the new data is rejected.
                        return false;
                }
            } else {
                mReceivedData.put(peerTypeLabel, receiveDataInfo);
            }
        }

        return true;

    }

    /**
     * Runs from the playback listener with the lock already held. A backup, if present, is always
     * removed from mBackup. If the key still has a current entry, that entry is deleted and the
     * backup is installed; otherwise the backup is discarded.
     */
    private synchronized void replaceWithBackupIfExist(String keyLabel) {
        Log.d(LOG_TAG, "replaceWithBackupIfExist: peerTypeLabel=" + keyLabel);
        ReceivedDataInfo backupReceivedDataInfo = mBackup.remove(keyLabel);
        if (backupReceivedDataInfo == null) {
            return;
        }
        ReceivedDataInfo receivedDataInfo= mReceivedData.get(keyLabel);
        if (receivedDataInfo != null) {
            deleteReceivedAvatarSoundData(keyLabel);
            mReceivedData.put(keyLabel, backupReceivedDataInfo);
            Log.d(LOG_TAG, "Replaced with " + backupReceivedDataInfo.getDataString());
        } else {
            Log.d(LOG_TAG, "Cache for " + keyLabel + " was already deleted");
        }
    }

    /**
     * Only avatar-sound labels are handled; every other data type returns false without touching
     * the maps.
     */
    public boolean deleteReceivedData(String keyLabel) {
        Log.d(LOG_TAG, "deleteReceivedData: keyLabel=" + keyLabel);
        boolean result = false;
        DataType dataType = LabelParser.getDataType(keyLabel);
        switch (dataType) {
            case AVATAR_SOUND:
                result = deleteReceivedAvatarSoundData(buildPeerTypeLabel(
                        LabelParser.getSrcPeerId(keyLabel), LabelParser.getSimpleLabel(keyLabel)));
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Deletes the entry's stored data and drops it from the map under the lock, then releases its
     * player outside the lock using the id captured there. Returns the result of the data
     * deletion, or false when the key holds no avatar sound.
     */
    private boolean deleteReceivedAvatarSoundData(String keyLabel) {
        Log.d(LOG_TAG, "deleteReceivedAvatarData: keyLabel=" + keyLabel);
        AvatarSoundReceiveDataInfo receiveDataInfo;
        boolean result;
        synchronized (ReceivedDataInfoManager.this) {
            ReceivedDataInfo dataInfo = mReceivedData.get(keyLabel);
            if (!(dataInfo instanceof AvatarSoundReceiveDataInfo)) {
                return false;
            }
            receiveDataInfo = (AvatarSoundReceiveDataInfo) dataInfo;
            result = receiveDataInfo.delete();
            mReceivedData.remove(keyLabel);
        }
        if (receiveDataInfo.playerId != SoundPlayerManager.ERROR_PLAYER_ID) {
            mSoundPlayerManager.release(receiveDataInfo.playerId);
        }
        return result;
    }

    /**
     * Removes avatar-sound entries from both maps, then deletes each file left in the avatar-sound
     * directory of the given context. Failures are only logged, so the result is always true.
     */
    public boolean deleteReceivedAvatarSoundData(Context context) {
        Log.d(LOG_TAG, "deleteReceivedAvatarSoundData");
        synchronized (ReceivedDataInfoManager.this) {
            deleteAllReceivedData(mReceivedData, DataType.AVATAR_SOUND);
            deleteAllReceivedData(mBackup, DataType.AVATAR_SOUND);
        }
        File directory = getDirectory(context, DataType.AVATAR_SOUND);
        // listFiles returns null when the directory cannot be listed, and in that case no file is
        // deleted.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    Log.d(LOG_TAG, "received data deletion failed.");
                }
            }
        }
        return true;
    }

    /**
     * Callers must hold this object's lock. Entries of other types are kept. Each matching entry
     * has its player released and its data deleted, and it is removed even if the deletion fails.
     */
    private void deleteAllReceivedData(Map<String, ReceivedDataInfo> dataInfoMap, DataType type) {
        Iterator<Map.Entry<String, ReceivedDataInfo>> iterator = dataInfoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ReceivedDataInfo> entry = iterator.next();
            ReceivedDataInfo dataInfo = entry.getValue();
            if (dataInfo.dataType != type) {
                continue;
            }
            switch (type) {
                case AVATAR_SOUND: {
                    AvatarSoundReceiveDataInfo avatarSoundDataInfo
                            = (AvatarSoundReceiveDataInfo) dataInfo;
                    if (avatarSoundDataInfo.playerId != SoundPlayerManager.ERROR_PLAYER_ID) {
                        mSoundPlayerManager.release(avatarSoundDataInfo.playerId);
                    }
                    boolean result = avatarSoundDataInfo.delete();
                    if (!result) {
                        Log.d(LOG_TAG, "received data deletion failed.");
                    }
                    break;
                }
                default:
                    break;
            }
            iterator.remove();
        }
    }

    /**
     * Dispatches on the label's data type; only avatar sounds can be played, and every other type
     * returns false.
     */
    public boolean playReceivedSound(String keyLabel, PlayOption playOption,
                                    SoundPlayListener listener) {
        Log.d(LOG_TAG, "playReceivedSound: keyLabel=" + keyLabel);
        boolean success = false;
        DataType dataType = LabelParser.getDataType(keyLabel);
        switch (dataType) {
            case AVATAR_SOUND:
                success = playReceivedAvatarSound(LabelParser.getSrcPeerId(keyLabel),
                        LabelParser.getSimpleLabel(keyLabel), playOption, listener);
                break;
            default:
                break;
        }
        return success;
    }

    public boolean playReceivedAvatarSound(String peerId, String type,
                                           PlayOption playOption, SoundPlayListener listener) {
        final String peerTypeLabel = buildPeerTypeLabel(peerId, type);
        return playReceivedAvatarSound(peerTypeLabel, playOption, listener);
    }

    /**
     * Starts a fresh playback of the current entry for the key, first releasing any earlier player
     * so that an entry never holds two. Returns false when no avatar-sound entry exists or the
     * player could not start.
     */
    private synchronized boolean playReceivedAvatarSound(final String peerTypeLabel,
                                                         PlayOption playOption, SoundPlayListener listener) {
        Log.d(LOG_TAG, "playReceivedAvatarSound: label=" + peerTypeLabel);
        ReceivedDataInfo dataInfo = mReceivedData.get(peerTypeLabel);
        if (!(dataInfo instanceof AvatarSoundReceiveDataInfo)) {
            return false;
        }

        final AvatarSoundReceiveDataInfo receiveData = (AvatarSoundReceiveDataInfo) dataInfo;
        if (receiveData.playerId != SoundPlayerManager.ERROR_PLAYER_ID) {
            mSoundPlayerManager.release(receiveData.playerId);
            receiveData.playerId = SoundPlayerManager.ERROR_PLAYER_ID;
        }

        // Wraps the caller's listener so the entry's player id is cleared when playback ends. A
        // waiting backup is swapped in on completion or stop, while an error only clears the id.
        SoundPlayListener avatarSoundPlayListener = new AvatarSoundPlayListener(listener) {
            @Override
            public void onCompletion(int playerId) {
                super.onCompletion(playerId);
                synchronized (ReceivedDataInfoManager.this) {
                    // When a backup is waiting, the swap deletes this finished entry and releases
                    // its player using the id still set here; clearing the id afterwards leaves
                    // the detached object idle.
                    replaceWithBackupIfExist(peerTypeLabel);
                    receiveData.playerId = SoundPlayerManager.ERROR_PLAYER_ID;
                }
            }

            @Override
            public void onStopped(int playerId) {
                super.onStopped(playerId);
                // Queried before the lock is taken; the id is cleared only if the manager no
                // longer knows the player, so a player that still exists keeps its id.
                boolean exist = mSoundPlayerManager.exists(receiveData.playerId);
                synchronized (ReceivedDataInfoManager.this) {
                    if (!exist) {
                        receiveData.playerId = SoundPlayerManager.ERROR_PLAYER_ID;
                    }
                    replaceWithBackupIfExist(peerTypeLabel);
                }
            }

            @Override
            public void onError(int playerId, int errorType, int errorCode) {
                super.onError(playerId, errorType, errorCode);
                synchronized (ReceivedDataInfoManager.this) {
                    receiveData.playerId = SoundPlayerManager.ERROR_PLAYER_ID;
                }
            }
        };
        return playAvatarSoundReceiveDataInfo(receiveData, playOption,avatarSoundPlayListener);
    }

    /**
     * In-memory bytes take precedence over a URI, and with neither the id is set to
     * ERROR_PLAYER_ID. The stored id also tells the caller whether playback started.
     */
    private boolean playAvatarSoundReceiveDataInfo(@NonNull AvatarSoundReceiveDataInfo receiveData,
                                                   @Nullable PlayOption playOption,
                                                   @Nullable SoundPlayListener listener) {

        if (receiveData.receivedData != null) {
            receiveData.playerId = mSoundPlayerManager.play(
                    receiveData.receivedData,
                    playOption,
                    listener);
        } else if (receiveData.uri != null) {
            receiveData.playerId = mSoundPlayerManager.play(
                    receiveData.uri,
                    mContext,
                    playOption,
                    listener);
        } else {
            Log.w(LOG_TAG, "playAvatarSoundReceiveDataInfo: Invalid data state");
            receiveData.playerId = SoundPlayerManager.ERROR_PLAYER_ID;
        }

        return (receiveData.playerId != SoundPlayerManager.ERROR_PLAYER_ID);
    }

    /**
     * Builds the same key as deleteReceivedData; only avatar-sound labels are stopped, and any
     * other type returns false.
     */
    public boolean stopReceivedSound(String keyLabel) {
        Log.d(LOG_TAG, "stopReceivedSound: keyLabel=" + keyLabel);
        boolean success = false;
        DataType dataType = LabelParser.getDataType(keyLabel);
        switch (dataType) {
            case AVATAR_SOUND:
                success = stopReceivedAvatarSound(buildPeerTypeLabel(
                        LabelParser.getSrcPeerId(keyLabel), LabelParser.getSimpleLabel(keyLabel)));
                break;
            default:
                break;
        }
        return success;
    }

    /**
     * This overload stops only the ONLINE avatar-sound type, and any other type returns false;
     * type must not be null because equals is called on it.
     */
    public boolean stopReceivedSound(String peerId, String type) {
        Log.d(LOG_TAG, "stopReceivedSound: peerId=" + peerId + " type=" + type);
        boolean result = false;
        if (type.equals(AvatarSound.Type.ONLINE.toString())) {
            result = stopReceivedAvatarSound(buildPeerTypeLabel(peerId, type));
        }
        return result;
    }

    /**
     * Returns true whenever an avatar-sound entry exists, whether or not it was playing. The entry
     * and its data stay in place; only the player is released.
     */
    private synchronized boolean stopReceivedAvatarSound(String keyLabel) {
        Log.d(LOG_TAG, "stopReceivedAvatarSound: keyLabel=" + keyLabel);

        ReceivedDataInfo dataInfo = mReceivedData.get(keyLabel);
        if (!(dataInfo instanceof AvatarSoundReceiveDataInfo)) {
            return false;
        }
        AvatarSoundReceiveDataInfo receiveData = (AvatarSoundReceiveDataInfo) dataInfo;

        int playerId = receiveData.playerId;
        if (playerId != SoundPlayerManager.ERROR_PLAYER_ID) {
            mSoundPlayerManager.release(playerId);
        }
        receiveData.playerId = SoundPlayerManager.ERROR_PLAYER_ID;
        return true;
    }

    /**
     * Example: AVATAR_SOUND maps to the private app directory "received_AVATAR_SOUND", which
     * Context.getDir creates when it does not yet exist.
     */
    public static File getDirectory(Context context, DataType dataType) {
        return context.getDir(RECEIVED_DATA_DIR_PREFIX + dataType.name(), Context.MODE_PRIVATE);
    }

    /**
     * Example: peer "p1" and type "ONLINE" give the key "p1:ONLINE".
     */
    private static String buildPeerTypeLabel(String peerId, String type) {
        return peerId + ":" + type;
    }

    /**
     * Checks only the current entries, so a pending backup alone does not count as existing data.
     */
    public boolean isDataExist(String peerId, String type) {
        String peerTypeLabel = buildPeerTypeLabel(peerId, type);
        synchronized (ReceivedDataInfoManager.this) {
            return mReceivedData.get(peerTypeLabel) != null;
        }
    }
}
