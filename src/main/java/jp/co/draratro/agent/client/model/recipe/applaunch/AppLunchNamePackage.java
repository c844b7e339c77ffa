/*
 * Keeps a small table that links app packages to spoken names and resolves a spoken name to a
 * package. The table is a list of MAX_APP_NUM slots. Each slot is a String array whose index 0 is
 * the package name and whose indices 1 to MAX_UTTRANCE_NUM hold utterances. The three set methods
 * replace a slot with a fresh array, and the JSON methods save and restore the whole list.
 * utteranceTarget2Package searches this table first and falls back to the labels of installed
 * launcher apps. The set methods take a zero-based slot number, while getUtterance and
 * getPackageName take a one-based one.
 */
package jp.co.draratro.agent.client.model.recipe.applaunch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.common.reflect.TypeToken;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;

import java.util.ArrayList;
import java.util.List;

public class AppLunchNamePackage {

    private final int MAX_APP_NUM = 3;
    private final int MAX_UTTRANCE_NUM = 3;

    /**
     * Starts as three slots of four nulls each; entries that are never set stay null.
     */
    private List<String[]> mPackageAndAppNameList = new ArrayList<String[]>();

    public AppLunchNamePackage() {
        for (int i = 0; i < MAX_APP_NUM; i++) {
            final String[] appandUtterance = new String[MAX_UTTRANCE_NUM + 1];
            mPackageAndAppNameList.add(appandUtterance);
        }
    }

    /**
     * Replaces slot appNum entirely. Only the first MAX_UTTRANCE_NUM utterances are kept; five
     * utterances keep the first three, and one utterance leaves indices 2 and 3 null. An appNum of
     * MAX_APP_NUM or more is ignored.
     */
    public void set(final String pname, final String[] utterances, final int appNum) {
        if (appNum >= MAX_APP_NUM) {
            return;
        }
        final String[] appandUtterance = new String[MAX_UTTRANCE_NUM + 1];
        appandUtterance[0] = pname;
        int uttcount = 0;
        for (final String utterance : utterances) {
            if (uttcount >= MAX_UTTRANCE_NUM) {
                break;
            }
            appandUtterance[uttcount + 1] = utterance;
            uttcount++;
        }
        mPackageAndAppNameList.set(appNum, appandUtterance);
    }

    /**
     * Writes one utterance into slot appNum at index uttNum + 1 and copies the other entries, so
     * uttNum 0 to 2 maps to indices 1 to 3. For example, set("mail", 1, 0) puts "mail" at index 1
     * of the second slot.
     */
    public void set(final String name, int appNum, int uttNum) {
        if (appNum >= MAX_APP_NUM) {
            return;
        }
        if (uttNum >= MAX_UTTRANCE_NUM) {
            return;
        }

        final String[] existing = mPackageAndAppNameList.get(appNum);
        final String[] newAppandUtt = new String[MAX_UTTRANCE_NUM + 1];
        for (int i = 0; i < existing.length; i++) {
            newAppandUtt[i] = existing[i];
        }

        newAppandUtt[uttNum + 1] = name;
        mPackageAndAppNameList.set(appNum, newAppandUtt);

    }

    /**
     * Changes only the package name at index 0 of slot appNum and keeps the slot's utterances.
     */
    public void set(final String pname, final int appNum) {

        if (appNum >= MAX_APP_NUM) {
            return;
        }

        final String[] existing = mPackageAndAppNameList.get(appNum);
        final String[] newAppandUtt = new String[MAX_UTTRANCE_NUM + 1];
        for (int i = 0; i < existing.length; i++) {
            newAppandUtt[i] = existing[i];
        }

        newAppandUtt[0] = pname;
        mPackageAndAppNameList.set(appNum, newAppandUtt);

    }

