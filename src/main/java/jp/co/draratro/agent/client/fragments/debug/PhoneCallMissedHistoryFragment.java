/*
 * Phone call history debug page restricted to missed calls; only the history type differs from the
 * outgoing page.
 */
package jp.co.draratro.agent.client.fragments.debug;

import com.draratro.csx.sagent.recipe.communication.api.a2.history.PhoneCallHistoryItem.PhoneCallHistoryType;

public class PhoneCallMissedHistoryFragment extends PhoneCallHistoryFragment {

    @Override
    protected PhoneCallHistoryType getPhoneCallHistoryType() {
        return PhoneCallHistoryType.MISSED;
    }
}
