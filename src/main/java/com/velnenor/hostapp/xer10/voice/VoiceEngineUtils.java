package com.velnenor.hostapp.xer10.voice;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Represents a helper class to work with {@link VoiceEngine}
 */
public class VoiceEngineUtils {

    /**
     * Check if two voice engines represent the same engine
     * @param first first voice engine
     * @param second second voice engine
     * @return true if both represent the same engine, false otherwise
     */
    public static boolean isSame(VoiceEngine first, VoiceEngine second) {
        // Also covers both arguments being null.
        if (first == second) {
            return true;
        }

        if (first == null || second == null) {
            return false;
        }

        if (first.getType() != second.getType()) {
            return false;
        }

        // Any two SONY engines are the same regardless of instance. ANYTIME_TALK falls to the last
        // branch, where two instances with null package and class compare equal.
        if (first.getType() == VoiceEngine.Type.SONY) {
            return true;
        } else if (first.getType() == VoiceEngine.Type.COMPANION) {
            return Objects.equals(first.getPackageName(), second.getPackageName());
        } else {
            return Objects.equals(first.getPackageName(), second.getPackageName())
                    && Objects.equals(first.getClassName(), second.getClassName());
        }
    }

    /**
     * Get available companion apps which can be used as voice engine companions.
     *
     * @param context app context
     * @return available voice engines
     */
    public static List<VoiceEngine> getAvailableCompanionVoiceEngines(Context context) {

        // Returns a new mutable list, empty when no installed app holds the permission. Each call
        // rescans all installed applications.
        List<ApplicationInfo> installedApplications = context.getPackageManager().getInstalledApplications(0);
        List<VoiceEngine> availableVoiceEngines = new ArrayList<>();
        for (ApplicationInfo applicationInfo : installedApplications) {
            boolean permissionGranted = context.getPackageManager().checkPermission(
                    "com.velnenor.hostapp.xea10.permission.REMOTE_SERVICE",
                    applicationInfo.packageName) == PackageManager.PERMISSION_GRANTED;
            if (permissionGranted) {
                VoiceEngine companionVoiceEngine = VoiceEngineFactory.createCompanionInstance(context, applicationInfo);
                availableVoiceEngines.add(companionVoiceEngine);
            }
        }
        return availableVoiceEngines;
    }
}
