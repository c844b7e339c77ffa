package com.draratro.csx.sagent.util.config;

import java.io.InputStream;

/**
 * A strategy for loading the contents of the configuration file.
 * 
 */
public interface ConfigLoader {
	
	/**
	 * Loading is being started here.
	 * @return Returns true if loading succeeded.
	 */
	boolean loadConfig(InputStream input, Config config);

}
