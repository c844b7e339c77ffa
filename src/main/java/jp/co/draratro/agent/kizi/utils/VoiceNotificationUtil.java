/*
 * Builds the rows of app choices for a notification settings screen from three app lists held in
 * string resources, the installed launcher apps and the user's saved selection. The constructor
 * snapshots all inputs once, so every later call works on the same data. There are two kinds of
 * section: recommended apps, meaning the default SMS app plus each installed non-SMS recommended
 * app, and other apps, meaning launcher apps found in neither resource list. A row is marked
 * checked when its package is a key in the saved selection map. Section lists pass through
 * sortSectionRowDataList, which orders rows by label and drops adjacent rows with the same
 * package.
 */
package jp.co.draratro.agent.kizi.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.provider.Telephony;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.kizi.fragments.setting.VoiceNotificationSectionRowData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceNotificationUtil {

    private final Logger mLogger = LoggerFactory.getLogger(VoiceNotificationUtil.class);

    private final Context mContext;
    private final String[] mCategoryList;
    private final String[] mSmsList;
    private final String[] mNotSmsList;
    /**
     * Saved selection keyed by package name; only key presence matters, since a row is checked
     * when get returns non-null. It may be null, and then no row's checked flag is set at all.
     */
    private final Map<String, String> mSelectedWhiteList;
    /**
     * Launcher activities queried once at construction, so apps installed afterwards only appear
     * in a new instance. A package with several launcher activities occurs once per activity.
     */
    private final List<ResolveInfo> mOtherAllInstalledAppList;
    /**
     * May be null when no default SMS app is set, and then no SMS row is ever produced.
     */
    private final String mDefaultSMSAppPackage;

    public VoiceNotificationUtil(@NonNull Context context, @NonNull UserSettingModel userSettingModel) {
        mContext = context;
        mDefaultSMSAppPackage = Telephony.Sms.getDefaultSmsPackage(mContext);
        mCategoryList = mContext.getResources().getStringArray(R.array.sagent_notification_recommend_app_category);
        mSmsList = mContext.getResources().getStringArray(R.array.sagent_notification_sms_app);
        mNotSmsList = mContext.getResources().getStringArray(R.array.sagent_notification_notsms_recommend_app);
        mSelectedWhiteList = userSettingModel.getNotificationAppList();
        // Must run after mContext is assigned, because the query reads it.
        mOtherAllInstalledAppList = getOtherAllAppList();
    }

    /**
     * Lists every launcher app found in neither resource list, whether selected or not, with the
     * checked flag set from the saved map. The label comes from getAppLabel and is null if the
     * package cannot be resolved; such rows sort first.
     */
    public List<VoiceNotificationSectionRowData> getOtherAppList() {
        mLogger.debug("getOtherAppList is called.");

        List<VoiceNotificationSectionRowData> myDataList = new ArrayList<>();

        // すべてのインストールアプリ一覧を取得
        List<ResolveInfo> mResolveInfo = mOtherAllInstalledAppList;
        if (mResolveInfo != null) {
            for (ResolveInfo resolveInfo : mResolveInfo) {
                String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
                mLogger.debug("mOtherAllInstalledAppList name={}", packageName);
                //推奨、サポート対象アプリじゃないものはリストに表示するデータを作成。
                if (hasOtherApp(packageName)) {
                    //アプリがインストールされているならデータを作成する
                    VoiceNotificationSectionRowData sectionRowData = new VoiceNotificationSectionRowData();
                    sectionRowData.setAppPackage(packageName);
                    sectionRowData.setAppName(getAppLabel(packageName));

                    // With a null map setAppChecked is skipped, so the row keeps its default flag.
                    if (mSelectedWhiteList != null) {
                        if (mSelectedWhiteList.get(packageName) != null) {
                            sectionRowData.setAppChecked(true);
                        } else {
                            sectionRowData.setAppChecked(false);
                        }
                    }
                    myDataList.add(sectionRowData);
                }
            }
        }
        return sortSectionRowDataList(myDataList);
    }

    /**
     * Returns one inner list per entry of the category array, in array order. A category is
     * matched by comparing it with localized string resources, and a category that matches neither
     * string gets an empty list. The outer list therefore always has as many entries as the array.
     */
    public List<List<VoiceNotificationSectionRowData>> getVoiceNotificationAppList() {
        mLogger.debug("getVoiceNotificationAppList is called.");
        List<List<VoiceNotificationSectionRowData>> dataChildList = new ArrayList<>();
        if (mCategoryList != null) {
            for (String categoryName : mCategoryList) {
                List<VoiceNotificationSectionRowData> dataList = new ArrayList<>();
                if (categoryName.equals(mContext.getResources().getString(R.string.sagent_appnotification_sub_app))) {
                    dataList = getSectionRowDataList();
                } else if (categoryName.equals(mContext.getResources().getString(R.string.sagent_appnotification_sub_otherapp))) {
                    dataList = getOtherSectionRowDataList();
                    // getOtherSectionRowDataList returns null when the app list or the map is
                    // null; sortSectionRowDataList hands null back unchanged, and dataList.size()
                    // below would then throw.
                    if (dataList == null) {
                        dataList = new ArrayList<>();
                    }
                }
                // Sorting here also puts the recommended rows, built in array order, into label
                // order.
                dataList = sortSectionRowDataList(dataList);
                mLogger.debug("dataList.size = {}", dataList.size());
                dataChildList.add(dataList);
            }
        }
        return dataChildList;
    }

    /**
     * Rows come in array order, SMS entries first and then non-SMS ones; sorting is left to the
     * caller.
     */
    public List<VoiceNotificationSectionRowData> getSectionRowDataList() {
        mLogger.debug("getSectionRowDataList is called.");

        List<VoiceNotificationSectionRowData> myDataList = new ArrayList<>();

        // sms アプリのみ一件のみ
        if (mSmsList != null) {
            for (String packageName : mSmsList) {
                final VoiceNotificationSectionRowData sectionRowData = getSectionRowData(packageName);
                // インストール済みかつデフォルトのSMSアプリかチェック
                if (sectionRowData != null && packageName.equals(mDefaultSMSAppPackage)) {
                    myDataList.add(sectionRowData);
                }
            }
        }

        // sms 以外のアプリ
        if (mNotSmsList != null) {
            for (String packageName : mNotSmsList) {
                final VoiceNotificationSectionRowData sectionRowData = getSectionRowData(packageName);
                // アプリがインストールされているかチェック
                if (sectionRowData != null) {
                    myDataList.add(sectionRowData);
                }
            }
        }

        return myDataList;
    }

    /**
     * Queries activities that answer ACTION_MAIN with CATEGORY_LAUNCHER, i.e. the apps shown in a
     * launcher, with no extra flags.
     */
    private List<ResolveInfo> getOtherAllAppList() {
        mLogger.debug("getOtherAllAppList is called.");

        if (mContext != null) {
            final PackageManager packageManager = mContext.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            return packageManager.queryIntentActivities(mainIntent, 0);
        }
        return null;
    }

    /**
     * Returns the app's display label, or null when the package is not found; the failure is
     * logged and not rethrown.
     */
    private String getAppLabel(String packageName) {
        String returnName = null;
        if (mContext != null) {
            final PackageManager packageManager = mContext.getPackageManager();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                returnName = applicationInfo.loadLabel(packageManager).toString();
            } catch (PackageManager.NameNotFoundException e) {
                mLogger.error("Package not found " + packageName, e);
            }
        }
        return returnName;
    }

    /**
     * Returns true only when the package appears in neither the SMS list nor the non-SMS list,
     * each compared by exact string equality.
     */
    private boolean hasOtherApp(String packageName) {
        if (mSmsList != null) {
            for (String smsName : mSmsList) {
                if (smsName.equals(packageName)) {
                    return false;
                }
            }
        }

        if (mNotSmsList != null) {
            for (String notSmsName : mNotSmsList) {
                if (notSmsName.equals(packageName)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns null when the package is not installed, which callers use as the installed check.
     * When mContext is null, the method returns a row with no fields set instead of null.
     */
    public VoiceNotificationSectionRowData getSectionRowData(String packageName) {
        VoiceNotificationSectionRowData sectionRowData = new VoiceNotificationSectionRowData();
        if (mContext != null) {
            final PackageManager packageManager = mContext.getPackageManager();
            try {
                final ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
                final String appName = appInfo.loadLabel(packageManager).toString();
                sectionRowData.setAppPackage(packageName);
                sectionRowData.setAppName(appName);

                if (mSelectedWhiteList != null) {
                    if (mSelectedWhiteList.get(packageName) != null) {
                        sectionRowData.setAppChecked(true);
                    } else {
                        sectionRowData.setAppChecked(false);
                    }
                }
            } catch (final PackageManager.NameNotFoundException e) {
                sectionRowData = null;
            }
        }
        return sectionRowData;
    }

    /**
     * Unlike getOtherAppList, this keeps only the other apps that are present in the saved
     * selection map. It returns null when either the app list or the map is null, and an empty
     * list when none qualify.
     */
    public List<VoiceNotificationSectionRowData> getOtherSectionRowDataList() {
        mLogger.debug("getOtherSectionRowDataList() is called.");

        List<VoiceNotificationSectionRowData> myDataList = new ArrayList<>();

        if (mOtherAllInstalledAppList != null && mSelectedWhiteList != null) {
            for (ResolveInfo resolveInfo : mOtherAllInstalledAppList) {
                String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
                if (hasOtherApp(packageName) && mSelectedWhiteList.get(packageName) != null) {
                    //アプリがインストールされているならデータを作成する
                    VoiceNotificationSectionRowData sectionRowData = new VoiceNotificationSectionRowData();
                    sectionRowData.setAppPackage(packageName);
                    sectionRowData.setAppName(getAppLabel(packageName));
                    // Always true here, since the filter above already requires a non-null entry.
                    sectionRowData.setAppChecked(mSelectedWhiteList.get(packageName) != null);
                    myDataList.add(sectionRowData);
                }
            }
        } else {
            return null;
        }
        return myDataList;
    }

    @SuppressWarnings("unused")
    private Drawable getVoiceNotificationAppIcon(String packageName) {
        Drawable appImg = null;
        if (mContext != null) {
            final PackageManager packageManager = mContext.getPackageManager();

            if (packageManager != null) {
                try {
                    appImg = packageManager.getApplicationIcon(packageName);
                } catch (Exception e) {
                    //NOP
                }
            }
        }

        return appImg;
    }

    /**
     * Sorts the given list in place and returns that same list, so the caller's list is changed as
     * well; null is returned as is.
     */
    private List<VoiceNotificationSectionRowData> sortSectionRowDataList(List<VoiceNotificationSectionRowData> myDataList) {
        // 比較方法を作成
        final Comparator<VoiceNotificationSectionRowData> compAppName = new Comparator<VoiceNotificationSectionRowData>() {
            @Override
            public int compare(VoiceNotificationSectionRowData data1, VoiceNotificationSectionRowData data2) {
                // Rows with a null label sort first; for example, labels null, "b", "A" come out
                // as null, "A", "b", because the non-null ones are compared ignoring case.
                if (data1.getAppName() == null && data2.getAppName() == null) {
                    return 0;
                } else if (data1.getAppName() == null) {
                    return -1;
                } else if (data2.getAppName() == null) {
                    return 1;
                }
                return data1.getAppName().compareToIgnoreCase(data2.getAppName());
            }
        };

        if (myDataList != null) {
            // アプリ名でソート
            Collections.sort(myDataList, compAppName);

            // リストから隣り合うパッケージの重複を排除
            String prePackage = null;
            List<VoiceNotificationSectionRowData> removeList = new ArrayList<>();
            // Removes only rows whose package equals that of the row just before it. For example,
            // packages x, x, y after sorting put the second x into removeList. Rows of one package
            // normally share a label and therefore sort next to each other.
            for (int i = 0; i < myDataList.size(); i++) {
                if (i > 0) {
                    if (prePackage.equals(myDataList.get(i).getAppPackage())) {
                        removeList.add(myDataList.get(i));
                    }
                }
                prePackage = myDataList.get(i).getAppPackage();
            }

            // Removal happens after the scan so that the indices used in the loop stay valid.
            for (VoiceNotificationSectionRowData pushData : removeList) {
                mLogger.debug("duplication Package = {}", pushData.getAppPackage());
                myDataList.remove(pushData);
            }
        }

        return myDataList;
    }
}
