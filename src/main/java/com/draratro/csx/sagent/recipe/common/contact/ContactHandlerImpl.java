/*
 * Answers contact queries for the device by reading the Android contacts provider and call log
 * through the context's ContentResolver, and returns ContactItem values. Name search splits the
 * name into keywords and takes candidates either from CachedContactItem or from a full scan of
 * Data rows (getItemAndPhoneHashMap) enriched with the newest outgoing calls. It then scores the
 * candidates through ContactItemSearch, trims the ranked list, optionally rechecks it against the
 * provider, refreshes the cache and narrows phone numbers by label. Phone-number and call-history
 * lookups resolve numbers through the PhoneLookup filter URI and rebuild each contact by id.
 * Returned lists are deduplicated through containContact, which compares name fields and ordered
 * phone lists.
 */
package com.draratro.csx.sagent.recipe.common.contact;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.draratro.csx.sagent.common.util.common.StringConverter;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.common.api.contact.OrganizationItem;
import com.draratro.csx.sagent.recipe.common.api.contact.PhoneNumberItem;
import com.draratro.csx.sagent.recipe.common.api.contact.RelationItem;
import com.draratro.csx.sagent.recipe.common.api.contact.StructuredPostalItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements ContactHandler over the platform providers; an instance keeps only the two
 * constructor arguments, while the name-search cache is reached through CachedContactItem.
 */
public class ContactHandlerImpl implements ContactHandler {
    private static final Logger mLogger = LoggerFactory.getLogger(ContactHandlerImpl.class.getSimpleName());

    /**
     * Value of nameOrder that switches getTargetItemFromName from examining only the first five
     * ranked items to walking the whole ranked list and then keeping a single contact chosen by
     * selectLastContactItem.
     */
    private static final String LAST_KEY_STR = "last";
    /**
     * Group title dropped by getGroupMembership; the match is exact and case-sensitive, so any
     * other spelling of this title is still recorded as a membership.
     */
    private static final String IGNORE_GROUPNAME = "My Contacts";

    private Context mContext;
    /**
     * Used to lowercase the search name in createKeywordArray and passed to every
     * ContactItemSearch built for scoring.
     */
    private Locale mLocale;

    /**
     * Both arguments are required: Preconditions.checkNotNull throws NullPointerException, and the
     * locale is checked before the context.
     */
    public ContactHandlerImpl(Context aContext, Locale aLocale) {
        mLocale = Preconditions.checkNotNull(aLocale);
        mContext = Preconditions.checkNotNull(aContext);
    }

    @Override
    public int getContactItemCount() {
        // Counts Data rows of the structured-name kind, not distinct CONTACT_ID values, so a
        // contact joined from several raw contacts that each carry a name row is counted once per
        // row; a null cursor yields 0.
        ContentResolver mContentResolver = mContext.getContentResolver();

        Cursor contactsCursor = mContentResolver.query(ContactsContract.Data.CONTENT_URI,
                new String[] { ContactsContract.Data.CONTACT_ID }, ContactsContract.Data.MIMETYPE + " = ?",
                new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, null);

        int count = 0;
        if (contactsCursor != null) {
            count = contactsCursor.getCount();
            contactsCursor.close();
        }
        return count;
    }

    /**
     * 自端末オーナの名前を取得します。
     * 端末のプロフィールに名前が登録されていない場合には空文字が返ります。
     * このメソッドは Android 4.0 (API Level: 14) 以上で呼び出された場合に有効な結果を返します。
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public String getOwnerName() {
        // Starts empty so a device without a profile row returns ""; with several profile rows the
        // loop keeps the display name of the last one, and a null DISPLAY_NAME column makes the
        // result null.
        String ownerName = "";
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ownerName = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
            cursor.close();
        }

        return ownerName;
    }

    /**
     * 氏名からアドレス帳情報を取得します。
     *
     * @param aName 氏名
     * @param nameOrder 姓名の取得順
     * @param isUseCache キャッシュからの取得にするかフラグ
     * @param aExcludeContactIds 対象外IDリスト
     */
    @Override
    public List<ContactItem> getContactItemsFromName(String aName, String nameOrder, boolean isUseCache,
            List<Long> aExcludeContactIds) {
        List<ContactItem> result = new ArrayList<ContactItem>();

        // Keywords are computed once and used twice: for scoring in getTargetItemFromName and
        // again for label-based phone narrowing in selectPhoneNumberbyKeyword.
        String[] names = createKeywordArray(aName);
        List<ContactItemInternal> dataList = null;

        // Cache path: the cached list is used only when CachedContactItem reports aName as a
        // stored key; for any other name the candidate list is emptied, so nothing scores, the
        // cache is left alone and an empty list is returned. The exclusion list is not applied on
        // this path.
        if(isUseCache){
            dataList = CachedContactItem.getContactItemList(mContext);
            if (CachedContactItem.hasKeyName(aName) == false) {
                dataList = new ArrayList<ContactItemInternal>();
            }
        } else {
            // Fresh path: reads every Data row, attaches the newest outgoing calls, and drops
            // contacts listed in aExcludeContactIds or having neither a phone number nor an email
            // address.
            dataList = getContactDataItemsWithPhoneNumberOREmail(aExcludeContactIds);
        }

        // Each candidate is wrapped with the locale so the match tests and score accumulation
        // below operate on the wrapper.
        List<ContactItemSearch> dataListForSearch = getContactDataItemsforSearch(dataList);

        List<ContactItemInternal> targetItemFromName = getTargetItemFromName(dataListForSearch, names, nameOrder);

        List<ContactItemInternal> targetItemFromName2 = new ArrayList<ContactItemInternal>();

        if (isUseCache) {

            // On the cache path only hits scoring at least 80 survive, e.g. scores 132, 90 and 55
            // leave 132 and 90; the removal happens in place on targetItemFromName.
            removeItem(targetItemFromName, 80);
            // validateItems reloads each distinct contact id from the provider. If the reloaded
            // count differs from the hit count, the whole cache is deleted and this search returns
            // nothing; this happens when a contact no longer has data rows or when one id appeared
            // twice among the hits. Example: three cached hits with one contact since deleted
            // gives 2 versus 3 and an empty result. Surviving items are the reloaded objects, not
            // the scored ones.
            targetItemFromName2 = validateItems(targetItemFromName);

            if (targetItemFromName2.size() != targetItemFromName.size()) {
                // Deleting the cache here makes the next cached search for any name start from an
                // empty candidate list until updateCache stores new hits.
                CachedContactItem.deleteCache(mContext);
                targetItemFromName2 = new ArrayList<ContactItemInternal>();
            }

        } else {
            // The fresh path keeps the scored ContactItemInternal objects unchanged.
            targetItemFromName2.addAll(targetItemFromName);
        }

        // Only a non-empty hit list refreshes the cache under aName; the cache is updated before
        // selectPhoneNumberbyKeyword narrows phone lists, and conversion to ContactItem comes
        // last.
        if (targetItemFromName2.size() != 0) {
            CachedContactItem.updateCache(mContext, targetItemFromName2, aName);
            selectPhoneNumberbyKeyword(targetItemFromName2, names);
            result = getContactItemFromInternal(targetItemFromName2);
        }

        // 重複削除
        List<ContactItem> deuplicatedItemList = new ArrayList<ContactItem>();
        // Keeps the first of any items that containContact treats as equal (matching display name,
        // same family-name presence, identical ordered phone lists), so ranking order is
        // preserved; the check is quadratic in the hit count.
        for (int i = 0; i < result.size(); i++) {
            ContactItem item = result.get(i);
            if (containContact(deuplicatedItemList, item) == false) {
                deuplicatedItemList.add(item);
            }
        }
        return deuplicatedItemList;
    }

