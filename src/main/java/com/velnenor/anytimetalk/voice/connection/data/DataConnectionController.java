/*
 * Coordinates data transfers between peers by owning one DataConnectionManager, which a sender and
 * a receiver share. It forwards their callbacks to a single DataConnectionEventListener, after
 * mapping each connection label to a DataType with LabelParser. Callers construct it, call init
 * before use, may call reset to close open connections, and call release to drop the listener and
 * all three parts. After release, the connection methods return false. Static helpers turn a sound
 * Uri with an android.resource or file scheme into a byte array for sending, and write received
 * bytes back to a file.
 */
package com.velnenor.anytimetalk.voice.connection.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.core.DataConnection;
import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class DataConnectionController {
    private static final String LOG_TAG = DataConnectionController.class.getSimpleName();

    /**
     * Passed to the listener with each label, so callers can branch on the kind of payload.
     */
    public enum DataType {
        AVATAR_SOUND,
        UNKNOWN,
    }

    public interface DataConnectionEventListener {
        void onSentDataArrived(@NonNull final DataType dataType, @NonNull final String uniqueLabel);

        void onDataReceived(
                @NonNull final DataType dataType, @NonNull final String uniqueLabel,
                @NonNull final byte[] dataBuffer);
    }

    /**
     * All three are created in the constructor and nulled by release; isPrepared checks each of
     * them.
     */
    private DataConnectionSender mSender;
    private DataConnectionReceiver mReceiver;
    private DataConnectionManager mManager;

    /**
     * Declared as an inner class so it reads the outer mEventListener at callback time; after
     * release that field is null and the event is only logged.
     */
    private class SenderEventListenerImpl implements DataConnectionSender.SenderEventListener {
        private final String LOG_TAG = SenderEventListenerImpl.class.getSimpleName();

        @Override
        public void onSentDataArrived(@NonNull final String uniqueLabel) {
            Log.d(LOG_TAG, "onSentDataArrived: uniqueLabel=" + uniqueLabel);
            final DataType dataType = LabelParser.getDataType(uniqueLabel);
            if (null != mEventListener) {
                mEventListener.onSentDataArrived(dataType, uniqueLabel);
            } else {
                Log.w(LOG_TAG, "onSentDataArrived: mEventListener is null");
            }
        }
    }

    /**
     * DataConnectionReceiver calls this from inside a task on its executor, so the listener's
     * onDataReceived runs there as well.
     */
    private class ReceiverEventListenerImpl implements DataConnectionReceiver.ReceiverEventListener {
        private final String LOG_TAG = ReceiverEventListenerImpl.class.getSimpleName();

        @Override
        public void onDataReceived(
                @NonNull final String uniqueLabel, @NonNull final byte[] dataBuffer) {
            Log.d(LOG_TAG, "onDataReceived: uniqueLabel=" + uniqueLabel);
            final DataType dataType = LabelParser.getDataType(uniqueLabel);
            if (null != mEventListener) {
                mEventListener.onDataReceived(dataType, uniqueLabel, dataBuffer);
            } else {
                Log.w(LOG_TAG, "onDataReceived: mEventListener is null");
            }
        }
    }

    /**
     * Cleared first in release; both inner listeners check it for null on each callback.
     */
    private DataConnectionEventListener mEventListener;

    /**
     * The manager is built first because both the sender and the receiver are given it; no
     * connection is touched until init.
     */
    public DataConnectionController(@NonNull final DataConnectionEventListener listener) {
        Log.d(LOG_TAG, "DataConnectionController");
        mEventListener = listener;

        mManager = new DataConnectionManager();
        mSender = new DataConnectionSender(mManager, new SenderEventListenerImpl());
        mReceiver = new DataConnectionReceiver(mManager, new ReceiverEventListenerImpl());
    }

    /**
     * Must not be called after release, because it dereferences the three fields without null
     * checks.
     */
    public void init() {
        Log.d(LOG_TAG, "init");
        mManager.init();
        mSender.init();
        mReceiver.init();
    }

    /**
     * Closes every tracked connection through the manager but keeps the objects, so isPrepared
     * stays true; the null checks make it harmless after release.
     */
    public void reset() {
        Log.d(LOG_TAG, "reset");
        if (null != mManager) {
            mManager.reset();
        }

        if (null != mSender) {
            mSender.reset();
        }

        if (null != mReceiver) {
            mReceiver.reset();
        }
    }

    /**
     * The listener is dropped before teardown, so callbacks that arrive meanwhile are only logged.
     * Each part is then released and nulled, which leaves isPrepared false from then on.
     */
    public void release() {
        Log.d(LOG_TAG, "release");

        mEventListener = null;
        if (null != mManager) {
            mManager.release();
            mManager = null;
        }

        if (null != mSender) {
            mSender.release();
            mSender = null;
        }

        if (null != mReceiver) {
            mReceiver.release();
            mReceiver = null;
        }
    }

    /**
     * Closes and removes every tracked connection whose remote peer id matches. It returns true
     * whenever the controller is prepared, even if nothing matched.
     */
    public boolean closeDataConnection(@NonNull final String peerId) {
        Log.d(LOG_TAG, "closeDataConnection: peerId=" + peerId);
        if (isPrepared()) {
            mManager.closeDataConnectionById(peerId);
            return true;
        }
        return false;
    }

    /**
     * The receiver becomes the connection's event handler and the connection is tracked. It
     * returns false when unprepared or when the connection is already tracked; in the second case
     * the handler is still set.
     */
    public boolean addReceivedDataConnection(@NonNull final DataConnection conn) {
        Log.d(LOG_TAG, "addReceivedDataConnection: peerId=" + conn.getRemotePeerId());
        if (isPrepared()) {
            return mManager.addDataConnection(conn, mReceiver);
        }
        return false;
    }

    /**
     * Returns false when unprepared; otherwise it returns the sender's own result for this label,
     * connection list and payload.
     */
    public boolean sendData(
            @NonNull final String keyLabel, @NonNull final List<DataConnection> writeConnections,
            @NonNull final Object data) {
        Log.d(LOG_TAG, "sendData: keyLabel=" + keyLabel);
        if (!isPrepared()) {
            return false;
        }

        boolean result = false;
        if (null != mSender) {
            result = mSender.sendData(keyLabel, writeConnections, data);
        } else {
            Log.w(LOG_TAG, "sendData: mSender is null.");
        }
        return result;
    }

    /**
     * True only between construction and release, while the manager, receiver and sender all
     * exist. When it is false, the first missing part is logged.
     */
    public boolean isPrepared() {
        if (null == mManager) {
            Log.w(LOG_TAG, "isPrepared: mManager is null.");
            return false;
        }
        if (null == mReceiver) {
            Log.w(LOG_TAG, "isPrepared: mReceiver is null.");
            return false;
        }
        if (null == mSender) {
            Log.w(LOG_TAG, "isPrepared: mSender is null.");
            return false;
        }
        return true;
    }

    /**
     * Writes the whole buffer to dir/fileName, replacing any existing content. A failure to open,
     * write or close makes it try to delete the file and return null; otherwise it returns the new
     * File.
     */
    public static File buildFileFromByteArray(
            @NonNull final File dir, @NonNull final String fileName,
            @NonNull final byte[] dataBuffer) {
        Log.d(LOG_TAG, "buildFileFromByteArray: fileName=" + fileName + ", dir=" + dir);

        FileOutputStream fos = null;
        boolean isError = false;
        final File destFile = new File(dir, fileName);

        try {
            fos = new FileOutputStream(destFile);
            fos.write(dataBuffer);
        } catch (IOException e) {
            Log.w(LOG_TAG, "buildFileFromByteArray: " + e.toString());
            isError = true;
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.w(LOG_TAG, "buildFileFromByteArray: " + e.toString());
                    // A failed close also counts as a failure, so the file is deleted even though
                    // the write succeeded.
                    isError = true;
                }
            }
        }

        if (isError) {
            if (!destFile.delete()) {
                Log.w(LOG_TAG, "buildFileFromByteArray: destFile was not deleted.");
            }
            return null;
        }
        return destFile;
    }

    /**
     * Returns a byte array typed as Object, matching the data parameter of sendData. Only
     * android.resource and file schemes are handled, and any other scheme gives null. context must
     * be non-null for android.resource Uris, because the resource path calls getResources on it.
     */
    public static Object buildSoundData(@Nullable final Context context, @Nullable final Uri uri) {
        if (uri == null) {
            Log.w(LOG_TAG, "buildSoundData: uri is null.");
            return null;
        }

        byte[] data = null;
        final String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            data = buildDataFromResUri(context, uri);
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = buildDataFromFileUri(uri);
        } else {
            Log.w(LOG_TAG, "buildSoundData: unknown type.");
        }

        return data;
    }

    private static byte[] buildDataFromResUri(@Nullable final Context context, final Uri uri) {
        Log.d(LOG_TAG, "buildDataFromResUri: uri=" + uri.toString());

        final String res = uri.getLastPathSegment();
        if (null == res) {
            Log.w(LOG_TAG, "buildDataFromResUri: res is null.");
            return null;
        }

        AssetFileDescriptor afd;
        try {
            afd = context.getResources().openRawResourceFd(Integer.parseInt(res));
        } catch (Resources.NotFoundException e) {
            Log.w(LOG_TAG, "buildDataFromResUri: resource is not found.");
            return null;
        }

        byte[] data = null;
        try {
            // A negative length such as AssetFileDescriptor.UNKNOWN_LENGTH makes readStream return
            // null.
            data = readStream(
                    afd.createInputStream(),
                    0, afd.getLength()
            );
        } catch (IOException e) {
            Log.w(LOG_TAG, "buildDataFromResUri: " + e.toString());
        } finally {
            try {
                afd.close();
            } catch (IOException e) {
                Log.w(LOG_TAG, "buildDataFromResUri: " + e.toString());
                // A failed close discards the bytes already read, so the caller sees null.
                data = null;
            }
        }
        return data;
    }

    /**
     * Reads the file named by the Uri's path into one buffer sized by File.length. A missing file
     * gives null, and so does an empty one, because readStream rejects length 0.
     */
    private static byte[] buildDataFromFileUri(final Uri uri) {
        Log.d(LOG_TAG, "buildDataFromFileUri: uri=" + uri.toString());

        final String path = uri.getPath();
        if (null == path) {
            Log.w(LOG_TAG, "buildDataFromFileUri: path is null.");
            return null;
        }

        final File file = new File(path);
        if (!file.exists()) {
            Log.w(LOG_TAG, "buildDataFromFileUri: file does not exist.");
            return null;
        }

        FileInputStream fis = null;
        byte[] data = null;
        try {
            fis = new FileInputStream(file);
            data = readStream(fis, 0, file.length());
        } catch (FileNotFoundException e) {
            Log.w(LOG_TAG, "buildDataFromFileUri: " + e.toString());
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.w(LOG_TAG, "buildDataFromFileUri: " + e.toString());
                    data = null;
                }
            }
        }
        return data;
    }

    /**
     * Fills a buffer of exactly length bytes and returns it, or returns null on a bad argument, on
     * end of stream before the buffer is full, on an IOException, or when five read calls still
     * leave bytes missing. offset is where writing starts, and length counts the bytes still to
     * read.
     */
    private static byte[] readStream(
            @Nullable final FileInputStream stream, int offset, long length) {
        if (stream == null) {
            Log.w(LOG_TAG, "readStream: stream is null");
            return null;
        }

        if (length <= 0) {
            Log.w(LOG_TAG, "readStream: length error.(" + length + ")");
            return null;
        }

        if (offset > length) {
            Log.w(LOG_TAG, "readStream: offset error.(" + offset + ")");
            return null;
        }

        // Both callers pass offset 0, so offset plus the remaining length stays equal to the
        // buffer size throughout the loop.
        final byte[] dataBuffer = new byte[(int) length];
        int readSize;

        // A single read may return fewer bytes than requested, so up to five calls are allowed.
        // Example: 10,000 bytes arriving as 4,096, 4,096 and 1,808 finishes on the third call with
        // loopCount at 3.
        final int LOOP_LIMIT = 5;
        int loopCount = LOOP_LIMIT;

        try {
            do {
                // Request only the bytes that are still missing.
                readSize = stream.read(dataBuffer, offset, (int) length);
                // End of stream came before length bytes arrived, so the source is shorter than
                // its declared size.
                if (-1 == readSize) {
                    Log.d(LOG_TAG, "readStream: too small file end."
                            + " offset=" + offset
                            + ", length=" + length
                            + ", loopLimit=" + loopCount);
                    return null;
                }

                offset += readSize;
                length -= readSize;
                if (length <= 0) {
                    break;
                }
            } while (--loopCount > 0);

            // Reached with loopCount 0 only when the while condition ended the loop, because a
            // break leaves loopCount at 1 or more.
            if (loopCount <= 0) {
                Log.d(LOG_TAG, "readStream: loop count over."
                        + " offset=" + offset
                        + ", length=" + length
                        + ", readSize=" + readSize
                        + ", loopLimit=" + loopCount);
                return null;
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, "readStream: " + e.toString());
            return null;
        }

        return dataBuffer;
    }
}
