/*
 * Describes one component line as a type, an item id, a VersionPack and optional extra text. parse
 * turns a line such as sagent-recipe-flight-s1p1r1 into an item, checking the header, the part
 * count and which versions each type must carry. format rebuilds the line without the extra text
 * and also drives equals and hashCode. getFullName joins the id code with the version name, and
 * both strings are built on first use and then kept.
 */
package com.draratro.csx.sagent.util.component_config;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * Immutable object
 * <p/>
 * ID Rule
 *   s(xxx): support file version
 *   p(xxx): presentation file version
 *   r(xxx): reverse invoker file version
 * </pre>
 */
public final class ComponentConfigItem implements SAgentSerializable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ComponentConfigItem.class);

    public static final String HEADER = "sagent";

    private ComponentConfigItemType mType;

    private ComponentConfigItemId mId;

    private VersionPack mVersionPack;

    /*
     * e.g. Single origin tea!
     */
    private String mExtra;

    /**
     * Caches for getFullName and format, filled on first call; transient, so Java serialization
     * skips them and they are rebuilt while null.
     */
    private transient String mFullName;

    private transient String mFormat;

    public ComponentConfigItem(ComponentConfigItemType type, ComponentConfigItemId compoItemId, Integer supportVersion,
            Integer presentationVersion, Integer reverseInvokerVersion) {
        this(type, compoItemId, supportVersion, presentationVersion, reverseInvokerVersion, (String) null);
    }

    public ComponentConfigItem(ComponentConfigItemType type, ComponentConfigItemId compoItemId, Integer supportVersion,
            Integer presentationVersion, Integer reverseInvokerVersion, String extra) {
        this(type, compoItemId, new VersionPack(supportVersion, presentationVersion, reverseInvokerVersion), extra);
    }

    private ComponentConfigItem(ComponentConfigItemType type, ComponentConfigItemId id, VersionPack versionPack, String extra) {

        // A null type or id is rejected with UNKNOWN_ERROR rather than a syntax error; parse
        // reaches this when the id part is empty, since ComponentConfigItemId.valueOf then returns
        // null.
        if (type == null || id == null) {
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Cannot create ComponentConfigItem");
        }

        mType = type;
        mId = id;

        mVersionPack = Preconditions.checkNotNull(versionPack);
        mExtra = extra;
    }

    public ComponentConfigItemType getType() {
        return mType;
    }

    public ComponentConfigItemId getId() {
        return mId;
    }

    /**
     * If ComponentConfigItem is not Support File, return null.
     *
     * @return Support file version
     */
    public Integer getSupportVersion() {
        return mVersionPack.getSupportVersion();
    }

    /**
     * If ComponentConfigItem is not Presentation File, return null.
     *
     * @return Presentation file version
     */
    public Integer getPresentationVersion() {
        return mVersionPack.getPresentationVersion();
    }

    /**
     * If ComponentConfigItem is not Reverse Invoker File, return null.
     *
     * @return Reverse invoker file version
     */
    public Integer getReverseInvokerVersion() {
        return mVersionPack.getReverseInvokerVersion();
    }

    /**
     * Return version name getting from own version.
     *
     * @return version name
     */
    public String getVersionName() {
        return mVersionPack.getVersionName();
    }

    /**
     * @return id + "_" + versionName
     */
    public String getFullName() {
        if (mFullName == null) {
            // For id flight with versions s1p1r1 this gives flight_s1p1r1.
            mFullName = getId().getCode() + "_" + getVersionName();
        }

        return mFullName;
    }

    public String getExtra() {
        return mExtra;
    }

    /**
     * Format to String.
     *
     * @return string data.
     */
    public String format() {
        if (mFormat == null) {
            // The extra text is left out, so a line with or without trailing extra text formats
            // alike.
            mFormat = HEADER + "-" + mType.getName() + "-" + mId.getCode() + "-" + getVersionName();
        }

        return mFormat;
    }

    @Override
    public String toString() {
        return format();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ComponentConfigItem)) {
            return false;
        }
        // Compares formatted lines, so two items that differ only in extra text are equal.
        return format().equals(((ComponentConfigItem) obj).format());
    }

    @Override
    public int hashCode() {
        // Derived from format like equals, so equal items share a hash.
        int hc = 31 * format().hashCode();
        return hc;
    }

    /**
     * Parse ComponentConfigItem.
     *
     * @param str String must satisfy below format.
     *            [format] sagent-{TYPE.name}-{ComponentConfigItemId.code}-{componentConfigItem.versionName} {extraString} [example]
     *            sagent-recipe-flight-s1p1r1 Single origin tea!
     * @return ComponentConfigItem
     */
    public static ComponentConfigItem parse(String str) {
        assertCondition(str != null, str);

        str = str.trim();
        String extra = null;

        // The first space splits off the extra text: for sagent-recipe-flight-s1p1r1 Single origin
        // tea! the index is 27, extra becomes Single origin tea! and str keeps the part before it.
        int spaceIdx = str.indexOf(" ");
        if (spaceIdx > 0) {
            extra = str.substring(spaceIdx).trim();
            str = str.substring(0, spaceIdx);
        }

        // Exactly four dash-separated parts are needed, so an id code containing a dash fails;
        // split drops trailing empty parts, so a line ending in a dash also fails the count.
        String[] splits = str.split("-");
        assertCondition(splits.length == 4, str);
        assertCondition(HEADER.equals(splits[0]), str);

        ComponentConfigItemType type = ComponentConfigItemType.fromName(splits[1]);
        ComponentConfigItemId id = ComponentConfigItemId.valueOf(splits[2]);
        // VersionPack.parse may throw its own syntax error before the type is checked.
        VersionPack versionPack = VersionPack.parse(splits[3]);

        // fromName returns null for an unknown type name such as foo, which is rejected here.
        assertCondition(type != null, str);

        switch (type) {
            // A recipe needs nonzero support and presentation versions and any reverse invoker
            // version, so s1p1r0 passes but s1p0r0 and s1p1 fail.
            case RECIPE:
                assertCondition(!isNullOrZero(versionPack.getSupportVersion()), str);
                assertCondition(!isNullOrZero(versionPack.getPresentationVersion()), str);
                assertCondition((versionPack.getReverseInvokerVersion() != null), str);
                break;
            case REVERSE_INVOKER:
                // A reverse invoker carries only a nonzero r version, so r1 passes while s1r1 and
                // r0 fail.
                assertCondition(versionPack.getSupportVersion() == null, str);
                assertCondition(versionPack.getPresentationVersion() == null, str);
                assertCondition(!isNullOrZero(versionPack.getReverseInvokerVersion()), str);
                break;
            default:
                assertCondition(false, str);
        }

        return new ComponentConfigItem(type, id, versionPack, extra);
    }

    private static boolean isNullOrZero(Integer value) {
        return value == null || value == 0;
    }

    /**
     * Shared failure path for parse: logs the offending text and throws
     * COMPONENT_CONFIG_ITEM_SYNTAX_ERROR without a cause.
     */
    private static void assertCondition(boolean condition, String str) {
        if (!condition) {
            LOGGER.error("ComponentConfigItem syntax error: " + str);
            throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_ITEM_SYNTAX_ERROR);
        }
    }

}
