/*
 * Routes settings changes from the view to two models. Voice changes and cancellations go to the
 * VoiceModel, and every other setting goes to the UserSettingModel. Most methods pass their
 * argument through unchanged. Two of them translate it first: the navigation transit mode becomes
 * a string, and quick mode becomes an int code. Both model references are fixed at construction,
 * so the class keeps no other state and calls may come in any order.
 */
package jp.co.draratro.agent.client.controller;

import android.net.Uri;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.TemperatureUnit;

import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.client.model.recipe.communication.CommunicationMailFilterData;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

/**
 * This class is controller between model and view.
 */
public class ClientSettingControllerImpl implements ClientSettingController {

    /**
     * Target of requestVoiceChange and cancelVoiceChange only; non-null after construction.
     */
    private VoiceModel mVoiceModel;

    /**
     * Target of every setter other than the two voice calls; non-null after construction.
     */
    private UserSettingModel mUserSettingModel;

    /**
     * Both models are checked here, so no later method needs to test them before calling through;
     * a null model throws NullPointerException from Preconditions.
     */
    public ClientSettingControllerImpl(VoiceModel voiceModel, UserSettingModel userSettingModel) {
        Preconditions.checkNotNull(voiceModel);
        Preconditions.checkNotNull(userSettingModel);

        mVoiceModel = voiceModel;
        mUserSettingModel = userSettingModel;
    }

    @Override
    public void requestVoiceChange(Voice voice) {
        // A null voice fails here with NullPointerException and never reaches the model.
        Preconditions.checkNotNull(voice);
        mVoiceModel.requestVoiceChange(voice);
    }

    @Override
    public void setPhoneOwnerName(String name) {
        // Only null is rejected; an empty name is still passed on.
        Preconditions.checkNotNull(name);
        mUserSettingModel.setPhoneOwnerName(name);
    }

    @Override
    public void cancelVoiceChange() {
        mVoiceModel.cancelVoiceChange();
    }

    @Override
    public void setSpeechSpeed(int index) {
        // The index is passed on unchecked, with no range test in this class.
        mUserSettingModel.setSpeechSpeed(index);
    }

    @Override
    public void setWeatherLocation(String weatherName, String forecastName) {
        // Both names are forwarded as given, with no null check here.
        mUserSettingModel.setWeatherLocation(weatherName, forecastName);
    }

    @Override
    public void setTemperatureUnit(TemperatureUnit temperatureUnit) {
        mUserSettingModel.setTemperatureUnit(temperatureUnit);
    }

    @Override
    public void setRingtoneUri(Uri uri) {
        mUserSettingModel.setRingtoneUri(uri);
    }

    @Override
    public void setPrivacy(boolean isPublic) {
        mUserSettingModel.setPrivacy(isPublic);
    }

    @Override
    public void setNaviTransitMode(boolean naviMode) {
        // The flag is turned into a string: true stores "CAR" and false stores an empty string.
        if (naviMode) {
            mUserSettingModel.setNaviTransitMode("CAR");
        } else {
            mUserSettingModel.setNaviTransitMode("");
        }
    }

    @Override
    public void setSongTitleSpeakMode(boolean songTitleSpeakMode) {
        mUserSettingModel.setSongTitleSpeak(songTitleSpeakMode);
    }

    @Override
    public void setCommConfirmRead(final boolean enabled) {
        mUserSettingModel.setCommConfirmRead(enabled);
    }

    @Override
    public void setCommConfirmReply(final boolean enabled) {
        mUserSettingModel.setCommConfirmReply(enabled);
    }

    @Override
    public void setCommConfirmSend(final boolean enabled) {
        mUserSettingModel.setCommConfirmSend(enabled);
    }

    @Override
    public void setCommReadoutSent(final boolean enabled) {
        mUserSettingModel.setCommReadoutSent(enabled);
    }

    @Override
    public void setCommGenerateAutoReply(final boolean enabled) {
        // The controller name and the model name differ here (setCommGenerateAutoReply calls
        // setGenerateAutoReply), and likewise for the notify sound, can-reply period and
        // skip-confirm period setters below.
        mUserSettingModel.setGenerateAutoReply(enabled);
    }

    @Override
    public void setCommEnableNotifySound(final boolean enabled) {
        mUserSettingModel.setEnableNotifySound(enabled);
    }

