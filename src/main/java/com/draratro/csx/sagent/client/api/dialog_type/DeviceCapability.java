/*
 * Describes a device by its display type, with value equality on that type. The nested enum maps
 * display classes to ints, and fromInt reverses the mapping.
 */
package com.draratro.csx.sagent.client.api.dialog_type;

public final class DeviceCapability {

    private DisplayType mDisplayType;

    public DeviceCapability(DisplayType displayType) {
        mDisplayType = displayType;
    }

    public DisplayType getDisplayType() {
        return mDisplayType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceCapability)) {
            return false;
        }
        final DeviceCapability other = DeviceCapability.class.cast(o);
        // Enum identity comparison; two capabilities with null display types are equal.
        return this.mDisplayType == other.mDisplayType;
    }

    @Override
    public int hashCode() {
        // A null display type hashes to 0, which matches equals treating two nulls as equal.
        return mDisplayType != null ? mDisplayType.hashCode() : 0;
    }

    public static enum DisplayType {
        NONE(0),
        TINY(1),
        LDPI(2),
        MDPI(3),
        HDPI(4),
        XHDPI(5),
        XXHDPI(6);

        private int mValue;

        private DisplayType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Returns null for an int not in 0 to 6, unlike the enums in this package that fall back
         * to a default.
         */
        public static DisplayType fromInt(int value) {
            for (DisplayType type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
