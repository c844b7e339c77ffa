package com.velnenor.hdl.features.deviceinfo.data;

/**
 * DevicePartVersion class holds information about a name which will be used to identify the part
 * and the version part. For example an name could be "Phone" and version "1.0".
 */
public class DevicePartVersion implements Comparable<DevicePartVersion> {

    private final String mName;

    private final String mVersion;

    /**
     * Constructor used to create DevicePartVersion instance
     *
     * @param partName     Name of device part
     * @param partVersion  Version of device part
     */
    public DevicePartVersion(String partName, String partVersion) {
        mName = partName;
        mVersion = partVersion;
    }

    /**
     * Gets name of this part
     *
     * @return Name of the part
     */
    public String getName() {
        return mName;
    }

    /**
     * Gets version of this part
     *
     * @return Version of the part
     */
    public String getVersion() {
            return mVersion;
    }

    /**
     * Orders by name first, then by version. A null name on this instance sorts it first, before
     * the other part is looked at.
     */
    @Override
    public int compareTo(DevicePartVersion other) {

        if (mName == null) {
            return -1;
        }

        if (other.mName == null) {
            return 1;
        }

        // NOTE: If nameCompare returns non-zero value, the versionCompare process
        // never happens.
        int nameCompare = mName.compareTo(other.mName);
        if (nameCompare != 0) {
            return nameCompare;
        }

        // Reached only when both names are equal and non-null. Versions compare as plain strings,
        // so "10.0" sorts before "9.0".
        return mVersion.compareTo(other.mVersion);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DevicePartVersion that = (DevicePartVersion) o;

        // Equality is defined by the ordering, so equals agrees with compareTo when parts are kept
        // in sorted sets.
        int compare = this.compareTo(that);
        return compare == 0;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields that equals compares, e.g. result = 31 * name.hashCode() +
        // version.hashCode().
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + mVersion.hashCode();
        return result;
    }
}
