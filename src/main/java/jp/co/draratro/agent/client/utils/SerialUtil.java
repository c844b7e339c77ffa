/*
 * Turns an object into bytes with Java serialization and turns such bytes back into an object.
 * Each method returns null instead of throwing when the input is null or when an IOException or
 * ClassNotFoundException occurs, so callers must check for null. Both methods close their streams
 * in finally blocks and ignore any failure while closing.
 */
package jp.co.draratro.agent.client.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * serial utils
 */
public class SerialUtil {

    /** logger */
    private static final Logger mLogger = LoggerFactory.getLogger(SerialUtil.class);

    /**
     * constructor
     */
    private SerialUtil() {
    }

    /**
     * object to byte array
     * @param obj transform object
     * @return byte array
     */
    public static byte[] convertFromObjectToByteArray(Object obj) {
        // Stays null when obj is null, so a null object maps to a null array rather than an empty
        // one.
        byte[] result = null;

        if (obj != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(baos);
                oos.writeObject(obj);
                result = baos.toByteArray();
            } catch (IOException e) {
                // A failed write drops any partial output, so callers get null rather than
                // truncated bytes.
                result = null;
                mLogger.debug("convertFromObjectToByteArray:IOException");
            } finally {
                try {
                    if (oos != null) {
                        mLogger.debug("convertFromObjectToByteArray:oos.close()");
                        oos.close();
                    }

                    if (baos != null) {
                        mLogger.debug("convertFromObjectToByteArray:baos.close()");
                        baos.close();
                    }
                } catch (IOException e) {
                    // ignore close failure
                }
            }
        }
        return result;
    }

    /**
     * byte array to object
     * @param byteArray byte array to convert
     * @return transform object
     */
    public static Object convertFromByteArrayToObject(byte[] byteArray) {
        Object object = null;
        // Null input returns null at once, before any stream is created.
        if (byteArray == null) {
            return object;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
        if (bais != null) {
            ObjectInputStream inputStream = null;

            try {
                // The constructor reads and checks the serialization header, so an empty or
                // corrupt array fails here with an IOException and the method returns null.
                inputStream = new ObjectInputStream(bais);
                // A class that cannot be resolved on this side gives ClassNotFoundException and a
                // null result; callers cast the returned Object themselves.
                object = inputStream.readObject();
            } catch (IOException e) {
                object = null;
                mLogger.debug("convertFromByteArrayToObject:IOException");
            } catch (ClassNotFoundException e) {
                object = null;
                mLogger.debug("convertFromByteArrayToObject:ClassNotFoundException");
            } finally {
                try {
                    bais.close();

                    // inputStream is still null when its constructor threw, so only a stream that
                    // was opened gets closed.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    // nop
                }
            }
        }
        return object;
    }
}
