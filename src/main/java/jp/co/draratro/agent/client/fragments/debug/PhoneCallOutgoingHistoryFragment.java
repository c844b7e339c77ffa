/*
 * Phone call history debug page restricted to outgoing calls, the type its base class passes to
 * the history query.
 */
package jp.co.draratro.agent.client.fragments.debug;

import com.draratro.csx.sagent.recipe.communication.api.a2.history.PhoneCallHistoryItem.PhoneCallHistoryType;

public class PhoneCallOutgoingHistoryFragment extends PhoneCallHistoryFragment {

    @Override
    protected PhoneCallHistoryType getPhoneCallHistoryType() {
        return PhoneCallHistoryType.OUTGOING;
    }
}
