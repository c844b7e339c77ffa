/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using the "BC"
 * provider, and generates random AES keys. Both keys and ciphertexts start with the two VERSION
 * bytes. encryptByte and decryptByte both go through makeCipher, which checks the key's prefix and
 * rebuilds the raw AES key from the stored form before it initialises the cipher. The two methods
 * agree on a single layout: VERSION, then a 16-byte IV, then the ciphertext.
 */
package com.draratro.csx.sagent.util.config;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility class for encryption and decryption
 */
public final class CryptoUtil {

	/**
	 * One AES block; the CBC IV has this length, and decryptByte uses it as the offset where the
	 * ciphertext begins.
	 */
	private static final int IV_LENGTH = 16;
	
	/**
	 * Two-byte prefix shared by keys and ciphertexts; checkKeyVersion compares it for keys, while
	 * decryptByte only skips over it.
	 */
	private static final byte[] VERSION = {0x00, 0x01};
	private static final String ENCRYPT_ALGORITHM = "AES/CBC/PKCS5Padding";
	private static final String KEY_ALGORITHM = "AES";
	private static final String PROVIDER = "BC";

	private CryptoUtil() {
		// Do nothing
	}

	/**
	 * @param data Data to encrypt
	 * @param key Encrypt key
	 * @return Encrypted data
	 * If encryption fail or some errors occur, This method returns null
	 */
	public static byte[] encryptByte(byte[] data, byte[] key) {
	    try {

	    	Cipher c = makeCipher(KEY_ALGORITHM, ENCRYPT_ALGORITHM, PROVIDER, Cipher.ENCRYPT_MODE, key, null);
	    	// The cipher was initialised without parameters, so it picked its own IV; that IV has
	    	// to be stored with the output or decryption cannot recover it.
	    	byte[] iv = c.getIV();
	    	if (null == iv) {
				throw new IllegalStateException();
			}

	    	byte[] encrypted = c.doFinal(data);
	    	// Output is VERSION + IV + ciphertext; for 5 bytes of data, padding gives 16 cipher
	    	// bytes, so the result is 2 + 16 + 16 = 34 bytes.
	    	byte[] ret = addVersion(addIv(encrypted, iv));
	    	// Zeroes the intermediate buffers once their contents have been copied into ret.
	    	Arrays.fill(encrypted, (byte) 0x00);
	    	Arrays.fill(iv, (byte) 0x00);
			iv = null;
	    	encrypted = null;

			return ret;

	    } catch (IllegalBlockSizeException e) {
	    	return null;
	    } catch (BadPaddingException  e) {
	    	return null;
	    } catch (IllegalStateException e) {
	    	return null;
	    }

	}

	/**
	 * For decrypt data that is encrypted by encryptByte(byte[] data, byte[] keyBits) 
	 *
	 * @param data Data to decrypt
	 * @param key Decrypt key
	 * @return Decrypted data
	 * If decryption fail or some errors occur, This method returns null
	 */
	public static byte[] decryptByte(byte[] data, byte[] key) {

		try {
			byte[] iv = Arrays.copyOfRange(data, VERSION.length, VERSION.length + IV_LENGTH);

			// for BC provider recognizing as param of setting octet string
			byte[] mkIv = new byte[iv.length + 2];
			mkIv[0] = 0x04;
			mkIv[1] = (byte) IV_LENGTH;

			// There must be at least one ciphertext byte after the 18-byte header; a 34-byte input
			// passes, and an input of 18 bytes or fewer throws IllegalArgumentException.
			Preconditions.checkArgument(data.length > VERSION.length + IV_LENGTH);
			// The IV goes after the two header bytes written above, so mkIv is 18 bytes long.
			System.arraycopy(data, VERSION.length, mkIv, 2, IV_LENGTH);
			Cipher c = makeCipher(KEY_ALGORITHM, ENCRYPT_ALGORITHM, PROVIDER, Cipher.DECRYPT_MODE, key, mkIv);
			// Everything after VERSION and the IV is the ciphertext; for a 34-byte input that is
			// bytes 18 to 33.
			byte[] delIv = Arrays.copyOfRange(data, VERSION.length + IV_LENGTH, data.length);
			byte[] ret = c.doFinal(delIv);
			Arrays.fill(delIv, (byte) 0x00);
	    	Arrays.fill(iv, (byte) 0x00);

	    	return ret;

		} catch (IllegalBlockSizeException e) {
			return null;
	    } catch (BadPaddingException  e) {
	    	return null;
	    }

	}

