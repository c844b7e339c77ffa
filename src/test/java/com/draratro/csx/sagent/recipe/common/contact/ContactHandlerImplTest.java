/*
 * Tests ContactHandlerImpl and CachedContactItem against contact and call-log rows that setUp
 * inserts with PhoneData helpers after ContactsProviderStandIn.install(). Contact 1 is starred,
 * with a mobile number and an email address. Contact 2 is not starred and has a home number. The
 * call log holds an outgoing call to contact 1, a missed call from contact 2, an incoming call
 * with number "-2", and a missed call dated an hour ahead. The tests cover lookups by number, name
 * and email, call-log queries, the starred and owner queries, the name cache file and how it is
 * dropped, name splitting for sound matching, and the initial cache.
 */
package com.draratro.csx.sagent.recipe.common.contact;

import static com.draratro.csx.sagent.PhoneData.call;
import static com.draratro.csx.sagent.PhoneData.contact;
import static com.draratro.csx.sagent.PhoneData.data;
import static com.draratro.csx.sagent.PhoneData.name;
import static com.draratro.csx.sagent.PhoneData.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import device.provider.ContactsProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Contacts and call log read through the providers (the device's stand-in holds the rows).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactHandlerImplTest {

    /**
     * One hour in milliseconds, used to space the call times.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private Context mContext;
    private ContentResolver mResolver;
    private ContactHandlerImpl mHandler;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        // Installed before any rows are written. deleteCache keeps a cache file from an earlier
        // test from answering cache-only searches.
        ContactsProviderStandIn.install();
        CachedContactItem.deleteCache(mContext);
        mHandler = new ContactHandlerImpl(mContext, Locale.US);

        contact(mContext, 1, "Taro Yamada", true);
        name(mContext, 1, "Taro Yamada", "Taro", "Yamada");
        phone(mContext, 1, "090-1234-5678", CommonDataKinds.Phone.TYPE_MOBILE);
        data(mContext, 1, CommonDataKinds.Email.CONTENT_ITEM_TYPE, "taro@example.com");
        contact(mContext, 2, "Hanako Suzuki", false);
        name(mContext, 2, "Hanako Suzuki", "Hanako", "Suzuki");
        phone(mContext, 2, "03-1111-2222", CommonDataKinds.Phone.TYPE_HOME);

        long now = System.currentTimeMillis();
        // The call log holds numbers without hyphens while the contacts store them with hyphens,
        // so lookups must match across the two forms.
        call(mContext, "09012345678", now - HOUR, CallLog.Calls.OUTGOING_TYPE);
        call(mContext, "0311112222", now - 2 * HOUR, CallLog.Calls.MISSED_TYPE);
        // This call's number reads back as an empty string in getAllCallContactItems.
        call(mContext, "-2", now - 3 * HOUR, CallLog.Calls.INCOMING_TYPE);
        // Dated in the future, so the missed-call list leaves it out.
        call(mContext, "0311112222", now + HOUR, CallLog.Calls.MISSED_TYPE);
    }

    @Test
    public void findsContactsByNumberNameAndMail() {
        // A number without hyphens finds the contact, and the contact's own hyphenated form is
        // returned.
        List<ContactItem> byNumber = mHandler.getContactItemsFromPhoneNumber("09012345678");
        assertEquals(1, byNumber.size());
        assertEquals("Taro Yamada", byNumber.get(0).getDispName());
        assertEquals("090-1234-5678", byNumber.get(0).getPhoneNumbers().get(0).getNumber());
        assertTrue(mHandler.getContactItemsFromPhoneNumber("0120000000").isEmpty());

        // With the third argument false, the search goes to the provider, and the lowercase query
        // still finds contact 2.
        List<ContactItem> byName = mHandler.getContactItemsFromName("hanako", null, false, null);
        assertEquals(1, byName.size());
        assertEquals(2, byName.get(0).getContactId());
        // The last argument lists contact ids to leave out of the results.
        for (ContactItem item : mHandler.getContactItemsFromName("hanako", null, false, Collections.singletonList(2L))) {
            assertTrue("excluded contact", item.getContactId() != 2);
        }

        List<ContactItem> byMail = mHandler.getContactItemsFromEmailAddress("taro@example.com");
        assertEquals(1, byMail.size());
        assertEquals("Taro Yamada", byMail.get(0).getDispName());
        assertEquals(2, mHandler.getContactItemCount());
    }

    @Test
    public void readsCallLogStarredAndOwner() {
        List<ContactItem> missed = mHandler.getMissedCallContactItems(new ContactSearchCondition());
        // Two missed calls exist, but only the past one from contact 2 is returned.
        assertEquals("future calls are left out", 1, missed.size());
        assertEquals("Hanako Suzuki", missed.get(0).getDispName());
        assertTrue(missed.get(0).getMissedCallTime() > 0);

        List<ContactItem> all = mHandler.getAllCallContactItems(new ContactSearchCondition());
        // Four calls are inserted and three come back. Index 0 is the most recent past call and
        // index 2 the oldest.
        assertEquals(3, all.size());
        assertEquals("Taro Yamada", all.get(0).getDispName());
        assertEquals("withheld number", "", all.get(2).getPhoneNumbers().get(0).getNumber());

        // Counts are keyed by the contact's hyphenated number, not the number in the log.
        Map<String, Integer> outgoing = mHandler.getOutgoingCallCount();
        assertEquals(Integer.valueOf(1), outgoing.get("090-1234-5678"));

        List<ContactItem> starred = mHandler.getContactsWithStarred();
        assertEquals(1, starred.size());
        assertEquals(1, starred.get(0).getContactId());

        // With no profile row, the owner name is an empty string rather than null.
        assertEquals("", mHandler.getOwnerName());
        ContentValues owner = new ContentValues();
        owner.put(ContactsContract.Contacts.DISPLAY_NAME, "Owner Name");
        mResolver.insert(ContactsContract.Profile.CONTENT_URI, owner);
        assertEquals("Owner Name", mHandler.getOwnerName());
    }

    @Test
    public void nameSearchFillsTheCacheFileAndIsAnsweredFromIt() {
        // With the third argument true, the search is answered only from the cache, which is still
        // empty.
        assertTrue("no cache entry for the name yet", mHandler.getContactItemsFromName("taro", null, true, null).isEmpty());

        // A provider search writes its result to contact.cache in the cache directory.
        mHandler.getContactItemsFromName("taro", null, false, null);
        assertTrue(new File(mContext.getCacheDir(), "contact.cache").length() > 0);

        // Clears the in-memory list, so the next cached search must read the file.
        CachedContactItem.setContactItemList(null);
        List<ContactItem> cached = mHandler.getContactItemsFromName("taro", null, true, null);
        assertEquals(1, cached.size());
        assertEquals("Taro Yamada", cached.get(0).getDispName());

        // a cached contact that is gone from the provider drops the cache
        mResolver.delete(ContactsContract.Data.CONTENT_URI, "contact_id = 1", null);
        // The contact's data rows are gone, so the cached search returns nothing and also empties
        // the cache.
        assertTrue(mHandler.getContactItemsFromName("taro", null, true, null).isEmpty());
        assertTrue(CachedContactItem.getContactItemList(mContext).isEmpty());
    }

    @Test
    public void fullNameInOneFieldIsSplitForSoundMatching() {
        ContactItemInternal item = new ContactItemInternal();
        // Only a single display name is set. The search splits it so each part matches on its own:
        // smyth and jon match, jones matches neither.
        item.setNamaeDisp("John Smith");
        ContactItemSearch search = new ContactItemSearch(item, Locale.US);
        assertTrue(search.isNameSimilarSoundMatch("smyth"));
        assertTrue(search.isNameSimilarSoundMatch("jon"));
        assertFalse(search.isNameSimilarSoundMatch("jones"));
    }

    @Test
    public void initialCacheHoldsCalledAndStarredContacts() {
        // Both contacts end up cached: contact 1 is starred and called, and contact 2 appears in
        // the call log.
        CachedContactItem.buildInitialCacheContact(mContext, Locale.US);

        List<ContactItemInternal> cached = CachedContactItem.getContactItemList(mContext);
        assertEquals(2, cached.size());
        assertTrue(CachedContactItem.hasKeyName("Taro Yamada"));
        assertTrue(CachedContactItem.hasKeyName("Hanako Suzuki"));
    }
}
