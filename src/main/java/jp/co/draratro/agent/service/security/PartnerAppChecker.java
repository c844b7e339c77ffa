package jp.co.draratro.agent.service.security;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <pre>
 * A tool for checking to allow or disallow partner app, and check myself
 *  com.draratro.csx.sagent.miraitestapp : use for smart speaker development or/and test
 *  com.velnenor.hostapp.xea10     : use for the SAgent app for XperiaTM
 *  including my package name : released version, prototype version etc.
 * </pre>
 *
 */
public final class PartnerAppChecker {

    /** for activate service not from agent setting apps but from partner apps */
    private static final String PARTNER_KEY_HASH_1 = "A53383FD 4BD69377 0E16B161 10AE7656 C4328A4B 7BE40A23 F2DF2798 9651695E";
    private static final String PARTNER_KEY_HASH_2 = "BA96BD54 B5E71823 644C8263 09AB4B2A AF254302 1779E40D 46F5A151 BDCE4F62";
    private static final String PARTNER_PKG_NAME_1 = "com.draratro.csx.sagent.miraitestapp";
    private static final String PARTNER_PKG_NAME_2 = "com.velnenor.hostapp.xea10";

    /** for checking plugins key hash */
    private static final String PLUGIN_KEY_HASH = "80E58AC7 A1E6DB85 B8490923 38947E89 0D0FA87B A932434C AB31B261 D3AA8559";
    private static final String PLUGIN_KEY_HASH_FOR_TEST = "D14193AA A3652791 F74571AF 691E5356 43FD354D BC85ED6E 6ACE6C64 E0EF1C65";
    private static final String PLUGIN_KEY_HASH_FOR_TEST2 = "A53383FD 4BD69377 0E16B161 10AE7656 C4328A4B 7BE40A23 F2DF2798 9651695E";
    private static final String PLUGIN_KEY_HASH_FOR_TEST3 = "72F4880F CF97E393 7A23C301 2413D17D 96FC8A9F AB958E02 A2655E71 7612570F";


    /** myself package name */
    private static final String MY_PKG_NAME1 = "jp.co.draratro.agent.proto1";
    private static final String MY_PKG_NAME2 = "jp.co.draratro.agent.voicecontrol3";
    private static final String MY_PKG_NAME3 = "com.velnenor.hostapp.xea10";
    private static final String MY_PKG_NAME4 = "jp.co.draratro.agent.client.test";

    /** my own package name list where it's actual authentication is done, by my internal apps' own mechanism. */
    private static final List<String> sMyPkgNameList =
            Arrays.asList(MY_PKG_NAME1, MY_PKG_NAME2, MY_PKG_NAME3, MY_PKG_NAME4);

    private static final Logger sLogger =
            LoggerFactory.getLogger(PartnerAppChecker.class.getSimpleName());

    private static PkgCertWhitelist sWhitelist;

    private PartnerAppChecker() { }

    private static void buildWhitelist() {

        sWhitelist = new PkgCertWhitelist();
        sWhitelist.add(PARTNER_PKG_NAME_1, PARTNER_KEY_HASH_1);
        sWhitelist.add(PARTNER_PKG_NAME_2, PARTNER_KEY_HASH_2);
    }

    /**
     *
     * parter app is allowed when its package with key-hash on
     * its whitelist
     *
     */
    public static boolean checkPartner(final Context context,
                                       final String packageName) {
        if (sWhitelist == null) {
            buildWhitelist();
        }

        return sWhitelist.isPermitted(context, packageName)
                || (checkMyself(packageName) && isSignedLikeMe(context, packageName));
    }

    /**
     *
     * Correspond to multiple plugins
     *
     */
    public static boolean checkPlugin(final Context context,
                                      final String pluginPkgName) {

        return PkgCert.isPermitted(context, pluginPkgName, PLUGIN_KEY_HASH);
    }

    /**
     *
     * check myself package name where it's actual authentication is done,
     * by my internal apps' own mechanism.
     *
     */
    public static boolean checkMyself(final String packageName) {
        sLogger.debug(packageName);
        return sMyPkgNameList.contains(packageName);
    }

    private static boolean isSignedLikeMe(final Context context, final String packageName) {
        return context.getPackageManager().checkSignatures(context.getPackageName(), packageName)
                == PackageManager.SIGNATURE_MATCH;
    }
}