    @Override
    public void setCommConfirmReplySuppressSystemUtterance(final boolean enabled) {
        mUserSettingModel.setCommConfirmReplySuppressSystemUtterance(enabled);
    }

    @Override
    public void setCommCanReplyPeriod(final int value) {
        // The period is forwarded as a raw int, with no bounds check in this class.
        mUserSettingModel.setCanReplyPeriod(value);
    }

    @Override
    public void setCommReplySkipConfirmPeriod(final int value) {
        mUserSettingModel.setReplySkipConfirmPeriod(value);
    }

    @Override
    public void setCommQuickMode(final boolean quickModeEnabled) {
        // 1: quick mode, 0: careful mode
        mUserSettingModel.setCommAutoSetting(quickModeEnabled ? 1 : 0);
    }

    @Override
    public void setNotificationFunction(final boolean enabled) {
        mUserSettingModel.setNotificationFunction(enabled);
    }

    @Override
    public void setNotificationAppList(final Map<String, String> appList) {
        // The map reference is handed on as is; this class makes no copy of it.
        mUserSettingModel.setNotificationAppList(appList);
    }

    @Override
    public void setMailFilterList(final List<CommunicationMailFilterData> mailFilters) {
        // The list reference is passed through without copying or a null check.
        mUserSettingModel.setMailFilterList(mailFilters);
    }

    @Override
    public void setMailFilter(final boolean value) {
        mUserSettingModel.setMailFilter(value);
    }

    @Override
    public void setMapApp(int mapApp) {
        mUserSettingModel.setMapApp(mapApp);
    }

    @Override
    public void setNaviTransitModeEveryTime(boolean value) {
        // This is stored separately from setNaviTransitMode, as a boolean rather than the "CAR" or
        // empty string.
        mUserSettingModel.setNaviTransitModeEveryTime(value);
    }

    @Override
    public void setAppLaunchUtterancePackageList(final String packageList) {
        mUserSettingModel.setAppLaunchUtterancePackageList(packageList);
    }

    /**
     * The time value is forwarded unchanged; this class does no unit conversion.
     */
    @Override
    public void setSummaryInfoLastStartupTime(long value) {
        mUserSettingModel.setSummaryInfoLastStartupTime(value);
    }

    @Override
    public void setSummaryInfoPutEarReadFunction(boolean value) {
        mUserSettingModel.setSummaryInfoPutEarReadFunction(value);
    }

    @Override
    public void setSummaryInfoContentTime(boolean value) {
        mUserSettingModel.setSummaryInfoContentTime(value);
    }

    @Override
    public void setSummaryInfoContentWeather(boolean value) {
        mUserSettingModel.setSummaryInfoContentWeather(value);
    }

    @Override
    public void setSummaryInfoContentBatteryLevel(boolean value) {
        mUserSettingModel.setSummaryInfoContentBatteryLevel(value);
    }

    @Override
    public void setSummaryInfoContentCalendarEvent(boolean value) {
        mUserSettingModel.setSummaryInfoContentCalendarEvent(value);
    }

    @Override
    public void setSummaryInfoContentGreetingAtBegin(boolean value) {
        mUserSettingModel.setSummaryInfoContentGreetingAtBegin(value);
    }

    @Override
    public void setSummaryInfoContentGreetingMissedCall(boolean value) {
        mUserSettingModel.setSummaryInfoContentGreetingMissedCall(value);
    }

    @Override
    public void setSummaryInfoContentGreetingMissedSms(boolean value) {
        mUserSettingModel.setSummaryInfoContentGreetingMissedSms(value);
    }

    @Override
    public void setSummaryInfoContentGreetingNews(boolean value) {
        mUserSettingModel.setSummaryInfoContentGreetingNews(value);
    }

    @Override
    public void setSpeechRecognitionStartingVoice(boolean enable) {
        // The model method adds an "Enabled" suffix to the name; the flag itself is passed
        // unchanged.
        mUserSettingModel.setSpeechRecognitionStartingVoiceEnabled(enable);
    }

    @Override
    public void setSummaryInfoContentGreetingAtEnd(boolean value) {
        mUserSettingModel.setSummaryInfoContentGreetingAtEnd(value);
    }

    @Override
    public void setNewsCategoryOrder(List<String> categoryList) {
        // The list goes to setNewsCategoryList, so the element order the caller gives is the order
        // that is stored.
        mUserSettingModel.setNewsCategoryList(categoryList);
    }
}
