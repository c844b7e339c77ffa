/*
 * Abstract holder of device-type name constants. It has no other members and serves as a base that
 * DeviceTypeDebugSetting extends.
 */
package com.draratro.csx.sagent.client.api.dialog_type;

public abstract class DeviceType {

    public final static String A3 = "A3";
    public final static String CROFT = "CROFT";
    public final static String AIZU = "AIZU";
    public final static String DEVELOPMENT = "DEVELOPMENT";
    public final static String DIRECT_PLUS1 = "DIRECT_PLUS1";

}
