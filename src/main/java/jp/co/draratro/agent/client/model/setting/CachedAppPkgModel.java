/*
 * Keeps an in-memory map from installed package name to display label, scanned from the package
 * manager on a background thread started at construction. The first caller of getApplicationList
 * waits for that scan, or runs one itself. Later callers get the current map at once while a fresh
 * scan starts in the background, so they may see a map one refresh old.
 */
package jp.co.draratro.agent.client.model.setting;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.draratro.csx.sagent.common.util.common.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.client.model.BaseModel;

/**
 * Cached app package model
 */
public class CachedAppPkgModel extends BaseModel {

    /** Application list */
    private volatile Map<String, String> mApplicationList;
    /** Updating flag */
    private volatile boolean mIsBusy;

    /**
     * Constructor
     * @param context Context
     */
    public CachedAppPkgModel(final Context context) {
        super(context);
        // Busy is set before the thread starts so an early getApplicationList call waits for this
        // scan instead of starting its own.
        mIsBusy = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The field is replaced by a whole new map, so a map already returned is not
                // altered by a later scan.
                mApplicationList = new HashMap<String, String>(updateApplicationList());
                mIsBusy = false;
            }
        }).start();
    }

    /**
     * Gets application list
     * @return Application list
     */
    public synchronized Map<String, String> getApplicationList() {
        // wait until updating complete
        if (mIsBusy && mApplicationList == null) {
            // Polls every 100 ms for at most 300 rounds, so the wait is capped near 30 seconds; an
            // interrupt does not end the wait and is re-asserted on the thread afterwards.
            int count = 300;
            boolean interrupted = false;
            while (mIsBusy && count > 0) {
                try {
                    Thread.sleep(100);
                    count--;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }

        // get application list
        if (mApplicationList == null) {
            // Reached when the wait timed out or no map was stored, so the scan runs on the
            // caller's thread.
            mApplicationList = new HashMap<String, String>(updateApplicationList());
            mIsBusy = false;
        } else if (!mIsBusy) {
            // If application list update is not running, start a new update task.
            mIsBusy = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mApplicationList = new HashMap<String, String>(updateApplicationList());
                    mIsBusy = false;
                }
            }).start();
        }
        // After starting a refresh this is still the previous map, because the background thread
        // swaps the field only when its scan is done.
        return mApplicationList;
    }


    /**
     * Updates application list
     * @return Application list
     */
    private Map<String, String> updateApplicationList() {
        Map<String, String> map = new HashMap<String, String>();
        PackageManager packageManager = getContext().getPackageManager();
        // The flags also return packages uninstalled with data kept and apps with disabled
        // components, so the map can name apps that cannot currently be launched.
        List<ApplicationInfo> applicationInfos = packageManager
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS
                        | PackageManager.GET_ACTIVITIES);
        for (ApplicationInfo applicationInfo : applicationInfos) {
            String applicationLabel = applicationInfo.loadLabel(packageManager).toString();
            // Packages whose label is empty are left out, so not every installed package gets a
            // key.
            if (StringUtil.isEmpty(applicationLabel)) {
                continue;
            }
            map.put(applicationInfo.packageName, applicationLabel);
        }
        return map;
    }
}
