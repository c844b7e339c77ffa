/*
 * Adds an AUTO name to the inherited device-type constants.
 */
package com.draratro.csx.sagent.client.api.dialog_type;

public abstract class DeviceTypeDebugSetting extends DeviceType {

    public final static String AUTO = "AUTO";

}
