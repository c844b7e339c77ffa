package com.draratro.csx.sagent.util.config;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class for configuration data.
 * This class holds a set of key value pair.
 * 
 */
public abstract class Config extends ConcurrentHashMap<String, String> {

	/**
	 * Being a ConcurrentHashMap, this map rejects null keys and null values with
	 * NullPointerException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Gets whether this object is valid or not.
	 * @return Whether the object is valid or not.
	 */
	public abstract boolean valid();

}