    /**
     * Filters in place while keeping order: items with score >= aTargetScore stay, so with
     * threshold 80 the scores 130, 75 and 80 leave 130 and 80. An empty list stays empty.
     */
    private void removeItem(List<ContactItemInternal> items, int aTargetScore) {
        List<ContactItemInternal> resultList = new ArrayList<ContactItemInternal>();
        for (ContactItemInternal data : items) {
            if (data.getScore() >= aTargetScore) {
                resultList.add(data);
            }
        }
        items.clear();
        items.addAll(resultList);
    }

    /**
     * Rebuilds each hit from the provider by contact id and skips ids already seen, so the result
     * has at most one item per distinct id, in first-seen order. The returned objects are newly
     * read, and nothing here copies the input items' scores or call-out logs onto them.
     */
    private List<ContactItemInternal> validateItems(List<ContactItemInternal> items) {
        List<ContactItemInternal> resultList = new ArrayList<ContactItemInternal>();
        Set<Long> contactIds = new HashSet<Long>();
        for (ContactItemInternal data : items) {
            Long id = data.getContactId();
            if (contactIds.contains(id)) {
                // contact id duplicated
                continue;
            } else {
                // Passing null as the exclusion list means no id is filtered during the reload.
                resultList.addAll(getContactItemsInternalFromContactId(id, null));
                contactIds.add(id);
            }
        }
        return resultList;
    }

    /**
     * Reads all Data rows of one contact through getItemAndPhoneHashMap. Entries are keyed by
     * contact id, so the result holds at most one item. It is empty when the contact has no rows
     * or its id is in aExcludeContactIds; a null list excludes nothing. The phone-number map
     * filled as a side effect is discarded here.
     */
    public List<ContactItemInternal> getContactItemsInternalFromContactId(Long contactID,
            List<Long> aExcludeContactIds) {
        ContentResolver mContentResolver = mContext.getContentResolver();
        Map<String, ContactItemInternal> nameMap = new HashMap<String, ContactItemInternal>();

        Map<String, ContactItemInternal> phoneStringMap = new HashMap<String, ContactItemInternal>();

        getItemAndPhoneHashMap(mContentResolver, nameMap, phoneStringMap, ContactsContract.Data.CONTACT_ID + " = ?",
                new String[] { String.valueOf(contactID) });
        List<ContactItemInternal> result = new ArrayList<ContactItemInternal>();
        for (String key : nameMap.keySet()) {
            ContactItemInternal work = nameMap.get(key);

            if (aExcludeContactIds != null && aExcludeContactIds.contains(work.getContactId())) {
                continue;
            }
            result.add(work);
        }
        return result;
    }

    /**
     * 電話番号からアドレス帳情報を取得します。
     */
    @Override
    public List<ContactItem> getContactItemsFromPhoneNumber(String aPhoneNumber) {
        // Resolves the number through PhoneLookup into one PhoneNumberItem per matching contact
        // id. Each contact is then rebuilt and its phone list is replaced with just the matched
        // number. An empty number or no match yields an empty list.
        ContentResolver contentResolver = mContext.getContentResolver();
        Map<String, PhoneNumberItem> lookupsById = new HashMap<String, PhoneNumberItem>();
        getLookupFromPhoneNumber(contentResolver, aPhoneNumber, lookupsById);
        if (lookupsById.isEmpty()) {
            // 連絡先情報が登録されていないので空リストを返す。
            return new ArrayList<ContactItem>();
        }

        List<ContactItem> result = new ArrayList<ContactItem>();
        for (Map.Entry<String, PhoneNumberItem> entry : lookupsById.entrySet()) {
            // A contact that matched the lookup but no longer has Data rows yields an empty list
            // and is skipped.
            List<ContactItem> queryResult = getContactItemsFromContactId(Long.valueOf(entry.getKey()), null);
            if (queryResult.isEmpty()) {
                continue;
            }
            // getContactItemsFromContactId returns at most one item, so index 0 is that contact;
            // it is cloned before its phone list is replaced with the single matched entry.
            ContactItem contactItem = queryResult.get(0).clone();
            contactItem.setPhoneNumbers(Arrays.asList(entry.getValue()));
            result.add(contactItem);
        }
        return result;
    }

    @Override
    public List<ContactItem> getContactItemsFromContactId(Long contactID, List<Long> aExcludeContactIds) {

        List<ContactItemInternal> dataList = getContactItemsInternalFromContactId(contactID, aExcludeContactIds);

        List<ContactItem> resultList = getContactItemFromInternal(dataList);

        List<ContactItem> finalResultList = new ArrayList<ContactItem>();
        // dataList holds at most one element because it is keyed by contact id, so this loop runs
        // at most once; its bound uses dataList.size(), which equals resultList.size() because
        // conversion is one-to-one.
        for (int i = 0; i < dataList.size(); i++) {
            ContactItem item = resultList.get(i);
            if (containContact(finalResultList, item) == false) {
                finalResultList.add(item);
            }
        }

        return finalResultList;

    }

    /**
     * アドレスからアドレス帳情報を取得します。
     */
    @Override
    public List<ContactItem> getContactItemsFromEmailAddress(String aEmailAddress) {
        // Compares addresses with exact, case-sensitive equals against the single address
        // getContactsWithEmailAddress keeps per contact, and returns one item per matching name
        // row. Those items are built without passing a contact id.
        List<ContactItemInternal> contactsList = new ArrayList<ContactItemInternal>();
        for (ContactItemInternal data : getContactsWithEmailAddress()) {
            if (data.getMailAddress().equals(aEmailAddress)) {
                contactsList.add(data);
            }
        }
        return getContactItemFromInternal(contactsList);
    }

    /**
     * 発信した番号とその回数を取得します
     *
     * @return 発信した番号とその回数
     */
    @Override
    public Map<String, Integer> getOutgoingCallCount() {
        // Reads the 50 newest outgoing calls with no lower date bound (0 is the epoch). Each call
        // is tallied under the number stored in the contacts, or under the dialed number when
        // PhoneLookup finds no contact. Two dialed forms that resolve to the same stored number
        // are therefore counted under one key, and each call costs one provider query.
        List<CallLogItem> callLog = getCallLogItems(CallLog.Calls.TYPE + " = ?", new String[] { Integer
                .toString(CallLog.Calls.OUTGOING_TYPE) }, 50, 0);

        Map<String, Integer> result = new HashMap<String, Integer>();

        for (CallLogItem data : callLog) {
            String number = getPhoneNumberFromPhoneNumberLookup(data.getPhoneNumber());
            if (number.isEmpty()) {
                number = data.getPhoneNumber();
            }

            // The first sighting stores 1 and later ones increment, so three calls to one number
            // end at 3.
            if (result.containsKey(number) == false) {
                result.put(number, 1);
            } else {
                result.put(number, result.get(number) + 1);
            }

        }

        return result;
    }

