package jp.co.draratro.agent.client.audio.bt;

/**
 * Bluetooth Device Setting
 */
public enum BtHeadsetAudioControlTypePreferenceSetting {
    /**
     * These ints are what fromInt matches. Changing one changes which constant that int decodes
     * to.
     */
    DEFAULT(-1, "Default"),
    FORCE_NOP(0, "No Control"),
    FORCE_A(1, "AudioManager API"),
    FORCE_B(2, "BluetoothHeadset API");

    private final int mInt;
    private final String mText;

    /**
     * constructor
     *
     * @param i Bluetooth setting value
     * @param text text of relatedBluetooth setting value
     */
    BtHeadsetAudioControlTypePreferenceSetting(int i, String text) {
        mInt = i;
        mText = text;
    }

    /**
     * get Bluetooth setting
     * @return Bluetooth setting value
     */
    public int getInt() {
        return mInt;
    }

    /**
     * Returns the label, not the constant name, so valueOf(toString()) fails.
     */
    @Override
    public String toString() {
        return mText;
    }

    /**
     * Returns FORCE_*-enum of parameter int
     *
     * @param i int value
     * @return corresponding FORCE_* enum
     * @throws IllegalArgumentException corresponding FORCE_* enum is not found
     */
    public static BtHeadsetAudioControlTypePreferenceSetting fromInt(final int i) {
        // An input of -1 returns DEFAULT, not a FORCE_ value. Anything outside -1 to 2 throws with
        // no message.
        for (BtHeadsetAudioControlTypePreferenceSetting e : values()) {
            if (e.mInt == i) {
                return e;
            }
        }
        throw new IllegalArgumentException();
    }
}
