package com.draratro.csx.sagent.client.client_manager;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.api.speechrecognizer.AvailableSpeechRecognizerEngine;
import com.draratro.csx.sagent.util.common.TemperatureUnit;

import java.util.Locale;
import java.util.Map;

/**
 * Initialization parameter to be used when {@link ClientManager#initialize} is run.
 */
public final class ClientManagerInitializeParam {

    private final Locale mLocaleForUserSpeech;

    private final Locale mLocaleForAgentSpeech;

    private final Locale mLocaleForService;

    private final String mDeviceType;

    private final String mBdAddress;

    /**
     * Timer and Phone default to available; callers switch them off through the setters.
     */
    private boolean mIsTimerAvailable = true;

    private boolean mIsPhoneAvailable = true;

    /**
     * Defaults to Celsius. Unlike setAvailableEngine, setTemperatureUnit does not reject null.
     */
    private TemperatureUnit mTemperatureUnit = TemperatureUnit.CELSIUS;

    /**
     * Both GOOGLE and NUANCE are allowed by default. This field is replaced only through
     * setAvailableEngine, which rejects null, so getAvailableEngine never returns null.
     */
    private AvailableSpeechRecognizerEngine mAvailableEngine = new AvailableSpeechRecognizerEngine(
            AvailableSpeechRecognizerEngine.EngineType.GOOGLE, AvailableSpeechRecognizerEngine.EngineType.NUANCE);

    /**
     * There is no default, so this stays null until setDialogSetting is called.
     */
    private Map<String, String> mDialogSetting;

    /**
     * Generates parameter for {@link ClientManager#initialize}.
     *
     * @param localeForUserSpeech
     *            The Locale of user speech.
     * @param localeForAgentSpeech
     *            The Locale of agent speech.
     * @param localeForService
     *            The Locale of service in the server.
     * @param deviceType
     *            A device type.
     * @param bdAddress
     *            Bluetooth device address. null can be specified if not needed to specify.
     */
    public ClientManagerInitializeParam(Locale localeForUserSpeech, Locale localeForAgentSpeech,
                                        Locale localeForService, String deviceType, String bdAddress) {
        // Values are stored as given, with no null checks; only bdAddress is documented as
        // optional.
        mLocaleForUserSpeech = localeForUserSpeech;
        mLocaleForAgentSpeech = localeForAgentSpeech;
        mLocaleForService = localeForService;
        mDeviceType = deviceType;
        mBdAddress = bdAddress;
    }

    /**
     * Gets the Locale of user speech.
     *
     * @return Locale of user speech specified in the constructor.
     */
    public Locale getLocaleForUserSpeech() {
        return mLocaleForUserSpeech;
    }

    /**
     * Gets the Locale of agent speech.
     *
     * @return Locale of agent speech specified in the constructor.
     */
    public Locale getLocaleForAgentSpeech() {
        return mLocaleForAgentSpeech;
    }

    /**
     * Gets the Locale of service in server.
     *
     * @return Locale of service in the server specified in the constructor.
     */
    public Locale getLocaleForService() {
        return mLocaleForService;
    }

    /**
     * Gets the device type.
     *
     * @return Device type specified in the constructor.
     */
    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * Gets the Bluetooth device address.
     *
     * @return Bluetooth device address specified in the constructor.
     */
    public String getBDAddress() {
        return mBdAddress;
    }

    /**
     * Checks whether or not Timer is available on the device.
     *
     * @return true if Timer is available.
     */
    public boolean isTimerAvailable() {
        return mIsTimerAvailable;
    }

    /**
     * Sets whether or not Timer is available on the device.
     *
     * @param isTimerAvailable
     *            true if Timer is available.
     */
    public void setTimerAvailable(boolean isTimerAvailable) {
        mIsTimerAvailable = isTimerAvailable;
    }

    /**
     * Checks whether or not Phone is available on the device.
     *
     * @return true if Phone is available.
     */
    public boolean isPhoneAvailable() {
        return mIsPhoneAvailable;
    }

    /**
     * Sets whether or not Phone is available on the device.
     *
     * @param isPhoneAvailable
     *            true if Phone is available.
     */
    public void setPhoneAvailable(boolean isPhoneAvailable) {
        mIsPhoneAvailable = isPhoneAvailable;
    }

    /**
     * Gets Temperature Unit.
     *
     * @return Temperature Unit actually set.
     */
    public TemperatureUnit getTemperatureUnit() {
        return mTemperatureUnit;
    }

    /**
     * Sets Temperature Unit.
     *
     * @param temperatureUnit
     *            Temperature Unit.
     */
    public void setTemperatureUnit(TemperatureUnit temperatureUnit) {
        mTemperatureUnit = temperatureUnit;
    }

    /**
     * Gets the speech recognition engine on the client.
     *
     * @return The object on which engine types availability is specified.
     */
    public AvailableSpeechRecognizerEngine getAvailableEngine() {
        return mAvailableEngine;
    }

    /**
     * Sets engine used for speech recognition on client.
     * By default both Google and Nuance are available.
     *
     * @param engine
     *            The engine to set.
     *
     * @exception NullPointerException if this argument is null.
     */
    public void setAvailableEngine(AvailableSpeechRecognizerEngine engine) {
        // checkNotNull returns its argument, so a null engine throws before the current value is
        // replaced.
        mAvailableEngine = Preconditions.checkNotNull(engine);
    }

    /**
     * Get dialog settings.
     *
     * @return a map containing available settings, it's possible to return {@code null}.
     */
    public Map<String, String> getDialogSetting() {
        return mDialogSetting;
    }

    /**
     * Set dialog settings.
     *
     * @param dialogSetting
     *            a key-value map containing dialog settings
     */
    public void setDialogSetting(Map<String, String> dialogSetting) {
        // The map is stored as given, not copied, so later changes made by the caller show through
        // getDialogSetting.
        mDialogSetting = dialogSetting;
    }

}
