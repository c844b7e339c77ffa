/*
 * Copies Properties into a fresh instance, so the copy and the source never share one object.
 */
package com.draratro.csx.sagent.fw.cache;

import java.util.Properties;
import java.util.Set;

/**
 * Internal utility methods.
 */
/* package */class Utils
{

	static Properties copy(Properties properties)
	{
		Properties result = new Properties();
		// stringPropertyNames also includes defaults, so they become direct entries in the result.
		Set<String> propertyNames = properties.stringPropertyNames();
		for (String name : propertyNames)
		{
			result.put(name, properties.getProperty(name));
		}
		return result;
	}

}
