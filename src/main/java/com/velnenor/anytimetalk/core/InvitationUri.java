/*
 * Constants for building and reading room invitation links, plus a check that an invitation's API
 * version is one this build accepts.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class InvitationUri {

    static final String ROOM_INVITATION_SCHEME = "anytimetalk";
    static final String LINK_SCHEME = "https";
    static final String HOST = "com.velnenor.feature.anytimetalk";

    static final String KEY_ROOM_ID = "group_id";
    static final String KEY_EXPIRES = "expires";
    static final String KEY_ACCESS_ID = "access_id";
    static final String KEY_API_VERSION = "api_version";
    static final String KEY_ACTION = "action";
    static final String KEY_KEYCODE = "key";

    static final String VALUE_ACTION = "invite";

    static final String PARAM_EFR = "efr";
    static final String PARAM_OFL = "ofl";

    static final String VALUE_EFR = "1";

    static final String GOOGLE_PLAY_LINK = "https://play.google.com/store/apps/details?id=com.velnenor.hostapp.xea20";
    static final String IOS_BUNDLE_ID = "com.velnenor.ios.hostapp.xea20";

    static int getApiVersion(@NonNull Context context) {
        return context.getResources().getInteger(R.integer.api_version);
    }

    /**
     * Returns true only when the local API version is at most the target. With a local version of
     * 3, "4" or "3" gives true, while "2", null or a non-number such as "abc" gives false.
     */
    static boolean isSupportedVersion(@NonNull Context context,
                                      @Nullable String targetVersion) {
        if (targetVersion == null) {
            return false;
        }

        int apiVersion = InvitationUri.getApiVersion(context);
        try {
            return apiVersion <= Integer.parseInt(targetVersion);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
