/*
 * An immutable battery reading that BatteryUtil fills in from the system broadcast. Charging and
 * Plugged carry their own int codes, separate from the platform's constants, and fromInt maps any
 * unlisted code to UNKNOWN. A percentage is given only when level and scale form a valid fraction.
 */
package com.draratro.csx.sagent.util.battery;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.common.ValueObject;

/**
 * A snapshot of a battery: level out of scale, charging state and power source. A negative level or
 * scale means unknown.
 */
public class BatteryStatus extends ValueObject implements Transportable {

    public static enum Charging implements Transportable {
        UNKNOWN(0),
        CHARGING(1),
        NOT_CHARGING(2),
        FULL(3);

        private final int mValue;

        Charging(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Linear search over the constants. Any code that is not listed, such as -1, gives UNKNOWN
         * rather than null.
         */
        public static Charging fromInt(int value) {
            for (Charging c : values()) {
                if (c.mValue == value) {
                    return c;
                }
            }
            return UNKNOWN;
        }
    }

    public static enum Plugged implements Transportable {
        UNKNOWN(0),
        NONE(1),
        AC(2),
        USB(3),
        WIRELESS(4);

        private final int mValue;

        Plugged(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static Plugged fromInt(int value) {
            for (Plugged p : values()) {
                if (p.mValue == value) {
                    return p;
                }
            }
            return UNKNOWN;
        }
    }

    private final int mLevel;
    private final int mScale;
    private final Charging mCharging;
    private final Plugged mPlugged;

    public BatteryStatus(int level, int scale, Charging charging, Plugged plugged) {
        mLevel = level;
        mScale = scale;
        mCharging = charging;
        mPlugged = plugged;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getScale() {
        return mScale;
    }

    public Charging getCharging() {
        return mCharging;
    }

    public Plugged getPlugged() {
        return mPlugged;
    }

    public boolean isValidLevel() {
        // Scale must be positive, which also prevents division by zero in getPercentage, and level
        // may not exceed it.
        return mLevel >= 0 && mScale > 0 && mLevel <= mScale;
    }

    /** level in percent, -1 when unknown */
    public int getPercentage() {
        // Integer division truncates: a level of 57 on a scale of 200 gives 5700 / 200 = 28.
        return isValidLevel() ? mLevel * 100 / mScale : -1;
    }

    public boolean isPlugged() {
        // NONE and UNKNOWN both count as not plugged.
        return mPlugged == Plugged.AC || mPlugged == Plugged.USB || mPlugged == Plugged.WIRELESS;
    }
}
