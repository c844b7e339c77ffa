package com.draratro.csx.sagent.logging.log;

import com.draratro.csx.sagent.fw.common.ValueObject;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;

import java.util.Locale;

/**
 * Base for client log records; each subclass decides which fields go into getValues and in what
 * order.
 */
public abstract class SAgentClientLog extends ValueObject implements SAgentSerializable {

    // Store application name
    private String mApplicationName = "";
    /**
     * Unlike the string fields, which start empty, this has no default and stays null until
     * setLocale is called.
     */
    private Locale mLocale;
    // Store application version
    private String mVersionName = "";
    /**
     * Zero until setVersionCode is called.
     */
    private int mVersionCode;
    // Store device type
    private String mDeviceType = "";
    // Store UserID
    private String mUserId = "";
    // Store developer mode
    private boolean mIsDeveloper;

    /**
     * @return the mApplicationName
     */
    public String getApplicationName() {
        return mApplicationName;
    }

    /**
     * @param pApplicationName
     *            the pApplicationName to set
     */
    public void setApplicationName(final String pApplicationName) {
        // Stores the value as given: null is not turned into an empty string, so the empty default
        // holds only until a setter is called.
        mApplicationName = pApplicationName;
    }

    /**
     * @return the mLocale
     */
    public Locale getLocale() {
        return mLocale;
    }

    /**
     * @param pLocale
     *            the pLocale to set
     */
    public void setLocale(final Locale pLocale) {
        mLocale = pLocale;
    }

    /**
     * @return the mVersionName
     */
    public String getVersionName() {
        return mVersionName;
    }

    /**
     * @param pVersionName
     *            the mVersionName to set
     */
    public void setVersionName(final String pVersionName) {
        mVersionName = pVersionName;
    }

    /**
     * @return the mVersionCode
     */
    public int getVersionCode() {
        return mVersionCode;
    }

    /**
     * @param pVersionCode
     *            the mVersionCode to set
     */
    public void setVersionCode(final int pVersionCode) {
        mVersionCode = pVersionCode;
    }

    /**
     * @return the mDeviceType
     */
    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * @param deviceType
     *            the mDeviceType to set
     */
    public void setDeviceType(final String deviceType) {
        mDeviceType = deviceType;
    }

    public void setUserId(final String userId) {
        // Subclasses put this value into getValues, so a null stored here passes through to their
        // output.
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean isDeveloper() {
        return mIsDeveloper;
    }

    public void setIsDeveloper(final boolean isDeveloper) {
        mIsDeveloper = isDeveloper;
    }

    /**
     * @return values
     */
    public abstract String[] getValues();

}
