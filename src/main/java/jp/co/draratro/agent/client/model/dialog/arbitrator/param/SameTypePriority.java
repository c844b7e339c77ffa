package jp.co.draratro.agent.client.model.dialog.arbitrator.param;

/**
 * How an interaction is handled when one of the same type is already there.
 */
public enum SameTypePriority {
    /** duplicates are allowed. */
    NO_OPERATION,
    /** the existing one is kept, the new one is discarded. */
    FIRST_ONE,
    /** the existing ones are removed, the new one is kept. */
    LATEST_ONE
}