    /**
     * 不在着信履歴から連絡先を読み取ります。
     * 着信と発信は表示されません。
     */
    @Override
    public List<ContactItem> getMissedCallContactItems(ContactSearchCondition aCondition) {
        // Missed rows only; the condition supplies the row cap and the oldest date to include, and
        // a null condition throws NullPointerException.
        Preconditions.checkNotNull(aCondition);
        return getContactItemsFromCallLog(CallLog.Calls.TYPE + " = ?",
                new String[] { Integer.toString(CallLog.Calls.MISSED_TYPE) },
                aCondition.getCallHistoryMaxCount(),
                aCondition.getCallHistoryMinDate());
    }

    /**
     * 着信履歴から連絡先を読み取ります。
     * 発信は表示されません。
     */
    @Override
    public List<ContactItem> getMissedAndIncomingCallContactItems(ContactSearchCondition aCondition) {
        Preconditions.checkNotNull(aCondition);
        // Missed and incoming rows are combined with OR in one query, so a single row cap covers
        // both kinds together.
        return getContactItemsFromCallLog(CallLog.Calls.TYPE + " = ? OR " + CallLog.Calls.TYPE + " = ?",
                new String[] { Integer.toString(CallLog.Calls.MISSED_TYPE),
                        Integer.toString(CallLog.Calls.INCOMING_TYPE) },
                aCondition.getCallHistoryMaxCount(),
                aCondition.getCallHistoryMinDate());
    }

    /**
     * 発信履歴から連絡先を読み取ります。
     * 着信・不在着信は表示されません。
     */
    @Override
    public List<ContactItem> getOutgoingCallContactItems(ContactSearchCondition aCondition) {
        Preconditions.checkNotNull(aCondition);
        // Outgoing rows only, so none of the returned items gets a missed-call time from
        // getContactItemsFromCallLog.
        return getContactItemsFromCallLog(
                CallLog.Calls.TYPE + " = ?",
                new String[] { Integer.toString(CallLog.Calls.OUTGOING_TYPE) },
                aCondition.getCallHistoryMaxCount(),
                aCondition.getCallHistoryMinDate());
    }

    /**
     * 着信・発信・不在着信の履歴から連絡先を読み取ります。
     */
    @Override
    public List<ContactItem> getAllCallContactItems(ContactSearchCondition aCondition) {
        Preconditions.checkNotNull(aCondition);
        // All three types share one row cap; only the incoming and missed entries among them get a
        // missed-call time.
        return getContactItemsFromCallLog(CallLog.Calls.TYPE + " = ? OR " + CallLog.Calls.TYPE + " = ? OR "
                + CallLog.Calls.TYPE + " = ?", new String[] { Integer.toString(CallLog.Calls.OUTGOING_TYPE),
                Integer.toString(CallLog.Calls.INCOMING_TYPE),
                Integer.toString(CallLog.Calls.MISSED_TYPE) }, aCondition.getCallHistoryMaxCount(),
                aCondition
                        .getCallHistoryMinDate());
    }

    /**
     * Produces one ContactItem per call-log row in the log's order, so a contact called several
     * times appears several times. Each non-withheld number costs one PhoneLookup query plus one
     * Data query per matching contact.
     */
    private List<ContactItem> getContactItemsFromCallLog(String aSelection, String[] aSelectionArgs,
            int aMaxRecords, long aDate) {
        List<CallLogItem> callLog = getCallLogItems(aSelection, aSelectionArgs, aMaxRecords, aDate);

        List<ContactItem> result = new ArrayList<ContactItem>();
        for (CallLogItem callLogItem : callLog) {
            ContactItem contactItem = null;

            final String phoneNumber = callLogItem.getPhoneNumber();
            // Numbers "-2" or empty become an empty contact whose single phone entry has an empty
            // number, so every call row still yields one item.
            if (isWithheldNumber(phoneNumber)) {
                contactItem = getContactItemFromInternal(new ContactItemInternal());

                PhoneNumberItem phoneItem = new PhoneNumberItem("");
                contactItem.setPhoneNumbers(Collections.singletonList(phoneItem));
            } else {
                // Every call builds fresh items through cloning or conversion, so setting the
                // missed-call time below never alters the item of another row.
                List<ContactItem> candidateContactList = getContactItemsFromPhoneNumber(phoneNumber);

                // The lookup map behind this list is a HashMap, so when several contacts share the
                // number, which one comes first is not defined.
                if (candidateContactList.isEmpty() == false) {
                    // 同じ電話番号の場合候補として1つしか取得していない
                    contactItem = candidateContactList.get(0);
                } else {
                    // phoneNumber が一致する contact_id がない場合
                    contactItem = getContactItemFromInternal(new ContactItemInternal());

                    // An unmatched number becomes an empty contact that carries the raw log number
                    // as its only phone entry.
                    PhoneNumberItem phoneItem = new PhoneNumberItem(phoneNumber);
                    contactItem.setPhoneNumbers(Collections.singletonList(phoneItem));
                }
            }

            CallLogItem.CallLogType type = callLogItem.getCallLogType();

            // Only missed and incoming rows record their date as the missed-call time; outgoing
            // rows leave it unset.
            if (type == CallLogItem.CallLogType.MISSED || type == CallLogItem.CallLogType.INCOMING) {
                contactItem.setMissedCallTime(callLogItem.getDate());
            }
            result.add(contactItem);
        }
        return result;
    }

