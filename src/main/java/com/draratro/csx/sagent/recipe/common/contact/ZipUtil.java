/*
 * Compresses and decompresses byte arrays with java.util.zip Deflater and Inflater, and on top of
 * that stores Java-serialized objects in compressed form. writeZippedObjectToStream serializes an
 * object to memory, compresses it with compressByteArray and writes the bytes.
 * readZippedObjectFromStream reverses this: it reads the stream to its end, decompresses with
 * decompressByteArray and deserializes. Both byte-array methods return a null or empty input
 * unchanged, and neither stream method closes or flushes the stream passed in.
 */
package com.draratro.csx.sagent.recipe.common.contact;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class ZipUtil {

    private ZipUtil() {
        super();
    }

    /**
     * Inflates in 4096-byte chunks into a growing buffer until the Inflater reports finished; any
     * bytes after the end of the first compressed stream are left unread.
     */
    public static byte[] decompressByteArray(final byte[] in) throws DataFormatException, IOException {
        byte[] out = null;

        if (in == null || in.length == 0) {
            out = in;
        } else {

            Inflater decompresser = new Inflater();
            decompresser.setInput(in);
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();

            // Create a buffer for decompression.
            byte[] buf = new byte[4096];
            try {
                // Decompress the bytes
                while (!decompresser.finished()) {
                    int count = decompresser.inflate(buf);
                    // A zero-byte step while more input or a preset dictionary is needed means the
                    // data stopped short; without this throw, finished() would never become true
                    // and the loop would spin forever.
                    if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                        throw new DataFormatException("Incomplete compressed data");
                    }
                    bytesOut.write(buf, 0, count);
                }
            } finally {
                // end() frees the Inflater's native memory and runs even when inflate throws.
                decompresser.end();
                if (bytesOut != null) {
                    bytesOut.close();
                }

            }

            // Closing a ByteArrayOutputStream has no effect, so its contents can still be read
            // after the finally block.
            out = bytesOut.toByteArray();
        }

        return out;

    }

    public static byte[] compressByteArray(final byte[] in) throws IOException {
        byte[] out = null;

        if (in == null || in.length == 0) {
            out = in;
        } else {
            Deflater compresser = new Deflater();
            compresser.setLevel(Deflater.BEST_COMPRESSION);
            compresser.setInput(in);
            // finish() before the loop marks the input as complete; without it, finished() would
            // never become true and deflate would keep returning 0.
            compresser.finish();
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();

            // Create a buffer for compression
            byte[] buf = new byte[4096];
            try {
                // Compress the bytes
                while (!compresser.finished()) {
                    int count = compresser.deflate(buf);
                    bytesOut.write(buf, 0, count);
                }
            } finally {
                compresser.end();

                if (bytesOut != null) {
                    bytesOut.close();
                }
            }

            out = bytesOut.toByteArray();
        }
        return out;
    }

    /**
     * No length prefix or header is written; readZippedObjectFromStream reads its input to
     * end-of-stream and inflates from the first byte.
     */
    public static void writeZippedObjectToStream(final OutputStream outputStream, final Object object) throws IOException {
        ObjectOutputStream oos          = null;
        ByteArrayOutputStream byteArray = null;
        try {
            byteArray = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(byteArray);
            oos.writeObject(object);
            byte[] bytes = byteArray.toByteArray();
            bytes = ZipUtil.compressByteArray(bytes);
            outputStream.write(bytes);

        } finally {
            if (oos != null) {
                oos.close();
            }

            if (byteArray != null) {
                byteArray.close();
            }
        }
    }

    /**
     * Returns null for an empty stream and for any IOException, DataFormatException or
     * ClassNotFoundException, after printing the stack trace, so a null result cannot tell a
     * failure apart from no data or a serialized null.
     */
    public static Object readZippedObjectFromStream(final InputStream inputStream) {
        try {
            Object out = null;

            // 1. convert inputStream to a byte array
            byte[] buffer                    = new byte[1024];
            ByteArrayOutputStream byteStream = null;
            try {
                byteStream = new ByteArrayOutputStream();
                while (true) {
                    // Reads 1024 bytes at a time until read returns -1, so a stream that never
                    // ends blocks here.
                    int len = inputStream.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    byteStream.write(buffer, 0, len);
                }

            } finally {
                if (byteStream != null) {
                    byteStream.close();
                }
            }

            byte[] zippedBytes = byteStream.toByteArray();

            if (zippedBytes.length == 0) {
                return null;
            }

            // 2. unzip container
            byte[] bytes = ZipUtil.decompressByteArray(zippedBytes);

            // 3. deserialize object
            ObjectInputStream ois          = null;
            ByteArrayInputStream byteArray = null;
            try {
                byteArray = new ByteArrayInputStream(bytes);
                ois = new ObjectInputStream(byteArray);
                out = ois.readObject();
            } finally {
                if (ois != null) {
                    ois.close();
                }

                if (byteArray != null) {
                    byteArray.close();
                }
            }

            return out;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (DataFormatException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }

    }

}
