/*
 * Value holder for one content entry of an archive, built by parseXml from a content element. When
 * built there, all four values are present and the location has already been trimmed and has no
 * leading or trailing slash.
 */
package com.draratro.csx.sagent.client.data_install.data_install_config;

public final class DataInstallContent {

    private final String mName;

    private final long mLength;

    private final String mHash;

    private final String mLocation;

    public DataInstallContent(final String name, final long length, final String hash, final String location) {
        mName = name;
        mLength = length;
        mHash = hash;
        mLocation = location;
    }

    public String getName() {
        return mName;
    }

    public long getLength() {
        return mLength;
    }

    public String getHash() {
        return mHash;
    }

    public String getLocation() {
        return mLocation;
    }

}
