package com.draratro.csx.sagent.recipe.log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Logging service for building speaking slot filling result details.
 */
public class RecipeLog implements Cloneable {

    /**
     * constructor. Both ids are stored masked.
     *
     * @param userId     user id
     * @param maskedUUID sentence uid
     */
    public RecipeLog(final String userId, final String maskedUUID) {
        // Both ids are masked on entry, so the unmasked ids are never kept in this object.
        this.mUserId = getMaskedId(userId);
        this.mSentenceUID = getMaskedId(maskedUUID);
    }

    /**
     * Get slot filling logs order by triggered sequence.
     *
     * @return log content.
     */
    public List<SlotFillingLog> getSlotFillingLogs() {
        // This returns the live list, not a copy. Adding to it directly skips the duplicate check
        // kept in mDetailSet.
        return mSlotFillingLogs;
    }

    /**
     * Check slot filling log existence or not.
     *
     * @param log slot filling log
     * @return true if log already exists, false otherwise.
     */
    public boolean contains(final SlotFillingLog log) {
        return mDetailSet.contains(log.getDetail());
    }

    /**
     * Check the detail existence or not.
     *
     * @param detail log detail
     * @return true if log already exists, false otherwise.
     */
    public boolean contains(final String detail) {
        return mDetailSet.contains(detail);
    }

    /**
     * Add slot filling log into the histories
     *
     * @param log slot filling log
     * @return true if the log not existed, false if the log already exists.
     */
    public boolean addSlotFillingLog(final SlotFillingLog log) {
        boolean result = false;

        // Duplicates are judged by detail text alone, so two logs with different types but equal
        // details count as one. A null log throws here.
        if (!contains(log)) {
            // add the log if it does not exist
            mSlotFillingLogs.add(log);
            mDetailSet.add(log.getDetail());
            result = true;
        }

        return result;
    }

    /**
     * Clone a new RecipeLog instance copied from this instance
     *
     * @return new RecipeLog instance copied from this instance
     * @throws CloneNotSupportedException
     */
    @Override
    public RecipeLog clone() throws CloneNotSupportedException {
        // The ids are already masked, so masking them again keeps the same length and gives equal
        // values.
        final RecipeLog result = new RecipeLog(new String(mUserId), new String(mSentenceUID));
        result.mDetailSet.addAll(this.mDetailSet);
        // This is a shallow copy: the clone shares the same SlotFillingLog objects.
        result.mSlotFillingLogs.addAll(this.mSlotFillingLogs);
        return result;
    }

    @Override
    public String toString() {
        return "{\"userId\":\"" + mUserId + "\",\"sentenceUUID\":\"" + mSentenceUID + "\",\"slotFillingLog\":" + Arrays.toString(mSlotFillingLogs.toArray()) + "}";
    }

    private String getMaskedId(String param) {
        // For example, "user1" becomes "*****", while null, "" and whitespace-only input give "".
        return StringUtils.isNotBlank(param) ? StringUtils.repeat("*", param.length()) : "";
    }

    private String mUserId;
    private String mSentenceUID;
    /**
     * Holds the details of every entry in mSlotFillingLogs for fast duplicate checks.
     * addSlotFillingLog updates both together.
     */
    private final Set<String> mDetailSet = new HashSet<String>();
    private final List<SlotFillingLog> mSlotFillingLogs = new ArrayList<SlotFillingLog>();
}
