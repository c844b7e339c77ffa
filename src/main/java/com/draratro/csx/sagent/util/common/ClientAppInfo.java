package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The Information about client app to provide from App to Service
 */
public final class ClientAppInfo implements Cloneable, SAgentSerializable
{
    /**
     * app version code
     */
    private int mVersionCode = -1;
    /**
     * app version name
     */
    private String mVersionName = "NotSet";
    /**
     * app package name
     */
    private String mPackageName = "";
    /**
     * device serial id
     */
    private String mSerialId;
    /**
     * locale used by user's speech
     */
    private Locale mLocaleForUserSpeech;
    /**
     * locale used by agent's response
     */
    private Locale mLocaleForAgentSpeech;
    /**
     * locale used by agent's backend service
     */
    private Locale mLocaleForService;
    /**
     * device type
     */
    private String mDeviceType;
    /**
     * Bluetooth SIG MAC address
     */
    private String mBdAddress;
    /**
     * indicate whether agent can use alarm manager
     */
    private boolean mIsTimerAvailable;
    /**
     * indicate whether agent can make phone call
     */
    private boolean mIsPhoneAvailable;
    /**
     * dialog setting info
     */
    private Map<String, String> mDialogSettings;
    /**
     * client temperature unit
     */
    private TemperatureUnit mTemperatureUnit;
    /**
     * holds component config id
     */
    private ComponentConfigId mCompoConfId;

    /**
     * constructor
     * 
     * @param versionCode
     *            app version code
     * @param versionName
     *            app version name
     * @param packageName
     *            app package name
     * @param serialId
     *            device serial id
     * @param localeForUserSpeech
     *            locale used by user's speech
     * @param localeForAgentSpeech
     *            locale used by agent's response
     * @param localeForService
     *            locale used by agent's backend service
     * @param deviceType
     *            device type
     * @param bdAddress
     *            Bluetooth SIG MAC address
     * @param isTimerAvailable
     *            indicate whether agent can use alarm manager
     * @param isPhoneAvailable
     *            indicate whether agent can make phone call or not
     * @param dialogSettings
     *            dialog setting info
     * @param temperatureUnit
     *            termperature unit
     */
    public ClientAppInfo(int versionCode, String versionName, String packageName, String serialId,
            Locale localeForUserSpeech, Locale localeForAgentSpeech, Locale localeForService,
            String deviceType, String bdAddress, boolean isTimerAvailable, boolean isPhoneAvailable,
            Map<String, String> dialogSettings, final TemperatureUnit temperatureUnit,
            final ComponentConfigId compoConfId)
    {
        super();

        // References are stored as given, with no null checks. The dialogSettings map is shared
        // with the caller, so later merges through updateDialogSettings also change the caller's
        // map.
        mVersionCode = versionCode;
        mVersionName = versionName;
        mPackageName = packageName;
        mSerialId = serialId;
        mLocaleForUserSpeech = localeForUserSpeech;
        mLocaleForAgentSpeech = localeForAgentSpeech;
        mLocaleForService = localeForService;
        mDeviceType = deviceType;
        mBdAddress = bdAddress;
        mIsTimerAvailable = isTimerAvailable;
        mIsPhoneAvailable = isPhoneAvailable;
        mDialogSettings = dialogSettings;
        mTemperatureUnit = temperatureUnit;
        mCompoConfId = compoConfId;
    }

    public int getVersionCode()
    {
        return this.mVersionCode;
    }

    public String getVersionName()
    {
        return this.mVersionName;
    }

    public String getPackageName()
    {
        return this.mPackageName;
    }

    public String getSerialId()
    {
        return this.mSerialId;
    }

    public void setSerialId(final String serialId)
    {
        this.mSerialId = serialId;
    }

    public Locale getLocaleForUserSpeech()
    {
        return this.mLocaleForUserSpeech;
    }

    public void setLocaleForUserSpeech(final Locale localeForUserSpeech)
    {
        this.mLocaleForUserSpeech = localeForUserSpeech;
    }

    public Locale getLocaleForAgentSpeech()
    {
        return this.mLocaleForAgentSpeech;
    }

    public void setLocaleForAgentSpeech(final Locale localeForAgentSpeech)
    {
        this.mLocaleForAgentSpeech = localeForAgentSpeech;
    }

    public Locale getLocaleForService()
    {
        return mLocaleForService;
    }

    public void setLocaleForService(final Locale localeForService)
    {
        this.mLocaleForService = localeForService;
    }

    public String getDeviceType()
    {
        return this.mDeviceType;
    }

    public String getBDAddress()
    {
        return mBdAddress;
    }

