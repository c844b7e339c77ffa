package jp.co.draratro.agent.client.controller;

import android.net.Uri;

import com.draratro.csx.sagent.util.common.TemperatureUnit;

import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.client.model.recipe.communication.CommunicationMailFilterData;
import jp.co.draratro.agent.client.model.voice.Voice;

/**
 * Class for operate to setting model.
 */
public interface ClientSettingController extends SAgentController {
    /**
     * Request to change voice.
     *
     * @param voice Voice object that is fixed by the user.
     */
    void requestVoiceChange(Voice voice);

    /**
     * Cancel change voice.
     */
    void cancelVoiceChange();

    /**
     * Set weather location.
     *
     * @param weatherLocationId   weather location id.
     * @param weatherLocationName weather location name.
     */
    void setWeatherLocation(String weatherLocationId, String weatherLocationName);

    /**
     * Set speech recognition voice as starting speech recognition.
     *
     * @param isSpeechRecognitionStartingVoice is it required for speech recognition starting voice?
     */
    void setSpeechRecognitionStartingVoice(boolean isSpeechRecognitionStartingVoice);

    /**
     * Set to set privacy mode
     *
     * @param isPrivacy set privacy mode
     */
    void setPrivacy(boolean isPrivacy);

    /**
     * Set mail filter.
     *
     * @param mailFilter mail filter flag.
     */
    void setMailFilter(boolean mailFilter);

    /**
     * Set mail filter list.
     *
     * @param mailFilterList mail filter list.
     */
    void setMailFilterList(List<CommunicationMailFilterData> mailFilterList);

    /**
     * Set ReplySkipConfirmPeriod
     *
     * @param replySkipConfirmPeriod message reply skip period
     */
    void setCommReplySkipConfirmPeriod(final int replySkipConfirmPeriod);

    /**
     * Set mode of generate Auto Reply
     *
     * @param autoReply generate auto reply mode
     */
    void setCommGenerateAutoReply(final boolean autoReply);

    /**
     * Set flag of transit mode
     * @param mode transit mode flag
     */
    void setNaviTransitMode(final boolean mode);

    /**
     * Set flag of transit mode dialog
     * @param everyTime transit mode dialog flag
     */
    void setNaviTransitModeEveryTime(final boolean everyTime);

    /**
     * Set phone owner name.
     *
     * @param phoneOwnerName phone owner name.
     */
    void setPhoneOwnerName(String phoneOwnerName);

    /**
     * Set flag of notification function.
     *
     * @param notificationFunction notification function flag.
     */
    void setNotificationFunction(boolean notificationFunction);

    /**
     * Set notification app list.
     *
     * @param notificationAppList notification app list.
     */
    void setNotificationAppList(Map<String, String> notificationAppList);

    /**
     * Set can reply period.
     *
     * @param canReplyPeriod can reply period.
     */
    void setCommCanReplyPeriod(final int canReplyPeriod);

    /**
     * Set flag of enable notify sound.
     * @param enableNotifySound enable notify sound flag.
     */
    void setCommEnableNotifySound(final boolean enableNotifySound);

    /**
     * Set ringtone URI.
     *
     * @param uri ringtone URI.
     */
    void setRingtoneUri(final Uri uri);

    /**
     * Set speech speed.
     *
     * @param speechSpeed speech speed.
     */
    void setSpeechSpeed(final int speechSpeed);

    /**
     * Set confirm send.
     *
     * @param isSend value of confirm send.
     */
    void setCommConfirmSend(final boolean isSend);

    /**
     * Set confirm reply.
     *
     * @param isReply value of confirm reply.
     */
    void setCommConfirmReply(final boolean isReply);

    /**
     * Set confirm read.
     *
     * @param isRead value of confirm read.
     */
    void setCommConfirmRead(final boolean isRead);

    /**
     * Set readout sent.
     *
     * @param isReadoutSend value of readout sent.
     */
    void setCommReadoutSent(final boolean isReadoutSend);

    /**
     * Set confirm reply suppress system utterance.
     *
     * @param isSuppressSystemUtterance value of confirm reply suppress system utterance.
     */
    void setCommConfirmReplySuppressSystemUtterance(final boolean isSuppressSystemUtterance);

    /**
     * Set MapApp.
     *
     * @param mapApp mapApp.
     */
    void setMapApp(int mapApp);

    /**
     * Set quick mode.
     *
     * @param isQuickMode value of quick mode.
     */
    void setCommQuickMode(final boolean isQuickMode);

    /**
     * Set the category order.
     *
     * @param order The category order.
     */
    void setNewsCategoryOrder(List<String> order);

    /**
     * Set song title speak mode.
     *
     * @param isMuteAll value of song title speak mode.
     */
    void setSongTitleSpeakMode(final boolean isMuteAll);

    /**
     * @param enable True for the initial greeting in the summary info.
     */
    void setSummaryInfoContentGreetingAtBegin(boolean enable);

    /**
     * @param enable True for the greeting about missed calls in the summary info.
     */
    void setSummaryInfoContentGreetingMissedCall(boolean enable);

    /**
     * @param enable True for the greeting about missed SMS in the summary info.
     */
    void setSummaryInfoContentGreetingMissedSms(boolean enable);

    /**
     * @param enable True for the greeting about news in the summary info.
     */
    void setSummaryInfoContentGreetingNews(boolean enable);

    /**
     * @param enable True for the final greeting in the summary info.
     */
    void setSummaryInfoContentGreetingAtEnd(boolean enable);

    /**
     * @param enable True for announcing the time in the summary info.
     */
    void setSummaryInfoContentTime(boolean enable);

    /**
     * @param enable True for announcing the calendar event in the summary info.
     */
    void setSummaryInfoContentCalendarEvent(boolean enable);

    /**
     * @param enable True for announcing the weather in the summary info.
     */
    void setSummaryInfoContentWeather(boolean enable);

    /**
     * @param enable True for announcing the battery level in the summary info.
     */
    void setSummaryInfoContentBatteryLevel(boolean enable);

    /**
     * @param enable True for enabling to read Summary info from PUT_EAR sensor.
     */
    void setSummaryInfoPutEarReadFunction(boolean enable);

    /**
     * @param timeMillis system time in milliseconds to save the last startup time.
     */
    void setSummaryInfoLastStartupTime(long timeMillis);

    /**
     * @param temperatureUnit temperature unit celsius or fahrenheit.
     */
    void setTemperatureUnit(TemperatureUnit temperatureUnit);

    /**
     * @param applicationList application list for launch utterance
     */
    void setAppLaunchUtterancePackageList(String applicationList);
}
