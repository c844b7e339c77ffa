/*
 * Answers a reverse invocation that searches contacts for a call or a message. invoke checks the
 * input type, loads the newest communication history item and reads the requested history types.
 * If MISSED_CALL is requested, it returns the unconfirmed missed-call contacts with their count
 * and first entry. Otherwise it gets candidates from incoming calls or from the input itself,
 * ranks them by sent SMS or by outgoing calls, and returns the ranked list with the one-candidate
 * and cache-only flags.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.communication.r2;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.CommunicationHistoryItem;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.PhoneCallHistoryItem;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.MessageContactReverseInvokerInput;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.MessageContactReverseInvokerInput.HistoryType;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.MessageContactReverseInvokerOutput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Searches the phone's contacts for a call or a message (r2), through
 * CommunicationReverseInvokerHelper: by name or contact id, ranked by the outgoing calls (or the
 * sent SMS when the input names OUTGOING_SMS), or the missed calls not yet confirmed.
 */
public class CommunicationReverseInvokerTarget extends ReverseInvokerTarget {

    /** How far back the call log is searched. */
    private static final long CALL_HISTORY_SPAN_MILLIS = TimeUnit.DAYS.toMillis(7);

    @Override
    public boolean hasSideEffect(Context context, Object param, Locale locale) {
        return false;
    }

    @Override
    public Object invoke(Context context, Object param, Locale locale) throws InterruptedException {
        // Any other parameter type, including null, gives a null result instead of an exception.
        if (!(param instanceof MessageContactReverseInvokerInput)) {
            return null;
        }
        final MessageContactReverseInvokerInput input = (MessageContactReverseInvokerInput) param;
        final CommunicationReverseInvokerHelper helper = new CommunicationReverseInvokerHelper(context, locale);
        // Loaded before the branches because both of them read its phone-call entries and pass it
        // into the output.
        final CommunicationHistoryItem history = loadCommunicationHistory();
        // A null type list counts as empty, so no type matches and the search falls to the
        // input-based lookup ranked by outgoing calls.
        final List<HistoryType> types = input.getHistoryTypeList() == null
                ? Collections.<HistoryType> emptyList() : input.getHistoryTypeList();

        // MISSED_CALL outranks the other types: a list holding both MISSED_CALL and OUTGOING_SMS
        // takes only this branch.
        if (types.contains(HistoryType.MISSED_CALL)) {
            final List<ContactItem> missed = helper.getUnconfirmedMissedCallContactItems(
                    helper.getContactItems(CommunicationReverseInvokerHelper.HistoryType.MISSED, CALL_HISTORY_SPAN_MILLIS,
                            input.getKeyword(), input.getPositionType()),
                    history.getPhoneCallHistoryItems(PhoneCallHistoryItem.PhoneCallHistoryType.MISSED));
            final MessageContactReverseInvokerOutput output = new MessageContactReverseInvokerOutput(history, missed);
            output.setMissedCallContactItemCount(missed.size());
            // With no missed contacts the single item stays unset, and the count of 0 is the only
            // sign that nothing was found.
            if (!missed.isEmpty()) {
                output.setMissedCallContactItem(missed.get(0));
            }
            return output;
        }

        final List<ContactItem> candidates = types.contains(HistoryType.INCOMING_CALL)
                ? helper.getContactItems(CommunicationReverseInvokerHelper.HistoryType.INCOMING, CALL_HISTORY_SPAN_MILLIS,
                        input.getKeyword(), input.getPositionType())
                : helper.getContactItems(input);
        // Starts empty and is filled by the ranking call below, whose boolean result becomes
        // onlyOne.
        final List<ContactItem> ranked = new ArrayList<ContactItem>();
        // OUTGOING_SMS ranks by the sent-message history; any other case ranks by the OUTGOING
        // entries of the loaded history.
        final boolean onlyOne = types.contains(HistoryType.OUTGOING_SMS)
                ? helper.getMostFrequentContactByOutgoingSmsHistory(candidates, ranked)
                : helper.getMostFrequentContactByOutgoingCall(candidates, ranked,
                        history.getPhoneCallHistoryItems(PhoneCallHistoryItem.PhoneCallHistoryType.OUTGOING));
        final MessageContactReverseInvokerOutput output = new MessageContactReverseInvokerOutput(history, ranked);
        output.setOnlyOneCandidate(onlyOne);
        output.setSearchCacheOnly(helper.isFlagCache());
        return output;
    }

    /** The latest communication history item, or an empty one. */
    private CommunicationHistoryItem loadCommunicationHistory() {
        // Requests at most one entry, newest first, so only the latest history item is checked. If
        // it is not a CommunicationHistoryItem, a new empty one is returned.
        for (HistoryItem item : loadHistoryOrderByDateDesc(null, 1).getHistoryItemList()) {
            if (item instanceof CommunicationHistoryItem) {
                return (CommunicationHistoryItem) item;
            }
        }
        return new CommunicationHistoryItem();
    }
}
