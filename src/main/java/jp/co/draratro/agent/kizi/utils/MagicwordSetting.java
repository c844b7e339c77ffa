/*
 * Keeps a list of per-app magic word entries in default SharedPreferences as one delimited string.
 * Each save also sends the list as a JSON array to ClientSettingController. It also lists launcher
 * apps, sorted by label, and looks up app labels and icons so screens can pick an app and check
 * for a duplicate word. Callers get the shared instance and must call init before anything else.
 * The list-reading methods need loadMagicwordList or cleanMagicwordList to have filled mList, and
 * getInstalledAppPackages needs loadInstalledAppPackages first.
 */
package jp.co.draratro.agent.kizi.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.kizi.model.setting.MagicwordItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main class for magicword setting.
 */
public class MagicwordSetting {

    public static final String ELEMENT_SEPARATOR = ":\t";
    public static final String LIST_SEPARATOR = ";\t";
    public static final int LIST_ITEM_LIMIT = 10;
    public static final String JSON_W_QUOTATION = "\"";
    public static final String JSON_ARRAY_BEGIN = "[";
    public static final String JSON_ARRAY_END = "]";
    public static final String JSON_SEPARATOR = ",";
    public static final String JSON_NULL = "null";
    /**
     * Preference key under which the whole list is stored as a single string.
     */
    static final String PREF_MAGICWORDS_KEY = "prefkey_magicwords";

    private final Logger mLogger = LoggerFactory.getLogger(SAgentClientSetting.class);
    private Context mContext;
    private ClientSettingController mSettingController;

    private PackageManager mPm;
    private List<String> mAppPackages = null;
    /**
     * Guards mAppPackages only, so loading and copying the package list never interleave; mList
     * has no such guard.
     */
    private Object mGetPackagesLock = new Object();
    /**
     * In-memory list that is replaced on each load; it stays null until the first load.
     */
    private List<MagicwordItem> mList;

    /**
     * Created eagerly, so getInstance always returns the same object, but it is unusable until
     * init sets the context.
     */
    private static MagicwordSetting sInstance = new MagicwordSetting();

    private MagicwordSetting() {

    }

    public static MagicwordSetting getInstance() {
        return sInstance;
    }

    /**
     * Set context and controller.
     *
     * @param context app context
     * @param settingController client controller
     */
    public void init(final Context context, final ClientSettingController settingController) {
        mContext = context;
        // The context must be non-null here, or this call throws.
        mPm = mContext.getPackageManager();
        // A null controller is allowed, and saves then skip sending the JSON list.
        if(settingController != null) {
            mSettingController = settingController;
        } else {
            mLogger.error("ClientSettingController is null");
            mSettingController = null;
        }
    }

    /**
     * Clean magicword list.
     */
    public List<MagicwordItem> cleanMagicwordList() {
        // Starts from the stored copy, not the in-memory list, so unsaved changes in mList are
        // discarded.
        loadMagicwordList();
        // Runs backwards so that removing index i does not shift entries not yet visited.
        for (int i = mList.size() - 1; i >= 0; i--) {
            final MagicwordItem item = mList.get(i);
            String label = getAppLabel(item.getAppPackage());
            // getAppLabel returns null when the package is not found, so entries for apps that can
            // no longer be found are dropped.
            if (label == null) {
                mList.remove(i);
            }
        }
        // Writes back even when nothing was removed, which also resends the JSON list to the
        // controller.
        saveMagicwordList(mList);
        return mList;
    }

    public List<MagicwordItem> loadMagicwordList() {
        // The empty-string default makes a missing key load as an empty list.
        final String ret = PreferenceManager.getDefaultSharedPreferences(mContext).getString(
                PREF_MAGICWORDS_KEY, "");
        mLogger.info("loadMagicwordList ret=" + ret);
        mList = new ArrayList<MagicwordItem>();
        if (!ret.isEmpty()) {
            // The separator has no regex metacharacters, so split matches it literally.
            final String[] items = ret.split(LIST_SEPARATOR);
            for(int i = 0; i < items.length; i++) {
                // Skips empty pieces, such as one before a leading separator.
                if(items[i].length() > 0) {
                    mList.add(new MagicwordItem(items[i]));
                }
            }
        }
        return mList;
    }

    public List<MagicwordItem> getMagicwordList() {
        // Returns a copy, so callers can change it without touching mList.
        return new ArrayList<>(mList);
    }

    public void saveMagicwordList(final List<MagicwordItem> itemList) {
        mLogger.info("saveMagicwordList itemList:" + itemList);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        final StringBuilder sb = new StringBuilder();

        for (int i = 0; i < itemList.size(); i++) {
            final MagicwordItem item = itemList.get(i);
            // Items are joined with no separator of their own, so each item's toString output must
            // match the split in loadMagicwordList for a save and reload to give the same list.
            sb.append(item.toString());
        }
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_MAGICWORDS_KEY, sb.toString());
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();

