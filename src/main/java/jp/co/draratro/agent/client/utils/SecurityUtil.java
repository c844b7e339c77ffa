package jp.co.draratro.agent.client.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Pair;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * security utils
 */
public final class SecurityUtil {

    /** cipher (transformation) */
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";

    /** password string */
    private static final String PW_STRING = "PLACEHOLDER_PASSWORD";

    /**
     * constructor
     */
    private SecurityUtil() {
    }

    /**
     * encrypt byte array in AES<br>
     *
     * @param byteData input data before encrypt
     * @param saltKey  if null, a new one will be created
     * @return pair of encrypted data and salt key (Pair<byte[], Pair<IV, SaltKey>>)
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static Pair<byte[], Pair<byte[], byte[]>> cipherEncrypt(final byte[] byteData, final byte[] saltKey) {
        byte[] encryptedData = null;
        try {
            // first is the derived AES key, second is the salt that was used or newly created.
            Pair<byte[], byte[]> keys = getRawKey(PW_STRING, saltKey);
            SecretKeySpec sks = new SecretKeySpec(keys.first, "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is given, so the cipher creates a random one. The caller must keep both IV and
            // salt to decrypt.
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            encryptedData = cipher.doFinal(byteData);

            byte[] iv = cipher.getIV();

            // Layout: (ciphertext, (IV, salt)).
            return new Pair<>(encryptedData, new Pair<>(iv, keys.second));
        } catch (NullPointerException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | IllegalBlockSizeException | BadPaddingException
                | InvalidKeySpecException | IllegalStateException | IllegalArgumentException e) {
            // do nothing
        }
        // Reached after any caught failure, so callers must check for null.
        return null;
    }

    /**
     * recover byte array encrypted before<br>
     *
     * @param encryptedData data after encrypt
     * @param iv            iv from encryption
     * @param saltKey       salt key from encryption
     * @return original data before encrypting
     */
    public static byte[] cipherDecrypt(final byte[] encryptedData, final byte[] iv, final byte[] saltKey) {
        byte[] decryptedData = null;
        try {
            // The same password and salt give the same key. A null or empty salt here creates a
            // new random one whose key won't match the ciphertext.
            Pair<byte[], byte[]> keys = getRawKey(PW_STRING, saltKey);
            SecretKeySpec sks = new SecretKeySpec(keys.first, "AES");

            // Must be the IV returned by cipherEncrypt. A wrong length raises
            // InvalidAlgorithmParameterException, which ends in null.
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, sks, paramSpec);
            decryptedData = cipher.doFinal(encryptedData);
        } catch (NullPointerException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException
                | InvalidKeySpecException | IllegalStateException | IllegalArgumentException e) {
            // do nothing
        }
        // Null when any caught exception occurred.
        return decryptedData;
    }

    /**
     * make raw key<br>
     * if null is set to saltKey, create a new saltKey
     *
     * @param password character set of password
     * @param saltKey if null, a new one will be created
     * @return if need, created saltKey, raw key
     * @throws NoSuchAlgorithmException no such algorithm
     * @throws InvalidKeySpecException  invalid key spec
     */
    private static Pair<byte[], byte[]> getRawKey(final String password, final byte[] saltKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // get salt
        byte[] keySalt = getSalt(saltKey);
        // define password for secret key
        final int keyLength = 128;
        // 1024 iterations and a 128-bit key (AES-128). Changing iterations, length or algorithm
        // makes earlier data undecryptable.
        final PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), keySalt, 1024, keyLength);
        // generate secret key from password
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] rawKey = secretKeyFactory.generateSecret(keySpec).getEncoded();
        // return created salt and finally generated raw key
        return new Pair<>(rawKey, keySalt);
    }

    /**
     * get salt<br>
     * If null or empty,  create new one and return it
     *
     * @param saltKey byte array
     * @return is set saltKey is enable, this data is used, if not, new byte array will be returned
     */
    private static byte[] getSalt(final byte[] saltKey) {
        // An empty array is treated like null and replaced by fresh random bytes.
        if (null != saltKey && 0 < saltKey.length) {
            // use saltKey for return
            return saltKey;
        } else {
            // create new one
            SecureRandom random = new SecureRandom();
            // 32 bytes of random salt.
            final int saltLength = 16 * 2;
            byte[] salt = new byte[saltLength];
            random.nextBytes(salt);
            // return saltKey byte array
            return salt;
        }
    }
}
