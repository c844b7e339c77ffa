package com.velnenor.hostapp.xer10.util;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Group name display related util.
 */
public class GroupUtil {

    /**
     * Remove google domain from a email address. i.e. @gmail.com
     *
     * @param email address
     * @return email address
     */
    public static String removeDomainNameFromGmail(@NonNull final String email) {
        // Keep the address as is when it starts with '@gmail'.
        if (email.indexOf("@gmail") == 0) {
            // For "@gmail.com", split would give "" as its first element. This guard keeps the
            // whole address instead of returning an empty name.
            return email;
        }

        String[] userNames = email.split("@gmail");
        return userNames[0];
    }

    /**
     * Split domain name from email.
     *
     * @param email address
     * @return {email name, domain name}
     */
    @NonNull
    public static List<String> splitDomainName(final String email) {
        // Null is treated as empty, which yields ["", ""].
        String targetEmail = email == null ? "" : email;
        // split drops trailing empty strings, so "user@" gives ["user"] and the domain becomes "".
        // With "a@b@c" the domain is "b" and "c" is dropped.
        String[] strArray = targetEmail.split("@");

        List<String> results = new ArrayList<>();

        results.add(strArray[0]);

        if (strArray.length < 2) {
            results.add("");
        } else {
            results.add(strArray[1]);
        }
        return results;
    }
}
