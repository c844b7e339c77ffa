/*
 * Mutable holder for service information sent back to a client. It holds client app config, client
 * update, language support, a notice, the recognizer selection, the current time and two weather
 * strings. Its eight fields line up by name with the eight RecipeServiceInfoRequest.RequestType
 * values. Each field stays null until its setter runs, and each getter returns what was last set.
 */
package com.draratro.csx.sagent.recipe.service;

import com.draratro.csx.sagent.fw.common.ValueObject;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.util.common.ClientAppConfig;
import com.draratro.csx.sagent.util.common.CurrentTime;
import com.draratro.csx.sagent.util.common.LanguageSupport;
import com.draratro.csx.sagent.util.common.RecognizerSelectSetting;
import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.ServiceNotice;

public class RecipeServiceInfo extends ValueObject implements SAgentSerializable {

    /**
     * No constructor or initializer sets any field here, so each getter returns null until the
     * matching setter has been called.
     */
    private ClientAppConfig mClientAppConfig;

    private SAgentClientUpdate mClientUpdate;

    private LanguageSupport mLanguageSupport;

    private ServiceNotice mServiceNotice;

    /**
     * 音声認識エンジン
     */
    private RecognizerSelectSetting mRecoginizerSelect;

    private CurrentTime mCurrentTime;

    /**
     * Domestic weather data kept as a plain string. Its format is neither parsed nor checked here.
     */
    private String mKyodoWeatherJapan;

    /**
     * World weather data, stored the same way as mKyodoWeatherJapan and with no checks.
     */
    private String mKyodoWeatherWorld;

    /**
     * @return the recoginizerSelect
     */
    public RecognizerSelectSetting getRecoginizerSelect() {
        return mRecoginizerSelect;
    }

    /**
     * @param recoginizerSelect
     *            the recoginizerSelect to set
     */
    public void setRecoginizerSelect(RecognizerSelectSetting recoginizerSelect) {
        // Stores the reference it is given, so later changes to that object are seen through
        // getRecoginizerSelect.
        mRecoginizerSelect = recoginizerSelect;
    }

    /**
     * @return the languageSupport
     */
    public LanguageSupport getLanguageSupport() {
        return mLanguageSupport;
    }

    /**
     * @param languageSupport
     *            the languageSupport to set
     */
    public void setLanguageSupport(LanguageSupport languageSupport) {
        mLanguageSupport = languageSupport;
    }

    /**
     * @return the serviceNotice
     */
    public ServiceNotice getServiceNotice() {
        return mServiceNotice;
    }

    /**
     * @param serviceNotice
     *            the serviceNotice to set
     */
    public void setServiceNotice(ServiceNotice serviceNotice) {
        mServiceNotice = serviceNotice;
    }

    /**
     * @return the clientUpdate
     */
    public SAgentClientUpdate getClientUpdate() {
        return mClientUpdate;
    }

    /**
     * @param clientUpdate
     *            the clientUpdate to set
     */
    public void setClientUpdate(SAgentClientUpdate clientUpdate) {
        mClientUpdate = clientUpdate;
    }

    public ClientAppConfig getClientAppConfig() {
        return mClientAppConfig;
    }

    public void setClientAppConfig(ClientAppConfig clientAppConfig) {
        this.mClientAppConfig = clientAppConfig;
    }

    /**
     * @return current time
     */
    public CurrentTime getCurrentTime() {
        // Returns only what setCurrentTime last stored, or null. No clock is read here, so the
        // value is as old as the last call.
        return mCurrentTime;
    }

    /**
     * @param currentTime
     *            ここでセットした値が取得される
     */
    public void setCurrentTime(CurrentTime currentTime) {
        // Any earlier value is replaced, and null is accepted.
        mCurrentTime = currentTime;
    }

    /**
     * 国内の天気を取得
     */
    public String getKyodoWeatherJapan() {
        return mKyodoWeatherJapan;
    }

    /**
     * 国内の天気を設定
     */
    public void setKyodoWeatherJapan(String kyodoWeatherJapan) {
        mKyodoWeatherJapan = kyodoWeatherJapan;
    }

    /**
     * 世界の天気を取得
     */
    public String getKyodoWeatherWorld() {
        return mKyodoWeatherWorld;
    }

    /**
     * 世界の天気を設定
     */
    public void setKyodoWeatherWorld(String kyodoWeatherWorld) {
        mKyodoWeatherWorld = kyodoWeatherWorld;
    }

}
