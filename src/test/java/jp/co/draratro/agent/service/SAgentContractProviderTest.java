/*
 * Tests SAgentContractProvider, registered under the authority SAgentContract derives from the
 * context. Queries on the preferences path return a row's value and initval columns, and an update
 * changes value only. A path below preferences is rejected as unknown. Once the calling uid maps
 * to another package, query and delete throw SecurityException.
 */
package jp.co.draratro.agent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The contract provider answers from its initial rows, takes updates, and serves the app's own
 * packages only.
 */
@RunWith(RobolectricTestRunner.class)
public class SAgentContractProviderTest {

    private Context mContext;
    private Uri mUri;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // The same authority string registers the provider and builds the URI, so queries reach
        // it.
        String authority = SAgentContract.getAuthority(mContext);
        Robolectric.setupContentProvider(SAgentContractProvider.class, authority);
        mUri = Uri.parse("content://" + authority + "/" + SAgentContract.PATH_PREFERENCES);
    }

    private String value(String key) {
        // Selects the row for one key and asserts that exactly one matches, then returns
        // "value/initval".
        Cursor c = mContext.getContentResolver().query(mUri, new String[] {"value", "initval"},
                "key = ?", new String[] {key}, null);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(0) + "/" + c.getString(1);
        } finally {
            // Closing in finally releases the cursor even when the count assertion fails.
            c.close();
        }
    }

    @Test
    public void answersFromInitialRowsAndTakesAnUpdate() {
        assertEquals("4/4", value(SAgentContract.Preferences.KEY_API_VERSION));
        // Greeting message flags start at Integer.MAX_VALUE in both columns, so the row reads
        // 2147483647/2147483647.
        assertEquals(Integer.MAX_VALUE + "/" + Integer.MAX_VALUE,
                value(SAgentContract.Preferences.KEY_GREETING_MESSAGE_FLAGS));

        ContentValues values = new ContentValues();
        values.put("value", "en_US");
        int count = mContext.getContentResolver().update(mUri, values, "key = ?",
                new String[] {SAgentContract.Preferences.KEY_LANGUAGE});

        // A count of 1 means the key selection matched only the language row.
        assertEquals(1, count);
        // After the update, value is en_US while initval keeps its initial content, so updates
        // leave initval as it was.
        assertEquals("en_US/", value(SAgentContract.Preferences.KEY_LANGUAGE));
    }

    @Test
    public void refusesAnotherPackageAndAnotherPath() {
        ContentResolver resolver = mContext.getContentResolver();
        try {
            // preferences/1 carries an extra segment, so it matches no known path and the provider
            // throws IllegalArgumentException starting "Unknown URI".
            resolver.query(Uri.withAppendedPath(mUri, "1"), null, null, null, null);
            fail("a path other than preferences is unknown");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().startsWith("Unknown URI"));
        }

        // Mapping the test's own uid to another package makes the provider see a foreign caller,
        // so both query and delete below are refused.
        shadowOf(mContext.getPackageManager()).setPackagesForUid(Process.myUid(), "com.example.other");
        try {
            resolver.query(mUri, null, null, null, null);
            fail("another package may not read the contract");
        } catch (SecurityException expected) {
            // refused
        }
        try {
            resolver.delete(mUri, null, null);
            fail("another package may not delete from the contract");
        } catch (SecurityException expected) {
            // refused
        }
    }
}
