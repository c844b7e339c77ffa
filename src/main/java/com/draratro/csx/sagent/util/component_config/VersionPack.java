/*
 * Holds up to three optional version numbers, for support, presentation and reverse invoker,
 * written as a version name such as s1p1r0. parse reads such a name letter by letter into a pack.
 * getVersionName writes it back in fixed s, p, r order and caches the result. ComponentConfigItem
 * uses both to read and print the last part of a config line and to check which versions each item
 * type has.
 */
package com.draratro.csx.sagent.util.component_config;

import com.draratro.csx.sagent.fw.common.ValueObject;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * Version pack
 * </pre>
 */
final class VersionPack extends ValueObject implements SAgentSerializable {

    private static final Logger LOGGER = LoggerFactory.getLogger(VersionPack.class);

    private Integer mSupportVersion;

    private Integer mPresentationVersion;

    private Integer mReverseInvokerVersion;

    /**
     * Built lazily by getVersionName; transient, so Java serialization skips it and it is rebuilt
     * from the three fields.
     */
    private transient String mVersionName;

    /**
     * Leaves all three versions null for parse to fill in.
     */
    private VersionPack() {
    }

    VersionPack(Integer supportVersion, Integer presentationVersion, Integer reverseInvokerVersion) {
        mSupportVersion = supportVersion;
        mPresentationVersion = presentationVersion;
        mReverseInvokerVersion = reverseInvokerVersion;
    }

    Integer getSupportVersion() {
        return mSupportVersion;
    }

    Integer getPresentationVersion() {
        return mPresentationVersion;
    }

    Integer getReverseInvokerVersion() {
        return mReverseInvokerVersion;
    }

    String getVersionName() {
        // Absent versions are skipped and present ones follow s, p, r order, so parsing r1p2 and
        // naming it yields p2r1, and a pack with every version null yields an empty name.
        if (mVersionName == null) {
            StringBuilder sb = new StringBuilder();
            if (mSupportVersion != null) {
                sb.append('s').append(mSupportVersion);
            }
            if (mPresentationVersion != null) {
                sb.append('p').append(mPresentationVersion);
            }
            if (mReverseInvokerVersion != null) {
                sb.append('r').append(mReverseInvokerVersion);
            }
            mVersionName = sb.toString();
        }

        return mVersionName;
    }

    @Override
    public String toString() {
        return getVersionName();
    }

    static VersionPack parse(String str) {
        VersionPack pack = new VersionPack();

        // i moves forward here and in the digit loop below, so each pass reads one letter and the
        // digits after it; an empty string leaves every version null.
        for (int i = 0; i < str.length();) {
            char type = str.charAt(i++);
            switch (type) {
                case 's':
                case 'p':
                case 'r':
                    StringBuilder numStr = new StringBuilder();
                    // Collects the run of digits after the letter and stops at the next non-digit,
                    // which the outer loop then reads as a letter.
                    for (; i < str.length(); ++i) {
                        char chOfInt = str.charAt(i);
                        if (!Character.isDigit(chOfInt)) {
                            break;
                        }
                        numStr.append(chOfInt);
                    }

                    int intVal;
                    try {
                        // An empty run, as in s or sp1, or a number beyond int range makes
                        // parseInt fail and becomes a syntax error; leading zeros vanish, so s01
                        // reads as 1.
                        intVal = Integer.parseInt(numStr.toString());
                    } catch (NumberFormatException e) {
                        LOGGER.debug("ComponentConfigItem versionName syntax error: " + str, e);
                        throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_ITEM_SYNTAX_ERROR, e);
                    }

                    switch (type) {
                        case 's':
                            // A letter seen twice, as in s1s2, is a syntax error.
                            if (pack.mSupportVersion != null) {
                                LOGGER.debug("ComponentConfigItem versionName syntax error: " + str);
                                throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_ITEM_SYNTAX_ERROR);
                            }
                            pack.mSupportVersion = intVal;
                            break;
                        case 'p':
                            if (pack.mPresentationVersion != null) {
                                LOGGER.debug("ComponentConfigItem versionName syntax error: " + str);
                                throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_ITEM_SYNTAX_ERROR);
                            }
                            pack.mPresentationVersion = intVal;
                            break;
                        case 'r':
                            if (pack.mReverseInvokerVersion != null) {
                                LOGGER.debug("ComponentConfigItem versionName syntax error: " + str);
                                throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_ITEM_SYNTAX_ERROR);
                            }
                            pack.mReverseInvokerVersion = intVal;
                            break;
                        // Not reached, since the outer switch only lets s, p and r through.
                        default:
                            LOGGER.debug("ComponentConfigItem versionName syntax error: " + str);
                            throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_ITEM_SYNTAX_ERROR);
                    }
                    break;

                default:
                    // Any other character, including an uppercase letter or a leading digit as in
                    // 1s, fails the parse.
                    LOGGER.debug("ComponentConfigItem versionName syntax error: " + str);
                    throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_ITEM_SYNTAX_ERROR);
            }
        }

        return pack;
    }

}
