/*
 * Decides whether an installed package is signed by one expected certificate by hashing its
 * signing certificate with SHA-256 and comparing the uppercase hex text with a given hash.
 * isPermitted drives the chain hash, computeSha256, byte2hex; a failure at any step yields null,
 * which never equals the expected text, so the answer is false. getPackageNameFromUid stands apart
 * and maps a uid to a package name.
 */
package jp.co.draratro.agent.service.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *
 * validate package certificate
 *
 */
public final class PkgCert {

    private PkgCert() { }

    public static boolean isPermitted(final Context context,
                                      final String packageName,
                                      final String keyhash) {

        if (keyhash == null) {return false;}

        // Spaces are stripped but case is kept, so the expected hash must already be uppercase to
        // match byte2hex output.
        String keyhashNodelimiter = keyhash.replaceAll(" ", "");

        return keyhashNodelimiter.equals(hash(context, packageName));
    }

    private static String hash(final Context context,
                               final String packageName) {
        if (packageName == null) {return null;}

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);

            // A package with zero or several signatures gets no hash and so is never permitted.
            if (info.signatures.length != 1) {
                // there should be one and only one certificate
                return null;
            }

            return byte2hex(
                    computeSha256(info.signatures[0].toByteArray()));
        } catch (PackageManager.NameNotFoundException nnfe) {
            return null;
        }
    }

    private static byte[] computeSha256(final byte[] certBytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return md.digest(certBytes);
        } catch (NoSuchAlgorithmException nsae) {
            // no such algorithm it is
        }
        return null;
    }

    private static String byte2hex(final byte[] bytes) {
        if (bytes == null) {return null;}

        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two uppercase hex digits, e.g. -1 gives "FF" and 10 gives "0A", so
            // a 32-byte digest gives 64 characters.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static String getPackageNameFromUid(final Context context, int uid){
        PackageManager packageManager = context.getPackageManager();
        String packageName[] = packageManager.getPackagesForUid(uid);
        // Several packages can share a uid; only the first one listed is returned, and null when
        // none is found.
        if(packageName != null && packageName.length > 0){
            return packageName[0];
        }else {
            return null;
        }
    }

}
