package jp.co.selletor.tospeakg3v1.jp.exts;

/**
 * The key that opens the voice dictionaries. No key is shipped: the parts are placeholders, so the
 * engine refuses to open a voice.
 */
public class UseLimitKeyDic {

    private final String[] mParts = {
            "YOUR_USE_LIMIT_KEY_DIC_PART_1", "YOUR_USE_LIMIT_KEY_DIC_PART_2", "YOUR_USE_LIMIT_KEY_DIC_PART_3",
            "YOUR_USE_LIMIT_KEY_DIC_PART_4", "YOUR_USE_LIMIT_KEY_DIC_PART_5", "YOUR_USE_LIMIT_KEY_DIC_PART_6",
            "YOUR_USE_LIMIT_KEY_DIC_PART_7", "YOUR_USE_LIMIT_KEY_DIC_PART_8"
    };

    /** the eight parts handed to the engine before a voice is opened */
    String[] getParts() {
        return mParts.clone();
    }
}