    /**
     * Queries CallLog.Calls with the caller's type filter, newest first by the default sort order,
     * capped at aMaxRecords rows. From API level 30 (R) the cap goes in a "limit" query parameter;
     * earlier levels append " LIMIT n" to the sort order.
     */
    private List<CallLogItem> getCallLogItems(String aSelection, String[] aSelectionArgs, int aMaxRecords, long aDate) {
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            cursor = contentResolver.query(
                    CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(aMaxRecords)).build(),
                    new String[] { "number", CallLog.Calls.DATE, "type", CallLog.Calls.CACHED_NAME, "numbertype",
                            "numberlabel" },
                    aSelection, aSelectionArgs,
                    CallLog.Calls.DEFAULT_SORT_ORDER);
        } else {
            cursor = contentResolver.query(
                    CallLog.Calls.CONTENT_URI,
                    new String[] { "number", CallLog.Calls.DATE, "type", CallLog.Calls.CACHED_NAME, "numbertype",
                            "numberlabel" },
                    aSelection, aSelectionArgs,
                    CallLog.Calls.DEFAULT_SORT_ORDER + " LIMIT " + String.valueOf(aMaxRecords));
        }
        List<CallLogItem> result = new ArrayList<CallLogItem>();

        if (cursor != null) {
            // The date window runs from aDate to the moment this method starts. The provider
            // applies the row cap before this filter, so fewer than aMaxRecords rows can come
            // back. Example: a cap of 50 with aDate at yesterday, where 30 of the 50 newest rows
            // are older, returns 20.
            Calendar todayCalendar = Calendar.getInstance();
            Calendar targetCalendar = Calendar.getInstance();
            targetCalendar.setTime(new Date(aDate));

            Calendar tempCalendar = Calendar.getInstance();
            while (cursor.moveToNext()) {
                String callType = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
                Date date = new Date(cursor.getLong(cursor
                        .getColumnIndex(CallLog.Calls.DATE)));
                tempCalendar.setTime(date);
                // Rows dated after the start of this method, or before aDate, are skipped; with
                // aDate 0 only the upper bound matters.
                if (todayCalendar.compareTo(tempCalendar) < 0 || targetCalendar.compareTo(tempCalendar) > 0) {
                    continue;
                }
                String phoneNumber = cursor.getString(cursor
                        .getColumnIndex(CallLog.Calls.NUMBER));
                // Rows with a null number are dropped; empty numbers pass and are later treated as
                // withheld.
                if (phoneNumber == null) {
                    continue;
                }

                // The type column is parsed as an int. Every caller filters on the incoming,
                // outgoing or missed types, so convertCallLogType never reaches its throwing
                // default from these queries.
                CallLogItem history =
                        new CallLogItem(convertCallLogType(Integer.parseInt(callType)), phoneNumber, date.getTime());

                result.add(history);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Maps the platform type constant to CallLogItem's enum; any other value, such as a voicemail
     * or rejected entry, throws IllegalArgumentException.
     */
    private CallLogItem.CallLogType convertCallLogType(int nativeCallLogType) {
        CallLogItem.CallLogType callLogType;
        switch (nativeCallLogType) {
        case CallLog.Calls.INCOMING_TYPE:
            callLogType = CallLogItem.CallLogType.INCOMING;
            break;

        case CallLog.Calls.OUTGOING_TYPE:
            callLogType = CallLogItem.CallLogType.OUTGOING;
            break;

        case CallLog.Calls.MISSED_TYPE:
            callLogType = CallLogItem.CallLogType.MISSED;
            break;

        default:
            throw new IllegalArgumentException("call log type is invalid");
        }
        return callLogType;
    }

    /**
     * 非通知の番号（空または "-2"）かどうかを判定します。
     */
    private boolean isWithheldNumber(String aTelNo) {
        // -2 は非通知とみなす
        return "-2".equals(aTelNo) || StringUtil.isEmpty(aTelNo);
    }

    /**
     * Pairs the number and type with the label chosen by getPhoneLabel.
     */
    private PhoneNumberItem createPhoneNumberItem(String aNumber, int aType, String aLabel) {
        String label = getPhoneLabel(aType, aLabel);
        PhoneNumberItem phoneNumberItem = new PhoneNumberItem(aNumber, aType, label);
        return phoneNumberItem;
    }

    /**
     * Builds a map from group row id, as a string, to group title, so membership rows, which store
     * only the id, can be turned into titles.
     */
    private Map<String, String> getGroupIdMap(ContentResolver contentResolver) {
        Map<String, String> groupIdMap = new HashMap<String, String>();

        Cursor groups = contentResolver.query(
                ContactsContract.Groups.CONTENT_URI,
                new String[] { ContactsContract.Groups._ID, ContactsContract.Groups.TITLE }, null, null, null);

        if (groups != null) {
            final int groupIdRow = groups.getColumnIndex(ContactsContract.Groups._ID);
            final int groupTitleRow = groups.getColumnIndex(ContactsContract.Groups.TITLE);
            while (groups.moveToNext()) {
                String gid = groups.getString(groupIdRow);
                String gtitle = groups.getString(groupTitleRow);
                groupIdMap.put(gid, gtitle);
            }
            groups.close();
        }

        return groupIdMap;
    }

    /**
     * Copies one structured-name row into the item. With several name rows for one contact, such
     * as one per raw contact, each call overwrites the previous values, so the last row read wins.
     */
    private void getStructuredName(Cursor aCursor, ContactItemInternal data) {
        String sName = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.StructuredName.DISPLAY_NAME));
        // This raw display name survives only when makeDispName falls back to it, i.e. when the
        // given or family name is null; otherwise the value set a few lines below replaces it.
        data.setDispName(sName);

        String nDisp = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.StructuredName.GIVEN_NAME));
        data.setNamaeDisp(nDisp);

        String mDisp = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.StructuredName.MIDDLE_NAME));
        data.setMiddleName(mDisp);

        String sDisp = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.StructuredName.FAMILY_NAME));
        data.setSeiDisp(sDisp);

        String dispName = makeDispName(nDisp, sDisp, sName);
        data.setDispName(dispName);

        String nFurigana = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME));
        data.setNamaeFurigana(nFurigana);

        String sFurigana = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME));
        data.setSeiFurigana(sFurigana);

        String prefixName = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.StructuredName.PREFIX));
        data.setPrefixName(prefixName);

        String suffixName = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.StructuredName.SUFFIX));
        data.setSuffixName(suffixName);
    }

    /**
     * Adds the number with its resolved label and records the first item seen for each exact
     * number string. A later contact with the same string still gets the number in its own list
     * but is not reachable through aPhoneStringMap. Different formatting of one number gives
     * separate keys.
     */
    private void getPhone(Cursor aCursor, ContactItemInternal aData, Map<String, ContactItemInternal> aPhoneStringMap) {
        String phone = aCursor.getString(aCursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));
        int pType = aCursor.getInt(aCursor.getColumnIndex(CommonDataKinds.Phone.TYPE));
        String pLabel = aCursor.getString(aCursor.getColumnIndex(CommonDataKinds.Phone.LABEL));
        pLabel = getPhoneLabel(pType, pLabel);
        aData.addPhoneNumber(new PhoneNumberItem(phone, pType, pLabel));

        if (aPhoneStringMap.containsKey(phone) == false) {
            aPhoneStringMap.put(phone, aData);
        }

    }

    /**
     * TYPE_CUSTOM keeps the stored label, or uses the platform's default custom label when that is
     * empty. Every listed standard type ignores the stored label and uses the platform's localized
     * type name. Any other type gets "".
     */
    private String getPhoneLabel(int aType, String aLabel) {
        String label = aLabel;

        switch (aType) {
        case CommonDataKinds.Phone.TYPE_CUSTOM:
            if (StringUtil.isEmpty(label)) {
                // アドレス帳のカスタム欄に名前が登録されていない場合はカスタム種別の既定ラベルを使う。
                label = (String) CommonDataKinds.Phone.getTypeLabel(mContext.getResources(),
                        CommonDataKinds.Phone.TYPE_CUSTOM,
                        "");
            }
            break;

        case CommonDataKinds.Phone.TYPE_HOME:
        case CommonDataKinds.Phone.TYPE_MOBILE:
        case CommonDataKinds.Phone.TYPE_WORK:
        case CommonDataKinds.Phone.TYPE_FAX_WORK:
        case CommonDataKinds.Phone.TYPE_FAX_HOME:
        case CommonDataKinds.Phone.TYPE_PAGER:
        case CommonDataKinds.Phone.TYPE_OTHER:
        case CommonDataKinds.Phone.TYPE_CALLBACK:
        case CommonDataKinds.Phone.TYPE_CAR:
        case CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
        case CommonDataKinds.Phone.TYPE_ISDN:
        case CommonDataKinds.Phone.TYPE_MAIN:
        case CommonDataKinds.Phone.TYPE_OTHER_FAX:
        case CommonDataKinds.Phone.TYPE_RADIO:
        case CommonDataKinds.Phone.TYPE_TELEX:
        case CommonDataKinds.Phone.TYPE_TTY_TDD:
        case CommonDataKinds.Phone.TYPE_WORK_MOBILE:
        case CommonDataKinds.Phone.TYPE_WORK_PAGER:
        case CommonDataKinds.Phone.TYPE_ASSISTANT:
        case CommonDataKinds.Phone.TYPE_MMS:
            label = (String) CommonDataKinds.Phone.getTypeLabel(mContext.getResources(), aType, "");
            break;

        default:
            // 指定外のものは処理しない
            label = "";
            break;
        }

        return label;
    }

    /**
     * Turns the membership row's group id into a title via aGroupIdMap and records it unless it
     * equals the ignored default group title.
     */
    private void getGroupMembership(Cursor aCursor, ContactItemInternal aData, Map<String, String> aGroupIdMap) {
        String grupeId = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.GroupMembership.GROUP_ROW_ID));
        String title = aGroupIdMap.get(grupeId);
        if (IGNORE_GROUPNAME.equals(title) == false) {
            aData.addGroupMembership(title);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void getRelation(Cursor aCursor, ContactItemInternal aData) {
        // Custom relations keep the stored label verbatim; standard ones use the platform's type
        // label when the type lies between TYPE_ASSISTANT and TYPE_SPOUSE, and "" otherwise.
        String relationName = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.Relation.NAME));

        int rType = aCursor.getInt(aCursor
                .getColumnIndex(CommonDataKinds.Relation.TYPE));

        String rLabel = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.Relation.LABEL));
        if (rType == CommonDataKinds.Relation.TYPE_CUSTOM) {
            aData.addRelation(new RelationItem(relationName, rType, rLabel));
            return;
        }

        String relationLabel = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (CommonDataKinds.Relation.TYPE_ASSISTANT <= rType
                    && rType <= CommonDataKinds.Relation.TYPE_SPOUSE) {
                relationLabel = (String) CommonDataKinds.Relation.getTypeLabel(mContext.getResources(),
                        rType,
                        "");
            }
        }

        aData.addRelation(new RelationItem(relationName, rType, relationLabel));
    }

    /**
     * Copies the seven organization columns into one OrganizationItem; each organization row of
     * the contact adds another item.
     */
    private void getOrganization(Cursor aCursor, ContactItemInternal aData) {
        String company = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.Organization.COMPANY));

        String title = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.Organization.TITLE));

        String department = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.Organization.DEPARTMENT));

        String jobDescription = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.Organization.JOB_DESCRIPTION));

        String symbol = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.Organization.SYMBOL));
        String phoneticName = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.Organization.PHONETIC_NAME));
        String officeLocation = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.Organization.OFFICE_LOCATION));

        aData.addOrganization(new OrganizationItem(company, title, department, jobDescription, symbol,
                phoneticName, officeLocation));
    }

    /**
     * Only street, city, region and country are copied; other postal columns such as the postcode
     * are not read.
     */
    private void getStructuredPostal(Cursor aCursor, ContactItemInternal aData) {
        String street = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.StructuredPostal.STREET));

        String city = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.StructuredPostal.CITY));

        String region = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.StructuredPostal.REGION));

        String country = aCursor.getString(aCursor
                .getColumnIndex(CommonDataKinds.StructuredPostal.COUNTRY));

        aData.addStructuredPostal(new StructuredPostalItem(street, city, region, country));
    }

    /**
     * Central reader shared by the full scan and the per-id loads. It fills nameMap with one
     * ContactItemInternal per contact id, keyed by the id string, and fills phoneStringMap with
     * number-to-item links used later to attach outgoing calls. Both maps are filled in place; a
     * null cursor leaves them untouched.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void getItemAndPhoneHashMap(ContentResolver contentResolver,
            Map<String, ContactItemInternal> nameMap, Map<String, ContactItemInternal> phoneStringMap,
            String selection, String[] args) {

        // Group titles are loaded first, in a separate query, because membership rows carry only a
        // group id.
        Map<String, String> groupIdMap = getGroupIdMap(contentResolver);

        // With selection and args both null this reads every data row on the device; otherwise the
        // selection limits it to one contact.
        Cursor extraDatas = contentResolver.query(ContactsContract.Data.CONTENT_URI, new String[] {
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1,
                ContactsContract.Data.DATA2,
                ContactsContract.Data.DATA3,
                ContactsContract.Data.DATA4,
                ContactsContract.Data.DATA5,
                ContactsContract.Data.DATA6,
                ContactsContract.Data.DATA7,
                ContactsContract.Data.DATA8,
                ContactsContract.Data.DATA9,
                ContactsContract.Data.DATA10
        }, selection, args, null);

        if (extraDatas == null) {
            return;
        }

        // The projection lists only CONTACT_ID, MIMETYPE and the generic DATA1 to DATA10. The
        // kind-specific names read below, such as StructuredName.DISPLAY_NAME or
        // StructuredPostal.COUNTRY, are aliases of those DATA columns, so getColumnIndex finds
        // them. Removing a DATA column from the projection would make the matching getColumnIndex
        // return -1.
        while (extraDatas.moveToNext()) {
            final String mimeType = extraDatas.getString(extraDatas.getColumnIndex(ContactsContract.Data.MIMETYPE));
            ContactItemInternal data;

            Long contactId = Long.valueOf(extraDatas.getInt(extraDatas
                    .getColumnIndex(ContactsContract.Data.CONTACT_ID)));
            String contactIdString = String.valueOf(contactId);
            // The entry for the contact id is created before the mime type is checked, so a
            // contact whose rows are all of unhandled kinds still appears, with none of its fields
            // set.
            if (nameMap.containsKey(contactIdString)) {
                data = nameMap.get(contactIdString);
            } else {
                data = new ContactItemInternal();
                data.setContactId(contactId);
                nameMap.put(contactIdString, data);
            }

            // Rows without a mime type are skipped only after their contact entry exists.
            if (mimeType == null) {
                continue;
            } else if (mimeType.equals(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {

                // Each recognized kind appends to the shared item, so phone numbers, emails,
                // notes, relations and similar lists collect across all rows of this contact; only
                // the name fields are overwritten per row.
                getStructuredName(extraDatas, data);

            } else if (mimeType.equals(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                getPhone(extraDatas, data, phoneStringMap);

            } else if (mimeType.equals(CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)) {
                getGroupMembership(extraDatas, data, groupIdMap);
            } else if (mimeType.equals(CommonDataKinds.Relation.CONTENT_ITEM_TYPE)) {
                getRelation(extraDatas, data);
            } else if (mimeType.equals(CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                getOrganization(extraDatas, data);

            } else if (mimeType.equals(CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
                String nickName = extraDatas.getString(extraDatas
                        .getColumnIndex(CommonDataKinds.Nickname.NAME));

                // Each nickname row adds one entry, read from the Nickname.NAME column.
                data.addNickName(nickName);
            } else if (mimeType.equals(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                getStructuredPostal(extraDatas, data);
            } else if (mimeType.equals(CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
                String note = extraDatas.getString(extraDatas
                        .getColumnIndex(CommonDataKinds.Note.NOTE));

                data.addNote(note);
            } else if (mimeType.equals(CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                String mailAddress = extraDatas.getString(extraDatas
                        .getColumnIndex(CommonDataKinds.Email.DATA));
                // Each email row appends one address, so a contact may hold several, unlike the
                // single address kept by getContactsWithEmailAddress.
                data.addMailAddress(mailAddress);
            }
        }

        extraDatas.close();

    }

    /**
     * Converts each item in order, so the output lines up index by index with the input.
     */
    private List<ContactItem> getContactItemFromInternal(List<ContactItemInternal> dataList) {
        List<ContactItem> result = new ArrayList<ContactItem>();
        for (ContactItemInternal item : dataList) {
            result.add(getContactItemFromInternal(item));
        }
        return result;
    }

    /**
     * Builds the public item from the fields its constructor takes. Middle name, prefix, suffix,
     * group memberships, organizations, postal addresses and notes collected on the internal item
     * are not passed on.
     */
    private ContactItem getContactItemFromInternal(ContactItemInternal dataItem) {
        ContactItem resultItem = new ContactItem(dataItem.getContactId(), dataItem.getDispName(),
                dataItem.getSeiDisp(), dataItem.getNamaeDisp(),
                dataItem.getSeiFurigana(), dataItem.getNamaeFurigana(),
                dataItem.getMailAddressList(), dataItem.getPhoneNumbers(), dataItem.getRelation(),
                dataItem.getNickNames(), dataItem.getScore());

        return resultItem;
    }

    /**
     * Returns true as soon as one listed item matches on both equalNameInfo and equalPhoneInfo; an
     * empty list gives false.
     */
    private boolean containContact(List<ContactItem> aContactItems, ContactItem aTargetContacts) {
        for (ContactItem data : aContactItems) {
            // TODO: 判定内容が正しいか後ほど再チェックすること
            boolean sameName = equalNameInfo(data, aTargetContacts);
            boolean samePhone = equalPhoneInfo(data.getPhoneNumbers(), aTargetContacts.getPhoneNumbers());

            if (sameName && samePhone) {
                return true;
            }
        }

        return false;
    }

    /**
     * Display names must be equal only when both are non-null; family names are compared by
     * presence alone, not by value. Example: "Ann Lee" with family "Lee" and "Ann Lee" with family
     * "Li" count as equal, while a null family name on only one side does not.
     */
    private boolean equalNameInfo(ContactItem aContact1, ContactItem aContact2) {
        if (aContact1.getDispName() != null
                && aContact2.getDispName() != null) {
            if (!aContact1.getDispName().equals(aContact2.getDispName())) {
                return false;
            }
        }

        if (aContact1.getSeiDisp() != null && aContact2.getSeiDisp() == null) {
            return false;
        }
        if (aContact1.getSeiDisp() == null && aContact2.getSeiDisp() != null) {
            return false;
        }

        return true;
    }

    /**
     * Equal when the types match, the labels are both null or equal strings, and the numbers are
     * equal; a null number on either side skips the number test. Example: two mobile entries
     * labelled "Mobile", one with a null number and one with "123", are equal.
     */
    private boolean equalPhoneNumberItem(PhoneNumberItem aItem1, PhoneNumberItem aItem2) {
        String label1 = aItem1.getLabel();
        String label2 = aItem2.getLabel();
        String phone1 = aItem1.getNumber();
        String phone2 = aItem2.getNumber();

        boolean typeFlag = aItem1.getType() == aItem2.getType();

        boolean labelFlag = true;
        if (label1 != null) {
            if (label2 != null) {
                labelFlag = label1.equals(label2);
            } else {
                return false;
            }
        } else {
            if (label2 != null) {
                return false;
            } else {
                labelFlag = true;
            }
        }

        boolean phoneFlag = true;
        // TODO: phone が null の場合後にチェックしたい
        if (phone1 != null && phone2 != null) {
            phoneFlag = phone1.equals(phone2);
        }

        return typeFlag && labelFlag && phoneFlag;
    }

    /**
     * The lists must have the same size and match element by element in order, so the same numbers
     * listed in a different order are unequal; two empty lists are equal.
     */
    private boolean equalPhoneInfo(List<PhoneNumberItem> list1, List<PhoneNumberItem> list2) {
        if (list1.size() != list2.size()) {
            return false;
        }

        boolean result = true;
        for (int i = 0; i < list1.size(); i++) {
            result = equalPhoneNumberItem(list1.get(i), list2.get(i));
            if (result == false) {
                break;
            }
        }
        return result;
    }

    /**
     * Wraps each candidate with the locale for scoring; a new wrapper list is built for every
     * search.
     */
    private List<ContactItemSearch> getContactDataItemsforSearch(List<ContactItemInternal> dataItems) {
        List<ContactItemSearch> result = new ArrayList<ContactItemSearch>();
        for (ContactItemInternal item : dataItems) {
            result.add(new ContactItemSearch(item, mLocale));
        }

        return result;
    }

    /**
     * Scores every candidate against every keyword, ranks the candidates and cuts the list;
     * nameOrder "last" changes both the cut and the final reduction to one item.
     */
    private List<ContactItemInternal> getTargetItemFromName(List<ContactItemSearch> aDataList, String[] aNames,
            String nameOrder) {

        boolean adjustHitCount = false;
        if (nameOrder != null && LAST_KEY_STR.equals(nameOrder)) {
            adjustHitCount = true;
        }

        List<ContactItemInternal> result = new ArrayList<>();

        for (String name : aNames) {

            String converted = StringConverter.latin2ascii(name);

            // Per keyword a candidate gains at most one name-match tier, tested from strongest to
            // weakest: equal match 130 (50 when the keyword has at most two characters), exact
            // similar 100, similar 90, reverse contain 55, starts-with 30, contains 20, and
            // similar sound on the latin2ascii form 10. Scores add up across keywords, so two
            // keywords that each match equally give 260 before bonuses.
            for (ContactItemSearch data : aDataList) {
                if (data.isNameEqualMatch(name)) {
                    if (name.length() <= 2)
                        data.plusScore(50);
                    else
                        data.plusScore(130);
                } else if (data.isNameSimilarMatchExact(name)) {
                    data.plusScore(100);
                } else if (data.isNameSimilarMatch(name)) {
                    data.plusScore(90);
                } else if (data.isNameRevContainMatch(name)) {
                    data.plusScore(55);
                } else if (data.isNameStartWithMatch(name)) {
                    data.plusScore(30);
                } else if (data.isNameContainMatch(name)) {
                    data.plusScore(20);
                } else if (data.isNameSimilarSoundMatch(converted)) {
                    data.plusScore(10);
                }

                // An attribute starts-with match adds 50 on top of whichever name tier was hit, or
                // on its own when none was.
                if (data.isAttrStartWithMatch(name)) {
                    data.plusScore(50);
                }

                // While a candidate's score is positive it gains the outgoing-call bonus once per
                // keyword processed, including keywords it did not match. Example: an equal match
                // on a three-character keyword plus six recorded calls gives 130 + 2 = 132.
                if (data.getScore() > 0) {
                    data.plusScore(getScoreByCallOutLog(data.getContactItem().getCallOutLog()));
                }
            }
        }

        // The cut-off loop below walks the list in whatever order DataComparator gives.
        Collections.sort(aDataList, new DataComparator());

        int prevScore = 0;
        int loopFirstCounter = 0;
        for (ContactItemSearch item : aDataList) {
            loopFirstCounter++;
            int score = item.getScore();

            // Stops at the first large drop: once the previous score is at least 10, a fall of 70
            // or more ends the walk. Example: 132 followed by 55 differs by 77, so only the 132
            // item is kept.
            if (prevScore >= 10 && (prevScore - score) >= 70)
                break;

            // Items under 10 are not returned, but they do not stop the walk and still become
            // prevScore.
            if (item.getScore() >= 10)
                result.add(item.getContactItem());

            // Without the "last" order at most the first five ranked items are examined; with it
            // the whole list is walked, subject to the drop rule.
            if (adjustHitCount == false && loopFirstCounter >= 5) {
                break;
            }

            prevScore = item.getScore();
        }

        // The reduction leaves at most one item, however many passed the cut.
        if (adjustHitCount) {
            // 鈴木ノアハ のような形式の場合マッチする結果が2つ以上返される
            // 鈴木ノが一つ、アハが一つ
            result = selectLastContactItem(result);
        }

        return result;
    }

    /**
     * Builds search keywords: the name is lowercased with the locale, passed through
     * StringConverter.hirakana2Katakana and split on half-width spaces. When the first
     * space-separated token contains "ノ", the whole string is also split on "ノ" and those pieces
     * are placed ahead of the space tokens. Example: a converted string "スズキノアハ" gives "スズキ", "アハ"
     * and "スズキノアハ".
     */
    private String[] createKeywordArray(String kana) {

        String[] ret;

        String katakana = StringConverter.hirakana2Katakana(kana.toLowerCase(mLocale));
        String[] names = katakana.split(" "); // 半角スペース区切りで分割
        List<String> assumedName = new ArrayList<String>();

        if (names.length > 0 && names[0].contains("ノ"))
            assumedName.addAll(Arrays.asList(katakana.split("ノ"))); // 「のあ」という形での対応

        if (assumedName.size() > 0) {
            assumedName.addAll(Arrays.asList(names));

            // Copies the combined list into the array in list order, with the "ノ" pieces first.
            ret = new String[assumedName.size()];
            int count = 0;
            for (String name : assumedName) {
                ret[count] = name;
                count++;
            }
        } else {
            ret = names;
        }

        return ret;

    }

    /**
     * The bonus depends on the number of recorded outgoing calls: 0 gives 0, 1 to 4 gives 1, 5 to
     * 9 gives 2, and 10 or more gives 3. On the fresh path those calls come from the 100 newest
     * outgoing log rows read in getContactDataItems.
     */
    private int getScoreByCallOutLog(List<Date> aCallOutLog) {
        int result = 0;
        int count = aCallOutLog.size();

        if (count > 0) {
            if (count < 5) {
                result = 1;
            } else if (count < 10) {
                result = 2;
            } else {
                result = 3;
            }
        }

        return result;
    }

    /**
     * Picks the item whose call-out log entry at index 0 is latest, comparing only that entry for
     * each item; on a tie the earlier item stays. If no item has any call-out entry the first item
     * is returned, and an empty input gives an empty list.
     */
    private List<ContactItemInternal> selectLastContactItem(List<ContactItemInternal> aContactItemList) {
        List<ContactItemInternal> result = new ArrayList<ContactItemInternal>();
        ContactItemInternal lastUsedContactItem = null;

        for (ContactItemInternal contactItem : aContactItemList) {

            if (lastUsedContactItem == null) {
                if (contactItem.getCallOutLog().size() > 0) {
                    lastUsedContactItem = contactItem;
                }
            } else {
                if (contactItem.getCallOutLog().size() > 0
                        && contactItem.getCallOutLog().get(0).compareTo(lastUsedContactItem.getCallOutLog().get(0)) > 0) {
                    lastUsedContactItem = contactItem;
                }
            }
        }

        if (lastUsedContactItem != null) {
            result.add(lastUsedContactItem);
        } else {
            Iterator<ContactItemInternal> itr = aContactItemList.iterator();
            if (itr.hasNext()) {
                result.add(itr.next());
            }
        }

        return result;
    }

    /**
     * For contacts with more than one number, keeps only the numbers whose label equals a keyword,
     * ignoring case; if no label matches, all numbers stay and single-number contacts are
     * untouched. Example: keywords "suzuki" and "mobile" against labels "Mobile" and "Home" leave
     * only the mobile number. A number whose label equals two keywords is kept twice.
     */
    private void selectPhoneNumberbyKeyword(List<ContactItemInternal> aContactItemList, String[] names) {
        for (ContactItemInternal contactItem : aContactItemList) {
            if (contactItem.getPhoneNumbers().size() > 1) {
                // Matches are gathered on a scratch item, so the contact's list is cleared only
                // when at least one label matched.
                ContactItemInternal cloneContactItem = new ContactItemInternal();
                for (String name : names) {
                    if (contactItem.getPhoneNumbers().size() > 1) {
                        for (PhoneNumberItem phoneNumberItem : contactItem.getPhoneNumbers()) {
                            String label = phoneNumberItem.getLabel();
                            if (StringUtil.isNotEmpty(label) && label.equalsIgnoreCase(name)) {
                                cloneContactItem.addPhoneNumber(phoneNumberItem.clone());
                            }
                        }
                    }
                }
                if (cloneContactItem.getPhoneNumbers().size() > 0) {
                    contactItem.clearPhoneNumbers();
                    for (PhoneNumberItem phoneNumberItem : cloneContactItem.getPhoneNumbers()) {
                        contactItem.addPhoneNumber(phoneNumberItem);
                    }

                }
            }

        }
    }

    /**
     * Joins email rows with name rows by contact id. The first query maps each contact id to one
     * email address, with the last row read for a contact replacing earlier ones. The second query
     * emits one item per name row whose contact has an address, so a contact with several name
     * rows yields several items.
     */
    private List<ContactItemInternal> getContactsWithEmailAddress() {
        List<ContactItemInternal> dataList = new ArrayList<ContactItemInternal>();

        ContentResolver contentResolver = mContext.getContentResolver();
        // Data テーブルから メールアドレス（Email）の情報のデータのすべてを取得する
        Cursor mailCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.MIMETYPE + " = ?",
                new String[] { CommonDataKinds.Email.CONTENT_ITEM_TYPE }, null);

        Map<String, String> contactIdMap = new HashMap<String, String>();

        if (mailCursor != null) {
            // メールアドレス（Email）の情報のデータ１つ１つ繰り返す
            while (mailCursor.moveToNext()) {
                String contactId = mailCursor.getString(mailCursor
                        .getColumnIndex(ContactsContract.Data.CONTACT_ID));
                String mailAddress = mailCursor.getString(mailCursor
                        .getColumnIndex(CommonDataKinds.Email.DATA));

                contactIdMap.put(contactId, mailAddress);
            }
            mailCursor.close();
        }

        // Data テーブルから 名前のデータのすべてを取得する
        // 取得した CONTACTID をメールデータから取得したデータにぶつけて、検索対象のみ渡してあげる
        Cursor nameCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.MIMETYPE + " = ?",
                new String[] { CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, null);

        if (nameCursor != null) {
            while (nameCursor.moveToNext()) {
                String contactId = nameCursor.getString(nameCursor
                        .getColumnIndex(ContactsContract.Data.CONTACT_ID));
                if (contactIdMap.containsKey(contactId)) {
                    // The display name here comes from the Data view's DISPLAY_NAME column, which
                    // belongs to the contact, not from StructuredName.DISPLAY_NAME; makeDispName
                    // then rebuilds it from the given and family names when both exist.
                    String sName = nameCursor.getString(nameCursor
                            .getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    String sDisp = nameCursor.getString(nameCursor
                            .getColumnIndex(CommonDataKinds.StructuredName.FAMILY_NAME));

                    String nDisp = nameCursor.getString(nameCursor
                            .getColumnIndex(CommonDataKinds.StructuredName.GIVEN_NAME));

                    String dispName = makeDispName(nDisp, sDisp, sName);

                    String sFurigana = nameCursor.getString(nameCursor
                            .getColumnIndex(CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME));

                    String nFurigana = nameCursor.getString(nameCursor
                            .getColumnIndex(CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME));

                    String mailAddress = contactIdMap.get(contactId);

                    // The item is built only with name fields and the one address; phone numbers
                    // and other kinds are not read on this path.
                    ContactItemInternal data = new ContactItemInternal(dispName, sDisp, nDisp, sFurigana, nFurigana,
                            mailAddress);

                    dataList.add(data);
                }
            }

            nameCursor.close();
        }

        return dataList;

    }

    private List<ContactItemInternal> getContactDataItemsWithPhoneNumberOREmail(List<Long> aExcludeContactIds) {
        List<ContactItemInternal> result = new ArrayList<ContactItemInternal>();

        List<ContactItemInternal> resultItems = getContactDataItems(aExcludeContactIds);

        for (ContactItemInternal item : resultItems) {
            // An item is kept when it has at least one phone number or a non-empty email list; a
            // null email list counts as none.
            if (item.countPhoneNumbers() > 0
                    || item.getMailAddressList() != null && item.getMailAddressList().size() > 0) {
                result.add(item);
            }
        }

        return result;

    }

    /**
     * 端末に登録されている連絡先アカウント情報を取得します。
     *
     * @param aExcludeContactIds
     *            除外対象であるcontactIDが格納されているリスト
     * @return 端末に登録されている連絡先のリスト
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private List<ContactItemInternal> getContactDataItems(List<Long> aExcludeContactIds) {

        // Full scan of every Data row on the device, followed by outgoing-call linking. Each of
        // the 100 newest outgoing numbers is resolved through PhoneLookup to its stored form. When
        // that exact string is a key of phoneStringMap, the call date is added to that contact's
        // call-out log. Up to 100 lookup queries run per scan.
        ContentResolver mContentResolver = mContext.getContentResolver();
        Map<String, ContactItemInternal> data = new HashMap<String, ContactItemInternal>();
        Map<String, ContactItemInternal> phoneStringMap = new HashMap<String, ContactItemInternal>();
        getItemAndPhoneHashMap(mContentResolver, data, phoneStringMap, null, null);

        List<CallLogItem> callLog = getCallLogItems(CallLog.Calls.TYPE + " = ?",
                new String[] { Integer.toString(CallLog.Calls.OUTGOING_TYPE) }, 100, 0);

        for (CallLogItem callLogItem : callLog) {
            String number = getPhoneNumberFromPhoneNumberLookup(callLogItem.getPhoneNumber());

            // Numbers that no contact matches resolve to "" and are skipped.
            if (StringUtil.isNotEmpty(number)) {
                Long date = callLogItem.getDate();

                if (phoneStringMap.containsKey(number)) {
                    ContactItemInternal contactItemInternal = phoneStringMap.get(number);
                    contactItemInternal.addCallOutLog(new Date(date));
                }
            }
        }

        List<ContactItemInternal> result = new ArrayList<ContactItemInternal>();
        // Exclusion is applied after the scan, and null excludes nothing; the output order follows
        // HashMap iteration, not provider order.
        for (String key : data.keySet()) {
            ContactItemInternal item = data.get(key);

            if (aExcludeContactIds != null && aExcludeContactIds.contains(item.getContactId())) {
                continue;
            }
            result.add(item);
        }
        return result;
    }

    /*
     * 電話番号から連絡先を検索し、IDごとに PhoneNumberItem を put します。
     */
    private void getLookupFromPhoneNumber(ContentResolver contentResolver, String aPhoneNumber,
            Map<String, PhoneNumberItem> lookupsById) {
        // Empty input leaves the map unchanged, which callers read as no match.
        if (StringUtil.isEmpty(aPhoneNumber)) {
            return;
        }

        Cursor cursor = contentResolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(aPhoneNumber)), new String[] { ContactsContract.PhoneLookup.LOOKUP_KEY,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.TYPE,
                ContactsContract.PhoneLookup.LABEL,
                ContactsContract.PhoneLookup._ID }, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // PhoneLookup's _ID is the contact id, so the map is keyed by contact id; if one
                // contact matches through several rows, the last row's number replaces earlier
                // ones.
                String contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER));
                int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE));
                String label = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LABEL));

                PhoneNumberItem phoneNumberItem = createPhoneNumberItem(phoneNumber, type, label);
                lookupsById.put(contactID, phoneNumberItem);
            }
            cursor.close();
        }
    }

    /**
     * 電話番号から一番目にマッチした PhoneNumber を取得します。
     *
     * @param aPhoneNumber
     * @return PhoneNumber
     */
    private String getPhoneNumberFromPhoneNumberLookup(String aPhoneNumber) {
        // Returns the stored number of one matching contact, or "" when none matches; with several
        // matches the pick depends on HashMap iteration order.
        ContentResolver contentResolver = mContext.getContentResolver();
        Map<String, PhoneNumberItem> lookupsById = new HashMap<String, PhoneNumberItem>();
        getLookupFromPhoneNumber(contentResolver, aPhoneNumber, lookupsById);
        if (lookupsById.isEmpty()) {
            return "";
        }

        String number = "";
        for (Map.Entry<String, PhoneNumberItem> entry : lookupsById.entrySet()) {
            number = entry.getValue().getNumber();
            break;
        }

        return number;
    }

    /**
     * Joins the given name nm and the family name sn, returning the provider's display name when
     * either is null. Names with no character accepted by hasZenkaku become "given family", e.g.
     * "Taro" and "Yamada" give "Taro Yamada". Otherwise family and given names are concatenated
     * without a space, e.g. "山田" and "太郎" give "山田太郎". When both parts contain Cyrillic they are
     * joined with a space instead, so "Петров" and "Иван" give "Петров Иван".
     */
    private String makeDispName(String nm, String sn, String dispName) {
        if (nm == null || sn == null)
            return dispName;

        String name = sn + nm;

        if (hasZenkaku(nm) || hasZenkaku(sn)) {
            if (hasCyrillic(nm) && hasCyrillic(sn))
                name = sn + ' ' + nm;

        } else {
            name = nm + ' ' + sn;
        }

        return name;
    }

    /**
     * True when some character lies above '~' and outside these exceptions: U+00A5, U+203E, U+00BF
     * to U+00FF and U+FF61 to U+FF9F. Accented Latin letters such as "é" therefore do not count,
     * while CJK characters and Cyrillic do. An empty string gives false.
     */
    private boolean hasZenkaku(String name) {
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c > '~' && c != '\u00a5' && c != '\u203e'
                    && ('\u00bf' > c || c > '\u00ff')
                    && ('\uff61' > c || c > '\uff9f'))
                return true;
        }

        return false;
    }

    /**
     * True when any character lies in U+0400 to U+04FF or U+0500 to U+052F; an empty string gives
     * false.
     */
    private boolean hasCyrillic(String name) {
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (('\u0400' <= c && c <= '\u04ff') || ('\u0500' <= c && c <= '\u052f'))
                return true;
        }

        return false;
    }

    /**
     * Reads the ids of starred contacts and loads each one with its own Data query, appending the
     * items in cursor order; a null cursor gives an empty list.
     */
    @Override
    public List<ContactItem> getContactsWithStarred() {
        List<ContactItem> result = Lists.newArrayList();
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts._ID },
                ContactsContract.Contacts.STARRED + "=1",
                null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.addAll(getContactItemsFromContactId(
                        cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)), null));
            }
            cursor.close();
        }
        return result;
    }
}
