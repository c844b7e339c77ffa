/*
 * Wraps data received over a data connection, held either as a local file or as a Uri, together
 * with the data type read from its label. The two static factories read the type with
 * LabelParser.getDataType and build the matching subclass, returning null for any type they do not
 * handle. The protected constructors fill one of the file and the Uri and set the other to null.
 * delete and getDataString then act on whichever of the two is set.
 */
package com.velnenor.anytimetalk.voice.connection.data;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSoundReceiveDataInfo;
import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController.DataType;
import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;

/**
 * Information for received data.
 */
public abstract class ReceivedDataInfo {
    private static final String LOG_TAG = ReceivedDataInfo.class.getSimpleName();

    public final DataType dataType;
    public final File receivedData;
    public final Uri uri;
    /**
     * Only AVATAR_SOUND labels produce an instance; an unknown or unparsable type comes back as
     * UNKNOWN, falls to the default branch and yields null.
     */
    @Nullable
    public static ReceivedDataInfo createInstance(@NonNull String label, @NonNull File receivedData) {
        Log.d(LOG_TAG, "createInstance: keyLabel=" + label);
        DataType dataType = LabelParser.getDataType(label);
        ReceivedDataInfo receivedDataInfo = null;
        switch (dataType) {
            case AVATAR_SOUND:
                receivedDataInfo = new AvatarSoundReceiveDataInfo(receivedData);
                break;
            default:
                // do nothing.
                break;
        }
        return receivedDataInfo;
    }

    /**
     * Same dispatch as the File factory, but the subclass is built around the Uri.
     */
    @Nullable
    public static ReceivedDataInfo createInstance(@NonNull String label, @NonNull Uri uri) {
        Log.d(LOG_TAG, "createInstance: keyLabel=" + label);
        DataType dataType = LabelParser.getDataType(label);
        ReceivedDataInfo receivedDataInfo = null;
        switch (dataType) {
            case AVATAR_SOUND:
                receivedDataInfo = new AvatarSoundReceiveDataInfo(uri);
                break;
            default:
                // do nothing.
                break;
        }
        return receivedDataInfo;
    }

    protected ReceivedDataInfo(@NonNull DataType dataType, @NonNull File receivedData) {
        this.dataType = dataType;
        this.receivedData = receivedData;
        this.uri = null;
    }

    protected ReceivedDataInfo(@NonNull DataType dataType, @NonNull Uri uri) {
        this.dataType = dataType;
        this.receivedData = null;
        this.uri = uri;
    }

    /**
     * Delete {@link ReceivedDataInfo#receivedData}.
     * @return {@code true} as {@link ReceivedDataInfo#receivedData} was deleted or it is {@code null}.
     * {@code false} as {@link ReceivedDataInfo#receivedData} could not be deleted.
     */
    public boolean delete() {
        // A Uri-based instance has no file, so it reports true without deleting anything.
        return receivedData == null || receivedData.delete();
    }

    /**
     * Get Path string of {@link ReceivedDataInfo#receivedData}.
     * @return Path string of {@link ReceivedDataInfo#receivedData} or Uri string.
     */
    public String getDataString() {
        // Prefers the file's absolute path, then the Uri string; the empty-string fallback is
        // reached only if a constructor was handed null despite its annotation.
        if (receivedData != null) {
            return receivedData.getAbsolutePath();
        } else if (uri != null){
            return uri.toString();
        } else {
            Log.w(LOG_TAG, "getDataString: Invalid data state");
            return "";
        }
    }
}
