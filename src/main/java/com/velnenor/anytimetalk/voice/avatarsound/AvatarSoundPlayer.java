package com.velnenor.anytimetalk.voice.avatarsound;

import android.content.Context;
import android.net.Uri;

import com.velnenor.anytimetalk.core.DataConnection;
import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController;
import com.velnenor.anytimetalk.voice.connection.data.ReceivedDataInfo;
import com.velnenor.anytimetalk.voice.connection.data.ReceivedDataInfoManager;
import com.velnenor.anytimetalk.voice.connection.data.ReceivedFileNameBuilder;
import com.velnenor.anytimetalk.voice.media.player.PlayOption;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayerManager;
import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A class for playing avatar sound.
 */
public class AvatarSoundPlayer {
    /**
     * Plays avatar sounds locally and registers or sends sounds exchanged with remote peers.
     */
    private static final String LOG_TAG = AvatarSoundPlayer.class.getSimpleName();

    private final DataConnectionController mDataConnectionController;

    private final ReceivedDataInfoManager mReceivedDataInfoManager;

    /* Manage local player IDs of MediaPlayer */
    private final List<Integer> mLocalPlayerIds = new ArrayList<>();

    private final Context mContext;

    /**
     * The constructor of this class
     *
     * @param context                The context
     * @param dataConnectionController The data connection controller.
     * @param receivedDataInfoManager  The received data information manager.
     */
    public AvatarSoundPlayer(Context context, DataConnectionController dataConnectionController,
            ReceivedDataInfoManager receivedDataInfoManager) {
        mContext = context;
        mDataConnectionController = dataConnectionController;
        mReceivedDataInfoManager = receivedDataInfoManager;
    }

    /**
     * Release AvatarSoundPlayer
     */
    public void release() {
        Log.d(LOG_TAG, "release");
        stopInLocal();
    }

    /**
     * Register sound data received from remote.
     *
     * @param label     The label
     * @param data      The sound data as byte array.
     * @param extension The file extension.
     * @return true if register succeeds.
     */
    public boolean registerReceivedData(String label, byte[] data, String extension) {
        Log.d(LOG_TAG, "registerReceivedData: keyLabel=" + label
                + ", extension=" + extension);
        // Checked before anything is written, so a controller that is not prepared leaves no file
        // behind.
        if (!mDataConnectionController.isPrepared()) {
            Log.w(LOG_TAG, "registerReceivedData: controller is not prepared.");
            return false;
        }
        File dir = ReceivedDataInfoManager.getDirectory(
                mContext, DataConnectionController.DataType.AVATAR_SOUND);
        String name = ReceivedFileNameBuilder.buildFileName(
                DataConnectionController.DataType.AVATAR_SOUND, extension);

        File dataSource = DataConnectionController.buildFileFromByteArray(dir, name, data);
        if (dataSource == null) {
            Log.w(LOG_TAG, "registerReceivedData: dataSource is null.");
            return false;
        }
        ReceivedDataInfo info = ReceivedDataInfo.createInstance(label, dataSource);
        if (info == null) {
            Log.w(LOG_TAG, "registerReceivedData: failed to create data.");
            return false;
        }
        return mReceivedDataInfoManager.addReceivedData(info, label);
    }

    /**
     * Register preset sound data.
     *
     * @param label       The label.
     * @param type        The preset type of AvatarSound
     * @param presetIndex The preset index of AvatarSound
     * @return true if register succeeds.
     */
    public boolean registerReceivedData(String label, AvatarSound.Type type, int presetIndex) {
        Log.d(LOG_TAG, "registerReceivedData: keyLabel=" + label
                + ", type=" + type + ", presetIndex=" + presetIndex);
        Uri soundUri = AvatarSound.getPresetSoundUri(mContext, type, presetIndex);
        if (soundUri == null) {
            Log.w(LOG_TAG, "registerReceivedData: uri is null.");
            return false;
        }
        ReceivedDataInfo info
                = ReceivedDataInfo.createInstance(label, soundUri);
        if (info == null) {
            Log.w(LOG_TAG, "registerReceivedData: failed to create data.");
            return false;
        }
        return mReceivedDataInfoManager.addReceivedData(info, label);
    }

    /**
     * Send own sound to remote.
     *
     * @param type           The sound type.
     * @param label          The label.
     * @param dataConnection The DataConnection.
     * @return true if play succeeds.
     */
    public boolean playInRemote(AvatarSound.Type type, String label,
            List<DataConnection> dataConnection) {
        Log.d(LOG_TAG, "playInRemote: type=" + type + ", keyLabel=" + label);
        if (dataConnection.isEmpty()) {
            Log.w(LOG_TAG, "playInRemote: DataConnection does not exist.");
            return false;
        }
        Uri soundUri = AvatarSound.getSoundUri(mContext, type, null);
        Object sendData = DataConnectionController.buildSoundData(mContext, soundUri);
        if (sendData == null) {
            Log.w(LOG_TAG, "playInRemote: build data is null.");
            return false;
        }
        return mDataConnectionController.sendData(label, dataConnection, sendData);
    }

