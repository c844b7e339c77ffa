/*
 * Builds a map key from an item id code, a version name and a normalized locale, and computes the
 * hash once when the key is made. One constructor takes these parts from a ComponentConfigItem.
 * valueOf rebuilds a key from the code_version_locale text that toString writes. Every path sends
 * the locale through getResourceLocale, so keys built for en_US and en are equal.
 */
package com.draratro.csx.sagent.util.component_config;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;

import java.util.Locale;

/**
 * <pre>
 * ComponentConfigItem resource key.
 * 
 * ComponentConfigItem ID + versionName + Locale.
 * </pre>
 */
public final class ComponentConfigItemResourceKey implements SAgentSerializable {

    private final String mComponentConfigItemIdCode;
    private final String mVersionName;
    private final Locale mLocale;

    /**
     * Can be computed once because all three fields are final and assigned before calcHashCode
     * runs in each constructor.
     */
    private final int mHashCode;

    private ComponentConfigItemResourceKey(String componentConfigItemIdCode, String versionName, Locale locale) {
        mComponentConfigItemIdCode = componentConfigItemIdCode;
        mVersionName = versionName;
        mLocale = getResourceLocale(locale);
        mHashCode = calcHashCode();
    }

    public ComponentConfigItemResourceKey(ComponentConfigItem componentConfigItem, Locale locale) {
        if (componentConfigItem == null) {
            throw new NullPointerException("The parameter componentConfigItem should not be null.");
        }
        mComponentConfigItemIdCode = componentConfigItem.getId().getCode();
        // Only the support and reverse invoker versions go in, so s1p1r0 and s1p2r0 share the
        // version s1r0; a null version prints as null, so an item with only r1 gives snullr1.
        mVersionName = "s" + componentConfigItem.getSupportVersion() + "r" + componentConfigItem.getReverseInvokerVersion();
        mLocale = getResourceLocale(locale);
        mHashCode = calcHashCode();
    }

    private int calcHashCode() {
        int hc = 17;
        hc = 31 * hc + mComponentConfigItemIdCode.hashCode();
        hc = 31 * hc + mVersionName.hashCode();
        hc = 31 * hc + mLocale.hashCode();
        return hc;
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ComponentConfigItemResourceKey)) {
            return false;
        }

        ComponentConfigItemResourceKey target = (ComponentConfigItemResourceKey) obj;

        return !(!mComponentConfigItemIdCode.equals(target.mComponentConfigItemIdCode)
                || !mLocale.equals(target.mLocale)
                || !mVersionName.equals(target.mVersionName));
    }

    @Override
    public String toString() {
        return mComponentConfigItemIdCode + "_" + mVersionName + "_" + mLocale;
    }

    private static Locale getResourceLocale(Locale locale) {
        if (locale == null) {
            throw new NullPointerException("The parameter locale should not be null.");
        }

        // Only en_GB, pt_BR, zh_TW and zh_CN keep their country; any other locale is cut to its
        // language, so en_US becomes en and fr_CA becomes fr.
        if ("GB".equals(locale.getCountry()) && "en".equals(locale.getLanguage())) {
            return locale;
        }

        if ("BR".equals(locale.getCountry()) && "pt".equals(locale.getLanguage())) {
            return locale;
        }

        if ("TW".equals(locale.getCountry()) && "zh".equals(locale.getLanguage())) {
            return locale;
        }

        if ("CN".equals(locale.getCountry()) && "zh".equals(locale.getLanguage())) {
            return locale;
        }

        return new Locale(locale.getLanguage());
    }

    public static ComponentConfigItemResourceKey valueOf(String key) {
        if (key == null) {
            throw new NullPointerException("The parameter key should not be null.");
        }
        String[] splited = key.split("_");

        // Accepts code_version_language or code_version_language_country: flight_s1r0_en_GB splits
        // into four parts and gives Locale en_GB, while an underscore inside the code or version
        // shifts the parts.
        if (splited.length < 3 || 4 < splited.length) {
            throw new IllegalArgumentException("Illegal resourceKey name:" + key);
        }

        String version = splited[1];
        Locale locale = (splited.length == 3) ? new Locale(splited[2]) : new Locale(splited[2], splited[3]);
        String comId = splited[0];

        return new ComponentConfigItemResourceKey(comId, version, locale);
    }
}
