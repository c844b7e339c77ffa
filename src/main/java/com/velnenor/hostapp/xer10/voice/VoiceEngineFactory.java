package com.velnenor.hostapp.xer10.voice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.velnenor.hostapp.xea10.R;

import java.util.List;

/**
 * Represents a factory for creating VoiceEngine instances.
 */
public class VoiceEngineFactory {

    /**
     * Creates an instance of {@link VoiceEngine} representing Sony voice control
     * @param context application context
     * @return VoiceEngine representing Sony voice control
     */
    public static VoiceEngine createSonyInstance(Context context) {
        // SONY and ANYTIME_TALK engines carry no activity info. Their package, class and intent
        // are null, and isUsable always returns true.
        return new CoreVoiceEngine(context, VoiceEngine.Type.SONY, null);
    }

    /**
     * Creates an instance of {@link VoiceEngine} representing AnytimeTalk voice control
     * @param context application context
     * @return VoiceEngine representing AnytimeTalk
     */
    public static VoiceEngine createAnytimeTalkInstance(Context context) {
        return new CoreVoiceEngine(context, VoiceEngine.Type.ANYTIME_TALK, null);
    }

    /**
     * Creates an instance of {@link VoiceEngine} representing companion app
     * @param context application context
     * @param applicationInfo installed application info
     * @return VoiceEngine representing companion app
     */
    public static VoiceEngine createCompanionInstance(
            Context context, ApplicationInfo applicationInfo) {
        return new CompanionVoiceEngine(context, applicationInfo);
    }

