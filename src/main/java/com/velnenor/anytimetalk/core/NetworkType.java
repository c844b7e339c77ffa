/*
 * Connection categories produced by NetworkStateObserver; UNKNOWN covers types and subtypes it
 * does not map.
 */
package com.velnenor.anytimetalk.core;

public enum NetworkType {
    ETHERNET,
    WIFI,
    MOBILE_4G,
    MOBILE_3G,
    MOBILE_2G,
    BLUETOOTH,
    UNKNOWN
}
