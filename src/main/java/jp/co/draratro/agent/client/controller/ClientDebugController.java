package jp.co.draratro.agent.client.controller;

import com.draratro.csx.sagent.client.api.dialog_type.DialogTypeDebugSetting;
import com.draratro.csx.sagent.util.common.ConfirmType;
import com.draratro.csx.sagent.util.common.ReadType;

/**
 * Class for operate to debug model.
 */
public interface ClientDebugController extends SAgentController {
    /**
     * Set CoreServer URL.
     *
     * @param url CoreServer URL.
     */
    void setCoreServerUrl(String url);

    /**
     * Set CoreServer port.
     *
     * @param port CoreServer port.
     */
    void setCoreServerPort(String port);

    /**
     * Set config URL.
     *
     * @param url Config URL.
     */
    void setConfigUrl(String url);

    /**
     * Set to visible debug widget.
     * @param visible value of widget to be visible.
     */
    void setVisibleDebugWidget(boolean visible);

    /**
     * Set device type.
     *
     * @param deviceType Device type.
     */
    void setDeviceType(String deviceType);

    /**
     * Set dialog type.
     *
     * @param dialogType Dialog type.
     */
    void setDialogType(DialogTypeDebugSetting dialogType);

    /**
     * Set confirm type.
     *
     * @param confirmType Confirm type.
     */
    void setConfirmType(ConfirmType confirmType);

    /**
     * Set read type.
     *
     * @param readType Read type.
     */
    void setReadType(ReadType readType);

    /**
     * Set the level of output file log.
     *
     * @param outputLogLevel output log level.
     */
    void setOutputLogLevel(int outputLogLevel);

    /**
     * set the type of SpeechRecognizerType.
     *
     * @param speechRecognizerType speech recognizer type.
     */
    void setSpeechRecognizerType(int speechRecognizerType);

    /**
     * set the response pattern for Unsupported
     * @param pattern setting value
     */
    void setResponseUnsupportedPattern(int pattern);

    /**
     * set the response pattern for NoVoice
     * @param pattern setting value
     */
    void setResponseNoVoiceDetectedPattern(int pattern);
}
