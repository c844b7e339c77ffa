package jp.co.draratro.agent.recipe.summaryinfo.api.a2;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Model that represents information of Skype history.
 *
 */
public class SkypeHistoryItem extends HistoryItem {
    /**
     * List of PhoneCallHistoryItem.
     */
    private List<PhoneCallHistoryItem> mPhoneCallHistoryItems;

    /**
     * Constructor.
     * Initialize Skype history.
     *
     */
    public SkypeHistoryItem() {
        super();
        mPhoneCallHistoryItems = new ArrayList<PhoneCallHistoryItem>();
    }

    /**
     * Adds a PhoneCallHistoryItem.
     *
     * @param item Skype history info
     *
     */
    public void addPhoneCallHistoryItem(final PhoneCallHistoryItem item) {
        // Null items are rejected here, so the filter below can call getPhoneCallHistoryType on
        // every stored item without a null check.
        Preconditions.checkNotNull(item);
        mPhoneCallHistoryItems.add(item);
    }

    /**
     * Gets list of PhoneCallHistoryItem.
     *
     * @param itemType type of PhoneCallHistoryItem
     *
     * @return List of PhoneCallHistoryItem
     */
    public List<PhoneCallHistoryItem> getPhoneCallHistoryItems(PhoneCallHistoryItem.PhoneCallHistoryType itemType) {
        // A new list is built on each call, so changing the result does not affect the stored
        // items. Matches keep their insertion order and duplicates, and a type with no matches
        // gives an empty list, never null.
        Preconditions.checkNotNull(itemType);
        List<PhoneCallHistoryItem> phoneCallInfoList = new ArrayList<>();
        for(PhoneCallHistoryItem phoneCallHistoryItem : mPhoneCallHistoryItems) {
            if(itemType.equals(phoneCallHistoryItem.getPhoneCallHistoryType())) {
                phoneCallInfoList.add(phoneCallHistoryItem);
            }
        }
        return phoneCallInfoList;
    }
}
