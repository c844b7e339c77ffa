/*
 * Looks up contacts, call history and SMS for communication requests, and filters and ranks the
 * candidates. Contact and call-log queries go through a ContactHandler, and sent-SMS counts come
 * from an SmsHandler; both are built from the same context and locale. Name searches try the
 * contact cache first and fall back to the provider, and mFlagCache records when the cache
 * answered a message-contact request. The ranking methods fill a list supplied by the caller:
 * first by call or SMS frequency, then by score. They return true when a frequency winner was
 * placed first, or when the top contact has exactly one number.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.communication.r2;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.communication.r2.sms.SmsHandler;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.common.api.contact.PhoneNumberItem;
import com.draratro.csx.sagent.recipe.common.api.contact.SmsReadItem;
import com.draratro.csx.sagent.recipe.common.contact.ContactHandler;
import com.draratro.csx.sagent.recipe.common.contact.ContactHandlerImpl;
import com.draratro.csx.sagent.recipe.common.contact.ContactSearchCondition;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.PhoneCallHistoryItem;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.MessageContactReverseInvokerInput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CommunicationReverseInvokerHelper {

    /**
     * Source of all contact lookups, call-history queries and outgoing call counts.
     */
    private ContactHandler mContactHandler;

    /**
     * Supplies the per-number sent-SMS counts used by getMostFrequentContactByOutgoingSmsHistory.
     */
    private SmsHandler mSmsHandler;

    /**
     * Used for the Calendar in the history time window and for lower-casing phone labels;
     * filterSmsReadItems lower-cases with the default locale instead.
     */
    private Locale mLocale;

    /**
     * Starts false and is set to true only when a cache name search in
     * getContactItems(MessageContactReverseInvokerInput) returns results; nothing in this class
     * clears it.
     */
    private boolean mFlagCache;

    /**
     * Selects which call log getContactItems(HistoryType, long) queries.
     */
    public enum HistoryType {
        /** The outgoing calls */
        OUTGOING,
        /** The incoming calls */
        INCOMING,
        /** The missed calls */
        MISSED,
        /** All types of calls */
        ALL
    }

    /**
     * Constructor
     *
     * @param context The application context
     * @param locale The locale
     */
    public CommunicationReverseInvokerHelper(Context context, Locale locale) {
        this.mContactHandler = new ContactHandlerImpl(context, locale);
        this.mSmsHandler = new SmsHandler(context, locale);
        this.mLocale = locale;
        this.mFlagCache = false;
    }

    public int getContactItemCount() {
        return mContactHandler.getContactItemCount();
    }

    public boolean isFlagCache() {
        return mFlagCache;
    }

    /**
     * Orders contacts by missed-call time, newest first, by comparing the second date to the
     * first; missed times 200 and 100 sort as 200, 100.
     */
    class DateComparator implements Comparator<ContactItem> {

        public DateComparator() {
        }

        @Override
        public int compare(ContactItem e1, ContactItem e2) {
            Date d1 = new Date(e1.getMissedCallTime());
            Date d2 = new Date(e2.getMissedCallTime());
            return d2.compareTo(d1);
        }
    }

    /**
     * Runs in two passes. The first collects the missed calls whose time matches no history entry,
     * while tracking the newest time that did match. The second keeps only the unmatched calls
     * later than that newest matched time.
     */
    public List<ContactItem> getUnconfirmedMissedCallContactItems(List<ContactItem> missedCallContact, List<PhoneCallHistoryItem> phoneCallHistoryItemList) {
        /*
         * missedCallContact contains all missed call contact
         * callHistoryContact contains confirmed call history contact (only take into account missed call, incoming call and outgoing call)
         *
         * List of unconfirmed missed call contact =  missedCallContact minus callHistoryContact
         */
        List<ContactItem> unconfirmedMissedCallItemList = new ArrayList<ContactItem>();
        Date latestCallDate = new Date(0);
        Date callDate;

        /* get list missedCallContact contains callHistoryContact*/
        for (ContactItem missedCallContactItem : missedCallContact) {
            callDate = null;
            // Find whether missedCallContact contains callHistoryContact
            for (PhoneCallHistoryItem caculateHistoryItem : phoneCallHistoryItemList) {
                Date checkCallDate = new Date(caculateHistoryItem.getTime());
                // Matching requires the history time and the missed-call time to be equal to the
                // millisecond.
                if (0 == checkCallDate.compareTo(new Date(missedCallContactItem.getMissedCallTime()))) {
                    callDate = checkCallDate;
                    break;
                }
            }
            /* If callDate = null => this is unconfirmed missed call contact */
            if (null == callDate) {
                unconfirmedMissedCallItemList.add(missedCallContactItem);
            } else {
                // Keeps the newest matched time; if nothing matches, it stays at epoch 0.
                if (latestCallDate.compareTo(callDate) < 0) {
                    latestCallDate = callDate;
                }
            }
        }

        /* Get list of unconfirmed missed call contact => compare with latest call date
         * if missedCall > latestCallDate => unconfirmed missed call
         */
        List<ContactItem> finalUnconfirmedMissedCallItemList = new ArrayList<ContactItem>();
        // Example: missed calls at 100, 200 and 300, with history holding 200, give a latest
        // matched time of 200 and unmatched calls 100 and 300, so only 300 is kept.
        for(ContactItem contactItem : unconfirmedMissedCallItemList) {
            if(latestCallDate.compareTo(new Date(contactItem.getMissedCallTime())) < 0) {
                finalUnconfirmedMissedCallItemList.add(contactItem);
            }
        }
        // descending order
        Collections.sort(finalUnconfirmedMissedCallItemList, new DateComparator());
        return finalUnconfirmedMissedCallItemList;
    }

    /**
     * Get supported contact contacts
     *
     * @param type The type to get
     * @param lastCallTime The time span in milliseconds back from now to search the call history
     * @param keyword The keyword to search with
     * @param kanaJudge The kana judge to search with
     * @return The list of contact
     */
    public List<ContactItem> getContactItems(HistoryType type, long lastCallTime, String keyword, String kanaJudge) {
        // A null type throws NullPointerException.
        Preconditions.checkNotNull(type);
        List<ContactItem> contactHistoryList = getContactItems(type, lastCallTime);
        // An empty history is returned before any name search runs.
        if (contactHistoryList.isEmpty()) {
            return contactHistoryList;
        }
        // With no keyword, the whole history list is returned unfiltered.
        if (StringUtil.isEmpty(keyword)) {
            return contactHistoryList;
        }
        // search contact info cache first
        List<ContactItem> nameSearchContactList = mContactHandler.getContactItemsFromName(keyword, kanaJudge, true, null);
        // if not found, then search contact provider
        if (nameSearchContactList.isEmpty()) {
            nameSearchContactList = mContactHandler.getContactItemsFromName(keyword, kanaJudge, false, null);
        }
        if (!nameSearchContactList.isEmpty()) {
            return getContactItemsContainsHistoryContactItem(contactHistoryList, nameSearchContactList);
        }
        // No contact matched the keyword in the cache or the provider, so an immutable empty list
        // is returned; callers cannot add to it.
        return Collections.emptyList();
    }

    private List<ContactItem> getContactItems(HistoryType type, long lastCallTime) {
        Preconditions.checkNotNull(type);
        List<ContactItem> callHistoryList;
        // The history query is capped at 100 entries.
        int callHistoryCount = 100;
        TimeUnit unit = TimeUnit.MILLISECONDS ;
        // Converts the millisecond span to whole seconds and negates it, so 90500 ms becomes -90
        // and the minimum date lands 90 seconds before now.
        int amount = - (int) unit.toSeconds(lastCallTime);

        Calendar cal = Calendar.getInstance(mLocale);
        cal.add(Calendar.SECOND, amount);
        ContactSearchCondition contactSearchCondition = new ContactSearchCondition.Builder()
                .appendCallHistoryCount(callHistoryCount)
                .appendCallHistoryMinDate(cal.getTimeInMillis())
                .build();
        switch (type) {
        case ALL:
            callHistoryList = mContactHandler.getAllCallContactItems(contactSearchCondition);
            break;
        case INCOMING:
            // NOTE: incoming call includes missed call
            callHistoryList = mContactHandler.getMissedAndIncomingCallContactItems(contactSearchCondition);
            break;
        case OUTGOING:
            callHistoryList = mContactHandler.getOutgoingCallContactItems(contactSearchCondition);
            break;
        case MISSED:
            callHistoryList = mContactHandler.getMissedCallContactItems(contactSearchCondition);
            break;
        default:
            callHistoryList = Collections.emptyList();
            break;
        }
        return callHistoryList;
    }

    /**
     * For each history contact, only its first phone number is compared with every number of every
     * name-search result, so each history contact needs at least one number or get(0) throws. On
     * the first match, a clone of the history item carrying the search result's score is kept, and
     * contacts with no match are dropped.
     */
    private List<ContactItem> getContactItemsContainsHistoryContactItem(List<ContactItem> contactHistoryList, List<ContactItem> nameSearchContactList) {
        List<ContactItem> contactHistoryListItem = new ArrayList<ContactItem>();
        for (ContactItem callHistoryContactItem : contactHistoryList) {
            List<PhoneNumberItem> callPhoneNumberItemList = callHistoryContactItem.getPhoneNumbers();
            boolean isMatch = false;
            PhoneNumberItem callPhoneNumberItem = callPhoneNumberItemList.get(0);
            for (ContactItem nameContactItem : nameSearchContactList) {
                List<PhoneNumberItem> namePhoneNumberItemList = nameContactItem.getPhoneNumbers();
                for (PhoneNumberItem nameContactItemPhoneNumber : namePhoneNumberItemList) {
                    if (callPhoneNumberItem.getNumber().equals(nameContactItemPhoneNumber.getNumber())) {
                        isMatch = true;
                        break;
                    }
                }
                if (isMatch) {
                    // NOTE: keep the call history item, take the score of the name search result.
                    ContactItem contactItem = callHistoryContactItem.clone();
                    contactItem.setScore(nameContactItem.getScore());
                    contactHistoryListItem.add(contactItem);
                    break;
                }
            }
        }

        return contactHistoryListItem;
    }

    /**
     * Get supported contact contacts
     *
     * @param input The input for the reverse invoker
     * @return The contact list
     */
    public List<ContactItem> getContactItems(MessageContactReverseInvokerInput input) {
        List<ContactItem> contactItems = new ArrayList<ContactItem>();
        Long contactId = input.getTargetContactId();

        final String keyword = input.getKeyword();
        final String kanaJudge = input.getPositionType();
        boolean canUseCache = input.shouldUseCache();
        List<Long> ignoreContactList = input.getIgnoreContactIdList();

        // Without a target contact ID, a name search runs, and the cache is tried only when the
        // input allows it.
        if (null == contactId) {
            if (canUseCache) {
                // search contact info cache first
                contactItems = mContactHandler.getContactItemsFromName(keyword, kanaJudge, true, ignoreContactList);
            }

            if (contactItems.isEmpty()) {
                contactItems = mContactHandler.getContactItemsFromName(keyword, kanaJudge, false, ignoreContactList);
            } else {
                // The flag is set only when the cache search returned results; a provider search
                // leaves it unchanged.
                mFlagCache = true;
            }
        } else {
            // A target contact ID is given: filter its phone numbers by label and ignored numbers
            List<ContactItem> contactItemList = mContactHandler.getContactItemsFromContactId(contactId, ignoreContactList);
            // Label filtering runs before ignored numbers are removed, so the ignore step sees
            // only numbers whose labels matched.
            List<ContactItem> resultContactItemList = getContactItemsFromPhoneTypeLabel(contactItemList, keyword);
            contactItems= getContactItemsFromNegativePhoneNumber(resultContactItemList, input.getIgnorePhoneNumberList());
        }
        return contactItems;
    }

    /**
     * Only contacts with more than one number have ignored numbers removed; a single-number
     * contact keeps its number. If every number is ignored, the first original number is put back,
     * so numbers A and B with A ignored give B, and A and B both ignored give A. Each contact must
     * have at least one number or get(0) throws.
     */
    private List<ContactItem> getContactItemsFromNegativePhoneNumber(List<ContactItem> contactItemList, List<String> phoneNumberList) {
        List<ContactItem> contactItems = new ArrayList<ContactItem>();
        for(ContactItem contactItem : contactItemList) {
            ContactItem newContactItem = contactItem.clone();
            // remove negative phone numbers
            List<PhoneNumberItem> validPhoneNumberItems = new ArrayList<>();
            List<PhoneNumberItem> phoneNumberItemList = contactItem.getPhoneNumbers();
            if (phoneNumberItemList.size() > 1) {
                for (PhoneNumberItem phoneNumberItem : phoneNumberItemList) {
                    boolean isIgnoreNumber = false;
                    for (String phoneNumber : phoneNumberList) {
                        // The scan does not stop at the first hit, but the outcome is the same.
                        if (phoneNumber.equals(phoneNumberItem.getNumber())) {
                            isIgnoreNumber = true;
                        }
                    }
                    if (!isIgnoreNumber) {
                        validPhoneNumberItems.add(phoneNumberItem);
                    }
                }
            }
            // if no phone number is left, keep the first phone number
            if (validPhoneNumberItems.isEmpty()){
                validPhoneNumberItems.add(phoneNumberItemList.get(0));
            }
            newContactItem.setPhoneNumbers(validPhoneNumberItems);
            contactItems.add(newContactItem);
        }
        return contactItems;
    }
    /**
     * Keeps the numbers whose label appears inside the keyword, with both lower-cased using
     * mLocale; the keyword "call mobile" keeps a number labelled "Mobile". Contacts left with no
     * number are dropped, and the kept ones are clones holding only the matching numbers.
     */
    private List<ContactItem> getContactItemsFromPhoneTypeLabel(List<ContactItem> contactItemList, String phoneTypeKeyword) {
        List<ContactItem> contactItems = new ArrayList<ContactItem>();
        for (ContactItem contactItem : contactItemList) {
            List<PhoneNumberItem> validPhoneItems = new ArrayList<>();
            List<PhoneNumberItem> phoneNumberItems = contactItem.getPhoneNumbers();
            for (PhoneNumberItem phoneNumberItem : phoneNumberItems) {
                if (phoneTypeKeyword.toLowerCase(mLocale).contains(phoneNumberItem.getLabel().toLowerCase(mLocale))) {
                    validPhoneItems.add(phoneNumberItem);
                }
            }
            if (!validPhoneItems.isEmpty()) {
                ContactItem newContactItem = contactItem.clone();
                newContactItem.setPhoneNumbers(validPhoneItems);
                contactItems.add(newContactItem);
            }
        }
        return contactItems;
    }

    /**
     * Tries three rankings in turn: counts built from the supplied call history, then the
     * handler's outgoing call counts, then contact scores. Each ranking fills
     * contactItemsResultList, which the caller provides.
     */
    public boolean getMostFrequentContactByOutgoingCall(List<ContactItem> contactItems, List<ContactItem> contactItemsResultList, List<PhoneCallHistoryItem> phoneCallHistoryItemList) {

        List<ContactItem> validContactItems = getValidContactItems(contactItems);
        if (validContactItems.isEmpty()) {
            return false;
        }
        if ((phoneCallHistoryItemList != null) && !phoneCallHistoryItemList.isEmpty()) {
            // This pass is skipped when the history list is null or empty.
            Map<String, Integer> callCountingMap = getUniquePhoneNumberCallCount(phoneCallHistoryItemList);
            // This first pass ranks the filtered validContactItems.
            if (getMostFrequentlyCallContact(callCountingMap, validContactItems, contactItemsResultList)) {
                return true;
            }
        }
        Map<String, Integer> callCountingMap = mContactHandler.getOutgoingCallCount();
        if (getMostFrequentlyCallContact(callCountingMap, validContactItems, contactItemsResultList)) {
            return true;
        }

        return getMostScoreContact(validContactItems, contactItemsResultList);
    }

    /**
     * The parameter is replaced by the filtered list, so contacts without a usable number never
     * reach the rankings.
     */
    public boolean getMostFrequentContactByOutgoingSmsHistory(List<ContactItem> validContactItems, List<ContactItem> contactItemsResultList) {
        validContactItems = getValidContactItems(validContactItems);
        if (validContactItems.isEmpty()) {
            return false;
        }
        // Despite the variable name, this map holds per-number sent-SMS counts rather than call
        // counts.
        Map<String, Integer> callCountingMap = mSmsHandler.getSendSmsHistoryMap();
        if (getMostFrequentlyCallContact(callCountingMap, validContactItems, contactItemsResultList)) {
            return true;
        }
        return getMostScoreContact(validContactItems, contactItemsResultList);
    }

    public List<ContactItem> getContactItemsFromPhoneNumber(String phoneNumber) {
        return mContactHandler.getContactItemsFromPhoneNumber(phoneNumber);
    }

    /**
     * Keeps clones of the contacts that have at least one non-empty number, each clone holding
     * only those numbers.
     */
    private List<ContactItem> getValidContactItems(List<ContactItem> contactItems) {
        List<ContactItem> validContactItems = new ArrayList<ContactItem>();
        for (ContactItem contactItem : contactItems) {
            List<PhoneNumberItem> validPhoneNumberItems = getValidPhoneNumberItems(contactItem.getPhoneNumbers());
            if (!validPhoneNumberItems.isEmpty()) {
                ContactItem clonedContactItem = contactItem.clone();
                clonedContactItem.setPhoneNumbers(validPhoneNumberItems);
                validContactItems.add(clonedContactItem);
            }
        }
        return validContactItems;
    }

    private List<PhoneNumberItem> getValidPhoneNumberItems(List<PhoneNumberItem> phoneNumbers) {
        List<PhoneNumberItem> validPhoneNumberItems = new ArrayList<PhoneNumberItem>();
        if (phoneNumbers.isEmpty()) {
            return validPhoneNumberItems;
        }
        for (PhoneNumberItem phoneNumber : phoneNumbers) {
            if (StringUtil.isNotEmpty(phoneNumber.getNumber())) {
                validPhoneNumberItems.add(phoneNumber.clone());
            }
        }
        return validPhoneNumberItems;
    }


    /**
     * userPhoneNumber is read either as a request for the latest message, when it contains
     * "latest" in any case, or as a name to search. A name search uses the provider only, and
     * returns at most one SMS: the first in smsItems order whose address equals a number of the
     * first contact that has any match. Matching SmsReadItem objects have their name fields set in
     * place.
     */
    public List<SmsReadItem> filterSmsReadItems(List<SmsReadItem> smsItems, String userPhoneNumber) {
        Preconditions.checkNotNull(smsItems);
        Preconditions.checkNotNull(userPhoneNumber);
        // An empty list or an empty query returns an immutable empty list.
        if (smsItems.isEmpty() || userPhoneNumber.isEmpty()) {
            return Collections.emptyList();
        }
        if (userPhoneNumber.toLowerCase().contains("latest")) {
            // Picks the greatest item by SmsReadItem's natural ordering; the list is known to be
            // non-empty here.
            SmsReadItem latestMsgItem = Collections.max(smsItems);
            List<ContactItem> contactItems = mContactHandler.getContactItemsFromPhoneNumber(latestMsgItem.getAddress());
            if (!contactItems.isEmpty()) {
                ContactItem contactItem = contactItems.get(0);
                latestMsgItem.setName(contactItem.getDispName());
                latestMsgItem.setFirstName(contactItem.getNamaeDisp());
                latestMsgItem.setLastName(contactItem.getSeiDisp());
            }
            return Collections.singletonList(latestMsgItem);
        }
        List<SmsReadItem> filterSmsReadItemList = new ArrayList<SmsReadItem>();
        // The name search passes an empty kana judge and skips the cache.
        List<ContactItem> contactItems = mContactHandler.getContactItemsFromName(userPhoneNumber, "", false, null);
        for (ContactItem contactItem : contactItems) {
            for (PhoneNumberItem phoneNumberItem : contactItem.getPhoneNumbers()) {
                final String tbdPhoneNumber = phoneNumberItem.getNumber();
                for (SmsReadItem smsReadItem : smsItems) {
                    if (smsReadItem.getAddress().equals(tbdPhoneNumber)) {
                        smsReadItem.setName(contactItem.getDispName());
                        smsReadItem.setFirstName(contactItem.getNamaeDisp());
                        smsReadItem.setLastName(contactItem.getSeiDisp());
                        filterSmsReadItemList.add(smsReadItem);
                        break;
                    }
                }
                // Stops after the first matching number, so at most one item is ever collected.
                if (!filterSmsReadItemList.isEmpty()) {
                    break;
                }
            }
            if (!filterSmsReadItemList.isEmpty()) {
                return filterSmsReadItemList;
            }
        }
        return filterSmsReadItemList;
    }

    /**
     * Walks the contacts in order, putting a contact at the front whenever its score beats every
     * score seen so far (starting from -1), and appending it otherwise. The head therefore holds
     * the highest score, the first one on ties, while the rest stay unsorted: scores 3, 5 and 4
     * give 5, 3, 4. It returns true only when the head has exactly one number.
     */
    private boolean getMostScoreContact(List<ContactItem> validContactItems, List<ContactItem> contactItemsResultList) {
        int validScore = -1;
        for (ContactItem contactItem : validContactItems) {
            int score = contactItem.getScore();
            if (score > validScore) {
                // contactItem item has greatest score always show first
                contactItemsResultList.add(0, contactItem);
                validScore = score;
            } else {
                contactItemsResultList.add(contactItem);
            }
        }
        return !contactItemsResultList.isEmpty() && 1 == contactItemsResultList.get(0).getPhoneNumbers().size();
    }

    /**
     * Counts how often each number occurs: A, B, A gives A=2 and B=1.
     */
    private Map<String, Integer> getUniquePhoneNumberCallCount(List<PhoneCallHistoryItem> phoneCallHistoryItems) {
        String phoneNumber;
        Map<String, Integer> uniquePhoneNumberCountMap = new HashMap<String, Integer>();
        for (PhoneCallHistoryItem item : phoneCallHistoryItems) {
            phoneNumber = item.getPhoneNumber();
            if (!uniquePhoneNumberCountMap.containsKey(phoneNumber)) {
                uniquePhoneNumberCountMap.put(phoneNumber, 1);
            } else {
                uniquePhoneNumberCountMap.put(phoneNumber, uniquePhoneNumberCountMap.get(phoneNumber) + 1);
            }
        }
        return uniquePhoneNumberCountMap;
    }

    /**
     * Scans every number of every contact for the strictly highest count, and ties keep the first
     * seen. All contacts are then added to the result list, the entry equal to the winning clone
     * is removed through ContactItem.equals, and the winner is inserted at index 0.
     */
    private boolean getMostFrequentlyCallContact(Map<String, Integer> callCountingMap, List<ContactItem> validContactItems, List<ContactItem> contactItemsResultList) {
        // the contact with the most frequently used phone number goes first, with only that number
        ContactItem mostFrequentlyCallContact = null;
        // Starting at 0 means a number needs a count of at least 1 to win, so numbers missing from
        // the map never do.
        int maxCount = 0;
        for (ContactItem contactItem : validContactItems) {
            List<PhoneNumberItem> phoneNumberItems = contactItem.getPhoneNumbers();
            for (PhoneNumberItem phoneNumberItem :  phoneNumberItems) {
                String phoneNumber = phoneNumberItem.getNumber();
                Integer currentCount = callCountingMap.get(phoneNumber);
                if (null != currentCount && currentCount > maxCount ) {
                    maxCount = currentCount;
                    mostFrequentlyCallContact = contactItem.clone();
                    // The winner keeps only the number that scored, in a fixed-size list from
                    // Arrays.asList.
                    mostFrequentlyCallContact.setPhoneNumbers(Arrays.asList(phoneNumberItem));
                }
            }
        }
        if (null == mostFrequentlyCallContact) {
            return false;
        }
        for (ContactItem contactItem : validContactItems) {
            contactItemsResultList.add(contactItem);
        }
        contactItemsResultList.remove(mostFrequentlyCallContact);
        contactItemsResultList.add(0, mostFrequentlyCallContact);
        return true;
    }
}
