/*
 * Forwards every debug setting unchanged to the DebugSettingModel given at construction, one
 * setter per model setter. No value is parsed, range-checked or cached here, so whatever the
 * caller passes is what the model receives.
 */
package jp.co.draratro.agent.client.controller;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.api.dialog_type.DialogTypeDebugSetting;
import com.draratro.csx.sagent.util.common.ConfirmType;
import com.draratro.csx.sagent.util.common.ReadType;

import jp.co.draratro.agent.client.model.debug.DebugSettingModel;

public class ClientDebugControllerImpl implements ClientDebugController {

    private DebugSettingModel mDebugSettingModel;

    public ClientDebugControllerImpl(final DebugSettingModel debugSettingModel) {
        // A null model fails here with NullPointerException, so no later call has to guard against
        // it.
        Preconditions.checkNotNull(debugSettingModel);
        mDebugSettingModel = debugSettingModel;
    }

    @Override
    public void setCoreServerUrl(final String url) {
        mDebugSettingModel.setCoreServerUrl(url);
    }

    @Override
    public void setCoreServerPort(final String port) {
        // The port stays a String; any parsing into a number, and handling of malformed text,
        // happens in the model.
        mDebugSettingModel.setCoreServerPort(port);
    }

    @Override
    public void setConfigUrl(final String url) {
        mDebugSettingModel.setConfigUrl(url);
    }

    @Override
    public void setVisibleDebugWidget(final boolean visible) {
        mDebugSettingModel.setVisibleDebugWidget(visible);
    }

    @Override
    public void setDeviceType(final String deviceType) {
        mDebugSettingModel.setDeviceType(deviceType);
    }

    @Override
    public void setDialogType(final DialogTypeDebugSetting dialogType) {
        mDebugSettingModel.setDialogType(dialogType);
    }

    @Override
    public void setConfirmType(final ConfirmType confirmType) {
        mDebugSettingModel.setConfirmType(confirmType);
    }

    @Override
    public void setReadType(final ReadType readType) {
        mDebugSettingModel.setReadType(readType);
    }

    @Override
    public void setOutputLogLevel(final int outputLogLevel) {
        // Log level and recognizer type are raw ints passed through without bounds checks, so
        // out-of-range values reach the model as given.
        mDebugSettingModel.setOutputLogLevel(outputLogLevel);
    }

    @Override
    public void setSpeechRecognizerType(final int speechRecognizerType) {
        mDebugSettingModel.setSpeechRecognizerType(speechRecognizerType);
    }

    @Override
    public void setResponseUnsupportedPattern(int pattern) {
        // The pattern value is forwarded as is; its meaning and accepted range belong to the
        // model.
        mDebugSettingModel.setResponseUnsupportedPattern(pattern);
    }

    @Override
    public void setResponseNoVoiceDetectedPattern(int pattern) {
        // Same pass-through as the unsupported-response pattern, into a separate model setting.
        mDebugSettingModel.setResponseNoVoiceDetectedPattern(pattern);
    }
}
