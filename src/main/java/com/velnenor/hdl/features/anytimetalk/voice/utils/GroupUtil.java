/*
 * Splits a "name@alias" string into exactly two parts.
 */
package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class GroupUtil {

    @NonNull
    public static List<String> splitDomainName(String domainNameAndAliasName) {
        if (domainNameAndAliasName == null) {
            domainNameAndAliasName = "";
        }
        final String[] splited =
                domainNameAndAliasName.split("@", -1);
        final List<String> result = new ArrayList<>();
        result.add(splited[0]);
        if (splited.length < 2) {
            result.add("");
        } else {
            result.add(splited[1]);
        }
        return result;
    }
}
