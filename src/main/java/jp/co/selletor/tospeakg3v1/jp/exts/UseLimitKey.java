package jp.co.selletor.tospeakg3v1.jp.exts;

/**
 * The key that opens the engine's use-limit (licence) data. No key is shipped: the parts are
 * placeholders, so the engine refuses the use-limit data.
 */
public class UseLimitKey {

    private final String[] mParts = {
            "YOUR_USE_LIMIT_KEY_PART_1", "YOUR_USE_LIMIT_KEY_PART_2", "YOUR_USE_LIMIT_KEY_PART_3",
            "YOUR_USE_LIMIT_KEY_PART_4", "YOUR_USE_LIMIT_KEY_PART_5", "YOUR_USE_LIMIT_KEY_PART_6",
            "YOUR_USE_LIMIT_KEY_PART_7", "YOUR_USE_LIMIT_KEY_PART_8"
    };

    /** the eight parts handed to the engine with the use-limit data */
    String[] getParts() {
        return mParts.clone();
    }
}
