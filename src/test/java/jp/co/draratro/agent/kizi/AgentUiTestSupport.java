package jp.co.draratro.agent.kizi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;


import org.robolectric.RuntimeEnvironment;

import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.io.IOException;

import jp.co.draratro.agent.client.ClientRig;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.setting.UserPreference;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

import remote.RemoteHosts;

/**
 * What the phone gives the app before its screens open: the client as the agent client's test rig
 * prepares it (its client-manager service bound in process), the app signed, and the hosts it reaches
 * (stand-ins the app's debug preferences point at).
 */
public final class AgentUiTestSupport {

    /** Bytes standing for the app's signing certificate on the test phone. */
    private static final byte[] TEST_CERTIFICATE = "agent-ui test signing certificate".getBytes();

    /** The hosts the app reaches, started for each test. */
    private static RemoteHosts sHosts;

    private AgentUiTestSupport() {
    }

    /**
     * Prepares the phone side; call before the first screen or service of the app starts, and
     * {@link #tearDown()} after the test.
     */
    public static Application preparePhone() {
        ClientRig.setUp();
        Application app = RuntimeEnvironment.getApplication();
        try {
            sHosts = new RemoteHosts().start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        sHosts.pointApp(app, app.getPackageName());
        // an installed app carries its signing certificate (a test one here, no partner's)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(TEST_CERTIFICATE)};
        return app;
    }

    /** Drops what the test's app left in the process. */
    public static void tearDown() {
        ClientRig.tearDown();
        if (sHosts != null) {
            sHosts.stop();
            sHosts = null;
        }
    }

    /**
     * Stores the dialogue language as a phone has it once the user chose it (and its voice data
     * came): the app's models read it from the user preference.
     */
    public static void languageChosen(BaseActivity anyScreen, String locale, String archive) {
        UserPreference user = (UserPreference) PreferenceFactory.getFactory().getPreference(UserPreference.class);
        user.setStringValue(UserPreference.LOCALE_KEY, locale);
        user.setStringValue(UserPreference.ARCHIVE_KEY, archive);
        VoiceModel voice = anyScreen.getModel(ModelType.VOICE);
        if (!locale.equals(String.valueOf(voice.getCurrentLocale()))) {
            throw new AssertionError("the voice model reads another store");
        }
    }

    /** Installs an app with a launcher entry on the test phone. */
    public static void installLauncherApp(String packageName, String label) {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        appInfo.nonLocalizedLabel = label;
        appInfo.name = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = appInfo;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.applicationInfo = appInfo;
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = activity;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
    }

    /** Taps the row of a preference in the list of a preference screen. */
    public static void clickPreference(PreferenceFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = fragment.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                int position = i + list.getHeaderViewsCount();
                list.performItemClick(adapter.getView(i, null, list), position, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
