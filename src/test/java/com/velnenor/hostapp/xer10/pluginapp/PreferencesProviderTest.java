/*
 * Queries the plugin preferences provider through the application's content resolver. Only the
 * tutorial progress key comes back, as one row with a key column and the boolean written as text.
 * Any other key, a tutorial key that was never set, and a selection on the value column each give
 * an empty cursor that still has both columns. A last check expects PluginUtil.getSettings to
 * return null for a colors file it cannot parse.
 */
package com.velnenor.hostapp.xer10.pluginapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.velnenor.hostapp.xer10.pluginapp.util.PluginUtil;
import com.velnenor.hostapp.xer10.settings.TutorialSettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Plugin apps read whitelisted preferences through the manifest's provider authority. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesProviderTest {
    /**
     * Must equal the provider authority declared in the manifest, or the resolver finds no
     * provider.
     */
    private static final Uri URI = Uri.parse("content://com.velnenor.hostapp.xea10.pluginpreferences");

    private Cursor query(String selection) {
        // Projection, selection arguments and sort order are null, so the selection string alone
        // decides which rows come back.
        return RuntimeEnvironment.getApplication().getContentResolver().query(URI, null, selection, null, null);
    }

    @Test
    public void tutorialProgressIsReadableAsText() {
        // Written through the same manager the app uses, so the provider reads the value where the
        // app stores it.
        new TutorialSettingsManager(RuntimeEnvironment.getApplication()).setTutorialProgress(true);
        try (Cursor c = query("key = 'tutorial_progress_preference_key'")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("tutorial_progress_preference_key", c.getString(c.getColumnIndex("key")));
            assertEquals("true", c.getString(c.getColumnIndex("value")));
        }
    }

    @Test
    public void otherKeysMissingValuesAndOtherSelectionsGiveNoRow() {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is stored before the query below runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("short_press_package_pref_key", "com.example.assistant").commit();
        try (Cursor c = query("key = 'short_press_package_pref_key'")) {
            assertEquals(0, c.getCount());
        }
        // The tutorial progress was never set in this test, so a whitelisted key without a stored
        // value also gives no row.
        try (Cursor c = query("key = 'tutorial_progress_preference_key'")) {
            assertEquals(0, c.getCount());
        }
        // A selection on the value column gives no row, yet the cursor still carries both columns.
        try (Cursor c = query("value = 'true'")) {
            assertEquals(0, c.getCount());
            assertEquals(2, c.getColumnCount());
        }
    }

    @Test
    public void pluginColorsWithAnUnparsableColorGiveNoSettings() throws Exception {
        File colors = File.createTempFile("colors", ".xml");
        Files.write(colors.toPath(), "<resources><color name=\"icon\">#FFF</color></resources>"
                .getBytes(StandardCharsets.UTF_8));
        // The single color named icon is expected to be rejected, and the whole result is null
        // rather than partial settings.
        assertNull(PluginUtil.getSettings(colors.getPath()));
    }
}
