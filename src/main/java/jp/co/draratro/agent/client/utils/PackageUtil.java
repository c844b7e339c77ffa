/*
 * Checks installed packages through PackageManager: whether a package is installed and enabled,
 * and whether its single signing certificate hashes, by SHA-256 in uppercase hex, to an expected
 * value.
 */
package jp.co.draratro.agent.client.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * パッケージ関連の操作を担うクラス
 */
public class PackageUtil {

    private static final Logger mLogger = LoggerFactory.getLogger(PackageUtil.class);

    private PackageUtil() {
    }

    /**
     * パッケージを正しい物か検証する。
     *
     * @param pm              {@link PackageManager}
     * @param packageName     パッケージ名
     * @param signatureSha256 署名
     * @return 有効であるかどうかの真偽値
     */
    public static boolean isValidPackage(PackageManager pm, String packageName, String signatureSha256) {
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only a package with exactly one signature is checked; any other count is rejected.
            if (info.signatures.length == 1) {
                byte[] signatureBytes = info.signatures[0].toByteArray();
                // The hash is uppercase hex with no separators, so signatureSha256 must be
                // non-null and 64 uppercase hex characters to match; a null hash never equals it.
                String hash = byte2hex(computeSha256(signatureBytes));
                if (signatureSha256.equals(hash)) {
                    return true;
                } else {
                    mLogger.debug("Hash is not matched with correct package. The package may be malicious one.");
                }
            } else {
                mLogger.debug("It has more than one signature certificate. This is unexpected.");
            }
        } catch (PackageManager.NameNotFoundException e) {
            mLogger.debug(packageName + " not found");
        }
        return false;
    }

    /**
     * Returns null when SHA-256 is unavailable, which isValidPackage treats as a mismatch.
     */
    private static byte[] computeSha256(byte[] input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return md.digest(input);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static String byte2hex(byte[] bytes) {
        if (null != bytes) {
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // %02X pads to two digits and treats negative bytes as unsigned, e.g. 0x0A gives
                // "0A" and -1 gives "FF".
                result.append(String.format("%02X", b));
            }
            return result.toString();
        } else {
            return null;
        }
    }

    /**
     * 現在のデバイスにそのパッケージがインストールされているかどうかを返す。
     *
     * @param pm              {@link PackageManager}
     * @param packageName 確認したいパッケージ名
     * @return 存在し有効であればtrue
     */
    public static boolean isPackageInstalled(PackageManager pm, String packageName) {
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            // An installed but disabled package counts as not installed.
            return applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