    public boolean isTimerAvailable()
    {
        return mIsTimerAvailable;
    }

    public boolean isPhoneAvailable()
    {
        return mIsPhoneAvailable;
    }

    /**
     * Returns the held map itself, so changes made by the caller are seen by this object.
     */
    public Map<String, String> getDialogSettings()
    {
        return mDialogSettings;
    }

    public void setDialogSettings(Map<String, String> dialogSettings)
    {
        mDialogSettings = dialogSettings;
    }

    /**
     * merge dialog settings.
     * both new and current settings must be allowed to be null.
     * 
     * @param dialogSettings
     */
    public void updateDialogSettings(Map<String, String> dialogSettings)
    {
        // There are three cases. With no current settings, the new map is adopted by reference,
        // even when it is null. With both maps present, entries are merged and new values replace
        // existing ones for the same key. A null argument clears the current settings to null
        // instead of leaving them unchanged.
        if (mDialogSettings == null)
        {
            mDialogSettings = dialogSettings;
        }
        else if (dialogSettings != null)
        {
            // Writes into the held map, which may be a map owned by the caller. An unmodifiable
            // map throws UnsupportedOperationException here.
            mDialogSettings.putAll(dialogSettings);
        }
        else
        {
            mDialogSettings = dialogSettings;
        }
    }

    public TemperatureUnit getTemperatureUnit()
    {
        return mTemperatureUnit;
    }

    public void setTemperatureUnit(final TemperatureUnit temperatureUnit)
    {
        this.mTemperatureUnit = temperatureUnit;
    }

    public ComponentConfigId getComponentConfigId()
    {
        return mCompoConfId;
    }

    @Override
    public String toString()
    {
        // Every field is printed, including serial id and Bluetooth address, and null fields
        // appear as "null".
        StringBuilder strB = new StringBuilder();
        strB.append("clientAppInfo={");
        strB.append("versionCode:").append(mVersionCode);
        strB.append(",versionName:").append(mVersionName);
        strB.append(",packageName:").append((mPackageName));
        strB.append(",serialId:").append(mSerialId);
        strB.append(",localeForUserSpeech:").append(mLocaleForUserSpeech);
        strB.append(",localeForAgentSpeech:").append(mLocaleForAgentSpeech);
        strB.append(",localeForService:").append(mLocaleForService);
        strB.append(",deviceType:").append(mDeviceType);
        strB.append(",bdAddress:").append(mBdAddress);
        strB.append(",isTimerAvailable:").append(mIsTimerAvailable);
        strB.append(",isPhoneAvailable:").append(mIsPhoneAvailable);
        strB.append(",dialogSettings:").append(mDialogSettings);
        strB.append(",temperatureUnit:").append(mTemperatureUnit);
        strB.append(",compoConfId:").append(mCompoConfId);
        strB.append("}");
        return strB.toString();
    }

    @Override
    public ClientAppInfo clone()
    {
        try
        {
            // super.clone already copies every field. Only the locale and settings lines below
            // replace shared references with copies.
            ClientAppInfo clone = this.getClass().cast(super.clone());
            clone.mVersionCode = mVersionCode;
            clone.mVersionName = mVersionName;
            clone.mPackageName = mPackageName;
            clone.mSerialId = mSerialId;
            // Each locale is copied, and a null locale stays null.
            clone.mLocaleForUserSpeech = (mLocaleForUserSpeech == null) ? null : Locale.class.cast(mLocaleForUserSpeech
                    .clone());
            clone.mLocaleForAgentSpeech = (mLocaleForAgentSpeech == null) ? null : Locale.class.cast(mLocaleForAgentSpeech
                    .clone());
            clone.mLocaleForService = (mLocaleForService == null) ? null : Locale.class.cast(mLocaleForService
                    .clone());
            clone.mDeviceType = mDeviceType;
            clone.mBdAddress = mBdAddress;
            clone.mIsTimerAvailable = mIsTimerAvailable;
            clone.mIsPhoneAvailable = mIsPhoneAvailable;
            // The settings are copied into a new HashMap whatever the original map type, so
            // updateDialogSettings on the clone leaves the original untouched.
            clone.mDialogSettings = (mDialogSettings != null) ? new HashMap<String, String>(mDialogSettings) : null;
            clone.mTemperatureUnit = mTemperatureUnit;
            // The ComponentConfigId is shared by reference with the original.
            clone.mCompoConfId = mCompoConfId;
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            // The class implements Cloneable, so this is not expected. It is wrapped so clone
            // declares no checked exception.
            throw new RuntimeException(e);
        }
    }

}
