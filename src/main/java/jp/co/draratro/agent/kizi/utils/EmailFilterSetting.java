/*
 * Keeps the e-mail filter list in the default SharedPreferences as one string, and passes it on to
 * a ClientSettingController. The single instance needs init before loading or saving, since both
 * read the context. loadFilterList parses the stored string into EmailFilterItems and keeps the
 * result. saveFilterList writes each item's toString form, commits it, then converts the items to
 * CommunicationMailFilterData for the controller. getFilterListCount reads the kept list, so it
 * needs a prior load or save.
 */
package jp.co.draratro.agent.kizi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.model.recipe.communication.CommunicationMailFilterData;
import jp.co.draratro.agent.kizi.model.setting.EmailFilterItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EmailFilter Setting class.
 */
public class EmailFilterSetting {

    public static final int LIST_ITEM_LIMIT = 100;

    /**
     * One item is stored as "key:\tword;\t", so "1:\tbob;\t2:\tsale;\t" holds a SENDER filter for
     * bob and a SUBJECT filter for sale.
     */
    public static final String ELEMENT_SEPARATOR = ":\t";
    public static final String LIST_SEPARATOR = ";\t";
    static final String PREF_EMAILFILTER_KEY = "prefkey_emailfilter";

    private static EmailFilterSetting sInstance = new EmailFilterSetting();

    private final Logger mLogger = LoggerFactory.getLogger(EmailFilterSetting.class);

    private List<EmailFilterItem> mList = null;

    private Context mContext = null;

    private ClientSettingController mSettingController = null;

    private EmailFilterSetting() {
    }

    /**
     * get instance
     * @return the singleton instance
     */
    public static EmailFilterSetting getInstance() {
        return sInstance;
    }

    public void init(Context context, ClientSettingController controller) {
        mContext = context;
        // A null controller is logged and kept as null, and saveFilterList then only writes
        // preferences.
        if (null != controller) {
            mSettingController = controller;
        } else {
            mLogger.error("ClientSettingController is null");
            mSettingController = null;
        }
    }

    public List<EmailFilterItem> loadFilterList() {
        // A missing key reads as "", which yields an empty list.
        final String ret = PreferenceManager.getDefaultSharedPreferences(mContext).getString(PREF_EMAILFILTER_KEY, "");
        mLogger.debug("loadFilterList ret=" + ret);

        mList = new ArrayList<EmailFilterItem>();

        if (!ret.isEmpty()) {
            final String[] values = ret.split(LIST_SEPARATOR);
            for (int i = 0; i < values.length; i++) {
                // Skips empty segments, such as the one between two adjacent list separators.
                if (values[i].length() > 0) {
                    mList.add(new EmailFilterItem(values[i]));
                }
            }
        }
        return mList;
    }

    public void saveFilterList(List<EmailFilterItem> itemList) {
        mLogger.debug("saveFilterList itemList:" + itemList);
        // Keeps the caller's list object itself, so later changes the caller makes show up in
        // getFilterListCount.
        mList = itemList;
        final StringBuilder builder = new StringBuilder();
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        for (int i = 0; i < mList.size(); i++) {
            builder.append(mList.get(i).toString());
        }
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_EMAILFILTER_KEY, builder.toString());
        // commit writes synchronously before the controller is updated.
        editor.commit();

        if (null != mSettingController) {
            final List<CommunicationMailFilterData> commList = new ArrayList<CommunicationMailFilterData>();
            for (EmailFilterItem emailItem : mList) {
                CommunicationMailFilterData commEmailFilter = null;
                // Each item must have a type, since switching on a null enum throws
                // NullPointerException.
                switch (emailItem.getType()) {
                case SENDER:
                    commEmailFilter = new CommunicationMailFilterData(
                            CommunicationMailFilterData.FilterType.NAME, emailItem.getWord());
                    break;
                case SUBJECT:
                    commEmailFilter = new CommunicationMailFilterData(
                            CommunicationMailFilterData.FilterType.TEXT, emailItem.getWord());
                    break;
                }
                // Fails if a FilterType constant has no case above and leaves the data null.
                Preconditions.checkNotNull(commEmailFilter);
                // Inserting at index 0 reverses the order: saving [A, B] hands the controller [B,
                // A].
                commList.add(0, commEmailFilter);
            }

            mSettingController.setMailFilterList(commList);
        }
    }

    public int getFilterListCount() {
        return mList.size();
    }

    /**
     * FilterType enum
     */
    public enum FilterType {

        /** Sender Name or Email address. */
        SENDER(1),

        /** Subject. */
        SUBJECT(2);

        private int mKey;

        private FilterType(int key) {
            mKey = key;
        }

        public int getKey() {
            return mKey;
        }

        /**
         * Returns null for a key with no constant, e.g. 3.
         */
        public static FilterType fromKey(int key) {
            for (FilterType e : FilterType.values()) {
                if (e.mKey == key) {
                    return e;
                }
            }
            return null;
        }
    }

}