        final String jsonString = magicwordListToJsonString(itemList);
        if(mSettingController != null) {
            mSettingController.setAppLaunchUtterancePackageList(jsonString);
        }
    }

    /**
     * Builds a JSON array from each item's own JSON text; for example, items A and B give "[A,B]",
     * and an empty list gives "[]".
     */
    private String magicwordListToJsonString(List<MagicwordItem> itemList) {
        final StringBuilder sb = new StringBuilder();
        sb.append(JSON_ARRAY_BEGIN);
        for (int i = 0; i < itemList.size(); i++) {
            final MagicwordItem item = itemList.get(i);
            if(i > 0) {
                sb.append(JSON_SEPARATOR);
            }
            sb.append(item.toJsonString());
        }
        sb.append(JSON_ARRAY_END);
        return sb.toString();
    }

    /**
     * Get settings count.
     *
     * @return count.
     */
    public int getSavedMagicwordCount() {
        int ret = 0;

        // Reloads from preferences, which also replaces mList as a side effect.
        final List<MagicwordItem> list = loadMagicwordList();
        ret = list.size();

        return ret;
    }

    /**
     * Get application label.
     *
     * @param item
     * @return label
     */
    public String getAppLabel(MagicwordItem item) {
        return getAppLabel(item.getAppPackage());
    }

    /**
     * Get application label.
     *
     * @param packageName
     * @return label
     */
    public String getAppLabel(String packageName) {
        String label = null;
        try {
            // GET_META_DATA fetches the ApplicationInfo, whose loadLabel gives the label shown to
            // users.
            label = mPm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    .loadLabel(mPm).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and the method returns null.
            mLogger.error("Package not found " + packageName, e);
        }
        return label;
    }

    /**
     * Get application icon.
     *
     * @param item
     * @return icon
     */
    public Drawable getAppIcon(MagicwordItem item) {
        return getAppIcon(item.getAppPackage());
    }

    /**
     * Get application icon.
     * @param packageName
     * @return icon
     */
    public Drawable getAppIcon(String packageName) {
        Drawable icon = null;
        try {
            // Returns null, after logging, when the package is not installed.
            icon = mPm.getApplicationIcon(packageName);
        } catch (final PackageManager.NameNotFoundException e) {
            mLogger.error("Package not found " + packageName, e);
        }
        return icon;
    }

    /**
     * Load all launcher application package names, sorted by label.
     */
    public void loadInstalledAppPackages() {
        synchronized (mGetPackagesLock) {
            // Cleared under the lock, and readers block on the same lock, so none sees a
            // half-built list.
            mAppPackages = null;

            final PackageManager pm = mContext.getPackageManager();
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Finds every activity that appears in the launcher; one package can contribute
            // several.
            final List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);

            Collections.sort(pkgAppsList, new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo o1, ResolveInfo o2) {
                    // Sorts case-insensitively by app label, so "alpha" and "Beta" come out in
                    // that order.
                    return getAppLabel(o1.activityInfo.applicationInfo.packageName)
                            .compareToIgnoreCase(
                                    getAppLabel(o2.activityInfo.applicationInfo.packageName));
                }
            });

            List<String> packageNames = new ArrayList<String>();
            for (final ResolveInfo info : pkgAppsList) {
                String pkg = info.activityInfo.applicationInfo.packageName;
                // Keeps only the first activity of each package, so the sorted order is kept and
                // no package repeats.
                if(!packageNames.contains(pkg)) {
                    packageNames.add(pkg);
                }
            }
            mAppPackages = packageNames;
        }
    }

    /**
     * Get Copy of installed application packages for launch sentence.
     * You have to load packages by calling loadInstalledAppPackages first.
     *
     * @return package names
     */
    public List<String> getInstalledAppPackages() {
        List<String> copyOfPackages;
        synchronized (mGetPackagesLock) {
            // Copied under the lock so the caller gets a stable list even if a reload runs at the
            // same time.
            copyOfPackages = new ArrayList<String>(mAppPackages);
        }
        return copyOfPackages;
    }

    /**
     * Get Copy of installed application packages for launch sentence.
     * You have to load packages by calling loadInstalledAppPackages first.<br>
     * You can exclude list read from shared preference except one application.
     *
     * @param exceptPackage
     * @return package names
     */
    public List<String> getInstalledAppPackagesExclude(String exceptPackage) {
        // Removes apps that already have a magic word entry, except exceptPackage, so an app being
        // edited still appears in its own picker.
        mLogger.debug("exceptPackage:" + exceptPackage);
        // Get packages are installed
        List<String> packages = getInstalledAppPackages();

        // Remove packages already set from SharedPreference
        for (int i = packages.size() - 1; i >= 0; i--) {
            // For example, installed [a, b, c] with saved entries for a and c and exceptPackage c
            // gives [b, c].
            for (int j = 0; j < mList.size(); j++) {
                if (!packages.get(i).equals(exceptPackage)
                        && packages.get(i).equals(mList.get(j).getAppPackage())) {
                    // The outer loop runs backwards, so this removal does not skip the next
                    // package; the break stops checking once a match is found.
                    packages.remove(i);
                    break;
                }
            }
        }
        return packages;
    }

    /**
     * check magic word exist in list others than current app.
     *
     * @param magicword
     * @param packageName
     * @return true if exist
     */
    public boolean isExistMagicword(String magicword, String packageName) {
        boolean exist = false;
        for(int p = 0; p < mList.size(); p++) {
            // Entries of packageName are skipped, so an app may keep its own words without
            // counting as a duplicate.
            if(!mList.get(p).getAppPackage().equals(packageName)) {
                for(int m = 0; m < mList.get(p).getMagicwords().size(); m++) {
                    // Exact, case-sensitive match: "Open" does not match "open".
                    if(mList.get(p).getMagicwords().get(m).equals(magicword)) {
                        exist = true;
                        break;
                    }
                }
            }
            // Stops the outer loop as soon as a match is found.
            if(exist) {
                break;
            }
        }
        return exist;
    }
}