    /**
     * Creates an instance of {@link VoiceEngine} representing companion app
     * @param context application context
     * @param packageName companion app
     * @return VoiceEngine representing companion app, null if not installed or not permitted
     */
    public static VoiceEngine createCompanionInstance(Context context, String packageName) {
        // Scans all installed applications. Returns null when the package is not installed or
        // lacks the permission checked below.
        List<ApplicationInfo> installedApplications = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo applicationInfo : installedApplications) {
            if (TextUtils.equals(packageName, applicationInfo.packageName)) {
                // The same permission name is checked in CompanionVoiceEngine.isUsable and
                // VoiceEngineUtils.getAvailableCompanionVoiceEngines. All three must name the same
                // permission to agree on which apps are companions.
                boolean permissionGranted = context.getPackageManager().checkPermission(
                        "com.velnenor.hostapp.xea10.permission.REMOTE_SERVICE",
                        applicationInfo.packageName) == PackageManager.PERMISSION_GRANTED;
                if (permissionGranted) {
                    return createCompanionInstance(context, applicationInfo);
                }
            }
        }
        return null;
    }

    /**
     * Creates an instance of {@link VoiceEngine} representing another voice engine.
     * @param context application context
     * @param activityInfo voice engine activity info
     * @return VoiceEngine representing other voice engine
     */
    public static VoiceEngine createOtherInstance(Context context, ActivityInfo activityInfo) {
        return new CoreVoiceEngine(context, VoiceEngine.Type.OTHERS, activityInfo);
    }

    /**
     * Creates an instance of {@link VoiceEngine} representing another voice engine.
     * @param context application context
     * @param defaultVoiceEnginePackage the default voice engine package
     * @param defaultVoiceEngineClass the default voice engine class
     * @return VoiceEngine representing other voice engine, null if no activity is found
     */
    public static VoiceEngine createOtherInstance(Context context, String defaultVoiceEnginePackage, String defaultVoiceEngineClass) {
        VoiceEngine defaultVoiceEngine = null;
        PackageManager pm = context.getPackageManager();
        // The explicit class narrows the query to that one component, and it must handle
        // ACTION_VOICE_COMMAND. Otherwise the list is empty and null is returned.
        Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND);
        intent.setClassName(defaultVoiceEnginePackage, defaultVoiceEngineClass);
        List<ResolveInfo> resolveActivityList = pm.queryIntentActivities(intent, 0);
        if (resolveActivityList != null && resolveActivityList.size() > 0) {
            ResolveInfo defaultVoiceEngineInfo = resolveActivityList.get(0);
            defaultVoiceEngine = createOtherInstance(context, defaultVoiceEngineInfo.activityInfo);
        }
        return defaultVoiceEngine;
    }

    /**
     * Serves SONY, ANYTIME_TALK and OTHERS. For the first two, identity comes from the type alone;
     * for OTHERS it comes from the activity info.
     */
    private static class CoreVoiceEngine implements VoiceEngine {

        private Context mContext;
        private VoiceEngine.Type mType;
        private ActivityInfo mActivityInfo;
        private PackageManager mPackageManager;

        /**
         * Creates an instance of {@link VoiceEngine}.
         *
         * @param context      context
         * @param type         type of the voice engine
         * @param activityInfo activity info of the voice engine queried from the package manager,
         *                     or null if the engine is not handled by an activity
         */
        public CoreVoiceEngine(Context context, VoiceEngine.Type type, ActivityInfo activityInfo) {
            mContext = context;
            mType = type;
            mActivityInfo = activityInfo;
            // Cached once for loading the icon and label of OTHERS engines.
            mPackageManager = mContext.getPackageManager();
        }

        @Override
        public Type getType() {
            return mType;
        }

        @Override
        @Nullable
        public String getPackageName() {
            return mActivityInfo != null ? mActivityInfo.packageName : null;
        }

        @Override
        @Nullable
        public String getClassName() {
            return mActivityInfo != null ? mActivityInfo.name : null;
        }

        @Override
        public Drawable getIcon() {

            if (mType == VoiceEngine.Type.SONY) {
                // Resources.getDrawable(int, Theme) exists only from API 21. ContextCompat covers
                // older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return mContext.getResources().getDrawable(R.drawable.host_sony_voice_control_icon, mContext.getTheme());
                } else {
                    return ContextCompat.getDrawable(mContext, R.drawable.host_sony_voice_control_icon);
                }
            } else if (mType == VoiceEngine.Type.ANYTIME_TALK) {
                // ANYTIME_TALK has no icon, so callers must handle null.
                return null;
            } else {
                return mActivityInfo != null ? mActivityInfo.applicationInfo.loadIcon(mPackageManager) : null;
            }
        }

        @Override
        public CharSequence getLabel() {

            if (mType == VoiceEngine.Type.SONY) {
                return mContext
                        .getString(R.string.host_strings_long_press_command_sony_voice_command_txt);
            } else if (mType == VoiceEngine.Type.ANYTIME_TALK) {
                return mContext
                        .getString(R.string.anytime_talk_strings_anytime_talk_title_txt);
            } else {
                return mActivityInfo != null ? mActivityInfo.applicationInfo.loadLabel(mPackageManager) : null;
            }
        }

        @Override
        public Intent getIntent() {

            Intent intent = null;
            // Only OTHERS engines get an intent. NEW_TASK allows starting it from a non-activity
            // context. NO_HISTORY and EXCLUDE_FROM_RECENTS keep it out of the back stack and the
            // recents list.
            if (mType != VoiceEngine.Type.SONY && mType != VoiceEngine.Type.ANYTIME_TALK) {
                intent = new Intent(Intent.ACTION_VOICE_COMMAND);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // OTHERS engines need non-null activity info here.
                intent.setClassName(mActivityInfo.packageName, mActivityInfo.name);
            }
            return intent;
        }

        @Override
        public boolean isUsable() {
            // An OTHERS engine is usable when its activity needs no permission, or when this app
            // holds the permission it needs.
            return mType == VoiceEngine.Type.SONY || mType == VoiceEngine.Type.ANYTIME_TALK
                    || (mActivityInfo != null &&
                    (mActivityInfo.permission == null ||
                            mContext.checkCallingOrSelfPermission(mActivityInfo.permission) ==
                                    PackageManager.PERMISSION_GRANTED));
        }

        @Override
        public String toString() {
            // Builds the label through getLabel, so logging a list of engines loads every label
            // from the package manager.
            return "GestureType=" + mType
                    + " Label=" + getLabel();
        }
    }

    /**
     * A companion is never started by intent; getIntent and getClassName are always null. Identity
     * is its package name.
     */
    private static class CompanionVoiceEngine implements VoiceEngine {

        private ApplicationInfo mApplicationInfo;

        private Context mContext;

        public CompanionVoiceEngine(Context context, ApplicationInfo applicationInfo) {
            mContext = context;
            mApplicationInfo = applicationInfo;
        }

        @Override
        public Type getType() {
            return VoiceEngine.Type.COMPANION;
        }

        @Override
        public String getPackageName() {
            // Requires non-null application info; every accessor here dereferences it.
            return mApplicationInfo.packageName;
        }

        @Override
        @Nullable
        public String getClassName() {
            return null;
        }

        @Override
        public Drawable getIcon() {
            return mApplicationInfo.loadIcon(mContext.getPackageManager());
        }

        @Override
        public CharSequence getLabel() {
            return mApplicationInfo.loadLabel(mContext.getPackageManager());
        }

        @Override
        @Nullable
        public Intent getIntent() {
            return null;
        }

        @Override
        public boolean isUsable() {
            // Checked on every call, so a permission change is reflected without recreating the
            // engine.
            return mContext.getPackageManager().checkPermission("com.velnenor.hostapp.xea10.permission.REMOTE_SERVICE",
                    getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }

        @Override
        public String toString() {
            return "GestureType=" + VoiceEngine.Type.COMPANION
                    + " Label=" + getLabel();
        }
    }
}
