/*
 * Builds a dotted version string from three packet fields, each printed as upper-case hexadecimal.
 * The major part is read with getInt at offset 9, and the minor and bugfix parts are read with
 * getShort at offsets 13 and 15. The fields are read whatever the response status is.
 */
package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;

/**
 * The Class represent a command with FirmwareVersionResponse response from device.
 */
public class FirmwareVersionResponse extends BaseResponse {


    private static final int OFFSET_APPLICATION_VERSION_MAJOR = 9;
    private static final int OFFSET_APPLICATION_VERSION_MINOR = 13;
    private static final int OFFSET_APPLICATION_VERSION_BUGFIX = 15;

    private String mApplicationVersion;

    FirmwareVersionResponse(GaiaPacket packetFromDevice) {
        super(Type.APPLICATION_VERSION_RESPONSE, packetFromDevice);

        final int major = packetFromDevice.getInt(OFFSET_APPLICATION_VERSION_MAJOR);
        final int minor = packetFromDevice.getShort(OFFSET_APPLICATION_VERSION_MINOR);
        final int bugfix = packetFromDevice.getShort(OFFSET_APPLICATION_VERSION_BUGFIX);
        final int[] version = {major, minor, bugfix};

        final String separator = ".";
        // For example, major 1, minor 26 and bugfix 3 give "1.1A.3", since every part uses %X.
        mApplicationVersion = String.format("%X" + separator + "%X" + separator + "%X", version[0], version[1], version[2]);
    }

    /**
     * Return application version.
     */
    public String getApplicationVersion() {
        return mApplicationVersion;
    }


}
