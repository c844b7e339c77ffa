/*
 * Wraps a firmware image bundled as a raw Android resource so the update layer can read it either
 * as a stream or in fixed-size blocks. getInputStream opens a new stream from the resource on each
 * call. getFirmwareSize and getBlockData first load the whole resource into memory through
 * intFirmwareData and then serve from that cached byte array. The version text comes from a string
 * resource, and ordering between images compares only their type value.
 */
package com.velnenor.hostapp.xer10.content;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.fota.storage.FotaImage;
import com.velnenor.hdl.features.fota.storage.FotaImageException;
import com.velnenor.hostapp.xea10.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An encapsulation of the firmware image packed as a raw resource with the application.
 */
public class Xer10FotaImage implements FotaImage {
    /**
     * Type value reported by getType, and the only key compareTo uses.
     */
    public static final int FOTA_IMAGE_TYPE = 0;
    private static final Class LOG_TAG = Xer10FotaImage.class;
    private final int mImageRawResId;
    private final Resources mResources;
    /**
     * Whole firmware image, filled lazily by intFirmwareData. It stays null until a read gets as
     * far as assigning it, so a failed load is tried again on the next size or block request.
     */
    private byte[] mFirmwareData;

    public Xer10FotaImage(@NonNull Context applicationContext, @RawRes int imageInRawRes)
            throws FotaImageException {
        mResources = applicationContext.getResources();
        mImageRawResId = imageInRawRes;
    }

    @Override
    public InputStream getInputStream() throws FotaImageException {
        return mResources.openRawResource(mImageRawResId);
    }

    @Override
    public String getVersion() {
        return mResources.getString(R.string.bundled_firmware_app_version);
    }

    @Override
    public int getChecksum() {
        return 0;
    }

    @Override
    public String getTargetHardware() {
        return null;
    }

    @Override
    public int getType() {
        return FOTA_IMAGE_TYPE;
    }

    /**
     * Two images of the same type compare as equal whatever their version.
     */
    @Override
    public int compareTo(FotaImage o) {
        return Integer.compare(getType(), o.getType());
    }

    /**
     * Copies the raw resource into memory in 4096-byte chunks and caches the result, doing nothing
     * once the cache is set. An exception before the assignment leaves the cache null, so callers
     * see size 0 or an empty block.
     */
    private void intFirmwareData() {
        if (mFirmwareData == null) {
            InputStream inputStream = null;
            try {
                inputStream = getInputStream();
                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

                byte[] buffer = new byte[4096];
                int length = inputStream.read(buffer);
                while (length != -1) {
                    dataOutputStream.write(buffer, 0, length);
                    length = inputStream.read(buffer);
                }
                mFirmwareData = byteOutputStream.toByteArray();
                dataOutputStream.close();
                byteOutputStream.close();
            } catch (Exception e) {
                HostAppLog.d(LOG_TAG, "Exception while reading fw image");
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        HostAppLog.d(LOG_TAG, "Exception while closing fw image");
                    }
                }
            }
        }
    }

    public int getFirmwareSize() {
        intFirmwareData();
        if (mFirmwareData == null) {
            return 0;
        }
        return mFirmwareData.length;
    }

    /**
     * The caller must keep offset + blockSize within getFirmwareSize(), or System.arraycopy throws
     * IndexOutOfBoundsException. For example, a 10000-byte image read at offset 8192 allows a
     * blockSize of at most 1808. An image that is empty or failed to load yields a zero-length
     * array.
     */
    public byte[] getBlockData(int offset, int blockSize) {
        intFirmwareData();
        if (mFirmwareData != null && mFirmwareData.length > 0) {
            byte[] chunkData = new byte[blockSize];
            System.arraycopy(mFirmwareData, offset, chunkData, 0, blockSize);
            return chunkData;
        }
        return new byte[0];
    }
}
