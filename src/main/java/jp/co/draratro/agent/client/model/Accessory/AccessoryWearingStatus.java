package jp.co.draratro.agent.client.model.Accessory;

/**
 * Whether the accessory is worn.
 */
public class AccessoryWearingStatus implements AccessoryStatus {

    private final boolean mIsWearing;

    /**
     * Constructor.
     * @param isWearing true if the accessory is worn
     */
    public AccessoryWearingStatus(boolean isWearing) {
        mIsWearing = isWearing;
    }

    public boolean isWorn() {
        return mIsWearing;
    }

    @Override
    public String toString() {
        return "AccessoryWearingStatus{isWorn=" + mIsWearing + "}";
    }
}
