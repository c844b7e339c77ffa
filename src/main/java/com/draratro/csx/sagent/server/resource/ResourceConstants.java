/*
 * Shared constants for resource loading: a path marker that is rewritten to the file separator,
 * key and value separators, and the UTF-8 text encoding.
 */
package com.draratro.csx.sagent.server.resource;

/**
 * リソース関連の共通定数
 */
public class ResourceConstants {

    public static final String CONFIG_FILE_PATH_CHAR = "//";

    public static final String SEPARATOR = "__";

    public static final String PROP_SEPARATOR = "=";

    public static final String ENCODE = "UTF-8";
}