    public String toJsonString() {
        return SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1)
                .serializeToString(mPackageAndAppNameList);
    }

    /**
     * Replaces the whole table; a null result rebuilds the three empty slots so that later lookups
     * and set calls have a list to work on.
     */
    public void fromJsonStringToItem(final String serialized) {
        mPackageAndAppNameList = (List<String[]>) SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1)
                .deserialize(serialized, new TypeToken<List<String[]>>() {
                }.getType());

        if (mPackageAndAppNameList == null) {
            mPackageAndAppNameList = new ArrayList<String[]>();
            for (int i = 0; i < MAX_APP_NUM; i++) {
                final String[] appandUtterance = new String[MAX_UTTRANCE_NUM + 1];
                mPackageAndAppNameList.add(appandUtterance);
            }
        }
    }

    /**
     * Finds the package for a spoken app name.
     *
     * @param target spoken app name
     * @param context context used to list installed apps
     * @return packageName, or null if nothing matches
     */
    public String utteranceTarget2Package(final String target, final Context context) {

        if (mPackageAndAppNameList == null) {
            return null;
        }

        String matchedPackage = null;

        // Step1. At first, match the registered utterances
        // It may hit utterance for multiple package
        // But simply returned the first hit package
        for (final String[] appandUtterance : mPackageAndAppNameList) {
            // Index 0 is included in this scan, so a target equal to a stored package name also
            // returns that package.
            for (final String utt : appandUtterance) {
                // equalsIgnoreCase returns false for a null entry, so the null check below is
                // needed only before trim. The target itself is never trimmed: a stored " Mail "
                // matches "mail", but a target " mail " does not match a stored "Mail".
                if (target.equalsIgnoreCase(utt)) {
                    return appandUtterance[0];
                }
                if (utt != null) {
                    if (target.equalsIgnoreCase(utt.trim())) {
                        return appandUtterance[0];
                    }
                }
            }
        }

        // Step 2. match labels of installed launcher apps
        for (final AppData appData : getInstalledAppData(context)) {

            if (target.equalsIgnoreCase(appData.label)) {
                matchedPackage = appData.pname;
                return matchedPackage;
            }
            if (appData.label != null) {
                if (target.equalsIgnoreCase(appData.label.trim())) {
                    matchedPackage = appData.pname;
                    return matchedPackage;
                }
            }
        }

        // Null here means neither step found a match.
        return matchedPackage;
    }

    public List<AppData> getInstalledAppData(final Context context) {
        final List<AppData> apps = new ArrayList<AppData>();
        final List<String> filter = new ArrayList<String>();

        // A null context yields an empty list, so step 2 of the lookup then finds nothing.
        if (context == null) {
            return apps;
        }
        final PackageManager pm = context.getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // There is one ResolveInfo per launcher activity, so a package with several launcher
        // activities appears once for each of them.
        final List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);

        for (final ResolveInfo temp : appList) {
            final String pname = temp.activityInfo.applicationInfo.packageName;
            if (!filter.contains(pname)) {
                final AppData appData = new AppData();
                appData.label = temp.loadLabel(pm).toString();
                appData.pname = pname;
                apps.add(appData);
            }
        }

        return apps;
    }

    /**
     * appNum is one-based and uttNum indexes the slot directly. getUtterance(1, 2) reads index 2
     * of the first slot, which is the second utterance, and uttNum 0 returns the package name.
     */
    public String getUtterance(int appNum, int uttNum) {
        if (appNum > MAX_APP_NUM) {
            return null;
        }
        if (uttNum > MAX_UTTRANCE_NUM) {
            return null;
        }
        if (mPackageAndAppNameList.get(appNum - 1) == null) {
            return null;
        }
        return mPackageAndAppNameList.get(appNum - 1)[uttNum];
    }

    /**
     * One-based like getUtterance: getPackageName(1) returns index 0 of the first slot.
     */
    public String getPackageName(int appNum) {

        if (appNum > MAX_APP_NUM) {
            return null;
        }
        if (mPackageAndAppNameList.get(appNum - 1) == null) {
            return null;
        }
        return mPackageAndAppNameList.get(appNum - 1)[0];
    }

    private static class AppData {
        String label;
        String pname;
    }
}
