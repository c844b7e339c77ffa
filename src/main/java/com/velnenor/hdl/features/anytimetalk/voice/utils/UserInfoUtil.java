package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.user.data.UserInfo;

/**
 * user info related utilities.
 */
public class UserInfoUtil {

    /**
     * Return user info information in String.
     *
     * @param info UserInfo of Anytime Talk.
     * @return String of user info to be shown in Log.If info is null, null will be returned.
     */
    @Nullable
    public static String  toString(UserInfo info) {
        // Stays null when info is null.
        String logText = null;

        if(info != null) {
            // Format is name(state,id), e.g. name "A", state S and id 7 give "A(S,7)".
            logText = info.getDisplayName()
                    + "(" + info.getOnlineState() + "," + info.getId() + ")" ;
        }

        return logText;
    }
}
