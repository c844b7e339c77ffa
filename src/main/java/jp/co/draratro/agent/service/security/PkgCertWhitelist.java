/*
 * Holds expected certificate hashes keyed by package name and answers permission checks by passing
 * the stored hash to PkgCert.isPermitted.
 */
package jp.co.draratro.agent.service.security;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * maps each package name
 * to one certificate key hash
 *
 */
public final class PkgCertWhitelist {

    private final Map<String, String> mWhitelist = new HashMap<String, String>();

    public boolean add(final String packageName,
                       final String keyhash) {
        if (packageName == null) { return false;}
        if (keyhash == null) { return false;}

        // A hash is accepted only when, after removing spaces, it is exactly 64 hex digits; it is
        // stored uppercased so it can match PkgCert's output, and a repeated package name replaces
        // the earlier entry.
        String nodelimiter = keyhash.replaceAll(" ", "");
        if (nodelimiter.length() != 64) {
            return false;
        } else {
            nodelimiter = nodelimiter.toUpperCase();
            if (nodelimiter.replaceAll("[0-9A-F]+", "").length() != 0) {
                return false;
            } else {
                mWhitelist.put(packageName, nodelimiter);
                return true;
            }
        }
    }

    public boolean isPermitted(final Context context,
                               final String packageName) {
        // For a package never added the lookup gives null, which PkgCert.isPermitted rejects.
        return PkgCert.isPermitted(
                context,
                packageName,
                mWhitelist.get(packageName)
        );
    }
}
