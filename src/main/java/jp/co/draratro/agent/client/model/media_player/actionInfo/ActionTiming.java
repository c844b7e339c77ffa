/*
 * Maps the string ids used in data ("0" to "3") to timing kinds, each of which also carries a
 * label.
 */
package jp.co.draratro.agent.client.model.media_player.actionInfo;

/**
 * Enum of action timing types.
 */
public enum ActionTiming {

    SAME("1", "SAME") ,
    AFTER("2", "AFTER"),
    RANDOM("3", "RANDOM"),
    NOT_SET("0","NOT_SET");

    private String mId;
    private String mLabel;

    ActionTiming(String id, String label) {
        mId = id;
        mLabel = label;
    }

    public String getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * Linear search over values() comparing ids; an unknown or null id falls back to NOT_SET.
     * Example: parse("2") returns AFTER, parse("9") returns NOT_SET.
     */
    public static ActionTiming parse(String timingId) {
        ActionTiming parsedTiming = NOT_SET;
        for (ActionTiming timing : values()) {
            if (timing.getId().equals(timingId)) {
                parsedTiming = timing;
                break;
            }
        }
        return parsedTiming;
    }
}
