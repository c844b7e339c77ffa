/*
 * Holds a pager page's title and the kind of debug data it shows, both set once in the
 * constructor.
 */
package jp.co.draratro.agent.client.fragments.debug;

public class DebugHistoryPageItem {
    private String mTitle;
    private DebugInfoKind mDebugInfoKind;

    public enum DebugInfoKind {
        CONTACT_CACHE,
        PHONE_CALL_OUTGOING_HISTORY,
        PHONE_CALL_MISSED_HISTORY,
        MESSAGE_READ_SMS_HISTORY,
        /**
         * The pager adapter has no case for this kind and falls back to the contact cache page.
         */
        MESSAGE_SEND_SMS_HISTORY,
    }

    public DebugHistoryPageItem(String title, DebugInfoKind debugInfoKind) {
        mTitle = title;
        mDebugInfoKind = debugInfoKind;
    }

    public String getTitle() {
        return mTitle;
    }

    public DebugInfoKind getDebugInfoKind() {
        return mDebugInfoKind;
    }

}