    /**
     * Play preset sound in local.
     *
     * @param type       The sound type.
     * @param index      The preset sound index.
     * @param playerList Additional play listener. This parameter can be null.
     * @return true if play succeeds.
     */
    public boolean playPresetInLocal(AvatarSound.Type type, int index,
            SoundPlayListener playerList) {
        Log.d(LOG_TAG, "playPresetInLocal: type=" + type
                + ", presetIndex=" + index);
        Uri soundUri = AvatarSound.getPresetSoundUri(mContext, type, index);
        return playInLocal(soundUri, null, playerList);
    }

    /**
     * Play sound in local.
     *
     * @param type      The sound type.
     * @param setting   The sound setting.
     * @param playOption The play option. This parameter can be null.
     * @param playerList Additional play listener. This parameter can be null.
     * @return true if play succeeds.
     */
    public boolean playInLocal(AvatarSound.Type type, AvatarSound.SettingEx setting,
            PlayOption playOption, SoundPlayListener playerList) {
        Log.d(LOG_TAG, "playInLocal: type=" + type + ", setting=" + setting);
        Uri soundUri = AvatarSound.getSoundUri(mContext, type, setting);
        return playInLocal(soundUri, playOption, playerList);
    }

    private boolean playInLocal(Uri soundUri, PlayOption playOption, SoundPlayListener playerList) {
        // The base class has already released the player on completion or error. Dropping the ID
        // here keeps stopInLocal from stopping or releasing it a second time.
        AvatarSoundPlayListener listener = new AvatarSoundPlayListener(playerList) {
            @Override
            public void onCompletion(int id) {
                super.onCompletion(id);
                synchronized (mLocalPlayerIds) {
                    // Integer.valueOf selects remove(Object); a plain int would call remove(int
                    // index).
                    mLocalPlayerIds.remove(Integer.valueOf(id));
                }
            }

            @Override
            public void onError(int id, int what, int extra) {
                super.onError(id, what, extra);
                synchronized (mLocalPlayerIds) {
                    mLocalPlayerIds.remove(Integer.valueOf(id));
                }
            }
        };
        int playerId = SoundPlayerManager.getInstance()
                .play(soundUri, mContext, playOption, listener);
        // -1 from play() means playback could not start.
        if (playerId == SoundPlayerManager.ERROR_PLAYER_ID) {
            Log.w(LOG_TAG, "playInLocal: play sound failed.");
            return false;
        } else {
            synchronized (mLocalPlayerIds) {
                // Duplicates are kept out so each ID is stopped and released only once.
                if (!mLocalPlayerIds.contains(playerId)) {
                    mLocalPlayerIds.add(playerId);
                } else {
                    Log.w(LOG_TAG, "playInLocal: same id is provided.");
                }
            }
            return true;
        }
    }

    /**
     * Stop the preset/custom sound played in local with player ID.
     *
     * @param playerId The player ID.
     * @return true if stop succeeds.
     */
    public boolean stopInLocal(int playerId) {
        Log.d(LOG_TAG, "stopInLocal: playerId=" + playerId);
        boolean remove;
        synchronized (mLocalPlayerIds) {
            remove = mLocalPlayerIds.remove(Integer.valueOf(playerId));
        }
        if (remove) {
            SoundPlayerManager.getInstance().stop(playerId);
            SoundPlayerManager.getInstance().release(playerId);
            return true;
        }
        Log.w(LOG_TAG, "stopInLocal: " + playerId + " is not played.");
        return false;
    }

    /**
     * Stop all of the preset/custom sounds played in local.
     *
     * @return true if stop succeeds.
     */
    public boolean stopInLocal() {
        Log.d(LOG_TAG, "stopInLocal");
        SoundPlayerManager manager = SoundPlayerManager.getInstance();
        List<Integer> localPlayerIds;
        synchronized (mLocalPlayerIds) {
            /* Prevent ConcurrentModificationException */
            localPlayerIds = new ArrayList<>(mLocalPlayerIds);
            mLocalPlayerIds.clear();
        }

        // Stop and release run outside the lock on a snapshot, so callbacks that remove IDs cannot
        // block on or modify the list being iterated.
        for (int playerId : localPlayerIds) {
            manager.stop(playerId);
            manager.release(playerId);
        }
        return true;
    }
}
