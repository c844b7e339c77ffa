package com.draratro.csx.sagent.util.config;

import com.draratro.csx.sagent.common.util.SystemContextAndroid;
import com.draratro.csx.sagent.common.util.common.SystemContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * A utility class for loading configuration file pool in assets dir.
 * 
 */
public final class ConfigUtilAsset {

	private ConfigUtilAsset() {
		// Do nothing.
	}

	/**
	 * Loads a file from "assets" of application package.
	 * @param context Context object.
	 * @param source String of "assets" of application package.
	 * @param loader Loads strategy.
	 * @param config Config object to populate.
	 * @return true if loading succeeded.
	 */
	public static boolean loadConfigFromAsset(final SystemContext context, //
			final String source, final ConfigLoader loader, final Config config) {
		InputStream inputStream = null;

		// Start loading configuration from asset dir.
		boolean ret = false;
		// Any IOException from opening or reading gives false. Otherwise the loader's own result
		// is returned.
		try {
			inputStream = SystemContextAndroid.getApplicationContext(context)
					.getResources().getAssets().open(source);
			ret = loader.loadConfig(inputStream, config);
		} catch (IOException e) {
			ret = false;
		} finally {
			// The stream is closed here whatever the loader returned. A failure to close also
			// reports false, even after a successful load.
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					ret = false;
				}
			}
		}

		return ret;
	}

}
