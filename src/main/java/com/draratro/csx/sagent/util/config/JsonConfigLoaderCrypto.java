/*
 * Treats the whole stream as data from CryptoUtil.encryptByte, decrypts it with the key given to
 * the constructor and hands the UTF-8 text to the JSON parsing in JsonConfigLoader.
 */
package com.draratro.csx.sagent.util.config;

import com.google.common.base.Charsets;
import com.google.common.io.ByteStreams;
import com.draratro.csx.sagent.common.util.common.StringUtil;

import java.io.IOException;
import java.io.InputStream;

public class JsonConfigLoaderCrypto extends JsonConfigLoader {

	private final byte[] mKey;

	public JsonConfigLoaderCrypto(final byte[] key) {
		mKey = key;
	}

	@Override
	protected String loadString(final InputStream input) throws IOException {
		byte[] encrypted = ByteStreams.toByteArray(input);
		byte[] decrypted = CryptoUtil.decryptByte(encrypted, mKey);
		String ret = null;
		if (decrypted != null) {
			ret = new String(decrypted, Charsets.UTF_8);
		}
		// A failed or empty decryption becomes "", so the JSON parse fails and loadConfig returns
		// false.
		if (StringUtil.isEmpty(ret)) {
			ret = "";
		}
		return ret;
	}

}
