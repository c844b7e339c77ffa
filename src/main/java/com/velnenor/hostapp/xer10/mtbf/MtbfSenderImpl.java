/*
 * Writes accessory crash and status reports as multi-line text entries into the Android DropBox
 * under a single tag. Each report is built by joining "field: value" lines: the accessory name
 * from a string resource, the report type, the accessory software version, this app's own version
 * name and the MAC address. Crash reports add the reason code and a fixed dump-file marker. The
 * app version is looked up from the package manager on every report.
 */
package com.velnenor.hostapp.xer10.mtbf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.DropBoxManager;

import com.velnenor.hostapp.xea10.R;

/**
 * Implementation for sending MTBF information.
 *
 */
public class MtbfSenderImpl implements MtbfSender {

    /**
     * Every entry, crash or status, is filed under this one DropBox tag; the type line inside the
     * text tells them apart.
     */
    private static final String ENTRY_ACCESSORY = "somc_acc_entry";

    private static final String LF = "\n";
    private static final String TYPE_STATUS = "status";
    private static final String TYPE_CRASH = "crash";
    private static final String DUMPFILE_NOT_SAVED = "NOT_SAVED";

    private static final String FIELD_ACCESSORY_NAME = "accname: ";
    private static final String FIELD_TYPE = "type: ";
    private static final String FIELD_ACCESSORY_SOFTWARE = "sw: ";
    private static final String FIELD_HOST_APP_SOFTWARE = "sw_hostapp: ";
    private static final String FIELD_ACCESSORY_ADDRESS = "mac: ";
    private static final String FIELD_CRASH_REASON = "crash_reason: ";
    private static final String FIELD_DUMPFILE = "dumpfile: ";

    private Context mContext;

    /**
     * Constructor.
     *
     * @param context Context.
     */
    public MtbfSenderImpl(Context context) {
        mContext = context;
    }

    @Override
    public void sendAccessoryCrashInfo(int reason, String ver, String mac) {
        // Add a crash entry to the DropBox
        DropBoxManager dropbox = (DropBoxManager) mContext.getSystemService(Context.DROPBOX_SERVICE);
        // Lines are joined with LF, and the last line has no trailing newline. For example, reason
        // 3 yields the line "crash_reason: 3". A null ver or mac is written as the text null.
        dropbox.addText(ENTRY_ACCESSORY,
                FIELD_ACCESSORY_NAME + mContext.getString(R.string.mtbf_accessory_name) + LF
                        + FIELD_TYPE + TYPE_CRASH + LF
                        + FIELD_ACCESSORY_SOFTWARE + ver + LF
                        + FIELD_HOST_APP_SOFTWARE + getApplicationVersion() + LF
                        + FIELD_ACCESSORY_ADDRESS + mac + LF
                        + FIELD_CRASH_REASON + reason + LF
                        + FIELD_DUMPFILE + DUMPFILE_NOT_SAVED);
    }

    @Override
    public void sendAccessoryStatusInfo(String ver, String mac) {
        // Add a status entry to the DropBox
        DropBoxManager dropbox = (DropBoxManager) mContext.getSystemService(Context.DROPBOX_SERVICE);
        // Same layout as the crash entry, minus the reason and dump-file lines.
        dropbox.addText(ENTRY_ACCESSORY,
                FIELD_ACCESSORY_NAME + mContext.getString(R.string.mtbf_accessory_name) + LF
                        + FIELD_TYPE + TYPE_STATUS + LF
                        + FIELD_ACCESSORY_SOFTWARE + ver + LF
                        + FIELD_HOST_APP_SOFTWARE + getApplicationVersion() + LF
                        + FIELD_ACCESSORY_ADDRESS + mac);
    }

    /**
     * Returns this app's versionName, or "unknown" if the package lookup throws.
     */
    private String getApplicationVersion() {
        String appVersion = "unknown";
        PackageManager manager = mContext.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            // Own package is always installed; keep "unknown" otherwise
        }
        return appVersion;
    }

}
