package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Service information telling whether the current language is supported.
 */
public class LanguageSupport extends ServiceInfo {

    public static enum SupportType implements Transportable {
        UNKNOWN,
    }

    private final SupportType mSupportType;

    public LanguageSupport(final SupportType supportType) {
        mSupportType = supportType;
    }
}