	/**
	 * Builds an initialised Cipher from a VERSION-prefixed stored key. When iv is null the cipher
	 * chooses its own IV (encryption); otherwise iv must be the encoded parameter form that
	 * decryptByte produces.
	 */
	private static Cipher makeCipher(final String keyAlgorithm, final String encryptAlgorithm, final String provider, final int mode, final byte[] key, final byte[] iv) {

		try {
			Cipher c = Cipher.getInstance(encryptAlgorithm, provider);

			SecretKeySpec secretKeySpec = null;

			int keyLength = key.length;
			byte[] keyByte = null;

			checkKeyVersion(key);

			// The stored key is reversed and bit-inverted after the version prefix.
			keyByte = new byte[keyLength - VERSION.length];
			// For an 18-byte stored key, i runs from 2 to 17, and stored byte 2, inverted, lands
			// at index 15 while byte 17 lands at index 0.
			for (int i = VERSION.length; i < keyLength; i++) {
				keyByte[keyLength - i - 1] = (byte) ~key[i];
			}

			secretKeySpec = new SecretKeySpec(keyByte, keyAlgorithm);
			Arrays.fill(keyByte, (byte) 0x00);
			keyByte = null;

			if (iv == null) {
				c.init(mode, secretKeySpec);
			} else {
				AlgorithmParameters algorithmParameters = AlgorithmParameters
						.getInstance(KEY_ALGORITHM);
				algorithmParameters.init(iv);
				c.init(mode, secretKeySpec, algorithmParameters);
			}

			return c;

		} catch (NoSuchAlgorithmException e) {
		    throw new RuntimeException(e);
		} catch (NoSuchPaddingException e) {
		    throw new RuntimeException(e);
		} catch (InvalidKeyException e) {
		    throw new RuntimeException(e);
		} catch ( NoSuchProviderException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Compares only the first two bytes; a key shorter than two bytes throws
	 * ArrayIndexOutOfBoundsException here.
	 */
	private static void checkKeyVersion(byte[] keyWithVersion) {
		if(keyWithVersion[0] != VERSION[0] || keyWithVersion[1] != VERSION[1]) {
			throw new IllegalArgumentException("This is not correct key");
		}
	}

	/**
	 * @param keySize Key size in bits
	 * @return Generated key prefixed with the version bytes
	 */
	public static byte[] getnerateRandomKey(int keySize) throws NoSuchAlgorithmException {
		KeyGenerator keyGenerator;
		keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM);
	    // keySize is in bits, so 128 gives a 16-byte key and an 18-byte result.
	    keyGenerator.init(keySize, new SecureRandom());
	    return addVersion(keyGenerator.generateKey().getEncoded());

	}

	private static byte[] addVersion(byte[] other) {
		// Copies VERSION and pads it with zeros to the full length, then overwrites the tail with
		// other.
		byte[] ret = Arrays.copyOf(VERSION, VERSION.length + other.length);
		System.arraycopy(other, 0, ret, VERSION.length, other.length);
		return ret;
	}

	private static byte[] addIv(byte[] other, byte[] iv) {
		// Only a full-block IV is accepted; the IV comes first and the ciphertext follows it.
		Preconditions.checkArgument(iv.length == IV_LENGTH);
		byte[] ret = Arrays.copyOf(iv, iv.length + other.length);
		System.arraycopy(other, 0, ret, iv.length, other.length);
		return ret;
	}
}
