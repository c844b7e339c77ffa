/*
 * Builds the list of analytics entries for a report by calling one ReportData getter per metric in
 * a fixed order and appending each non-null result to a shared list. Count and time getters
 * receive the default SharedPreferences and the isDailyReport flag, while setting-distribution and
 * latency getters take only the context. Some entries are derived from earlier ones: the
 * wearing-time and voice-command distributions take the value just read, and the wearing count is
 * the sum of the wearing-timing values. After the latency entries are read, the voice engine
 * controller is asked to clear its latency data.
 */
package com.velnenor.hostapp.xer10.analytics.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xer10.analytics.gagtm.GaGtmData;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;

import java.util.ArrayList;
import java.util.List;

//======================================================================================
//
// データ集計クラス
//
//======================================================================================
public class DailyReportData {
    /** ログタグ */
    private static final Class<DailyReportData>    LOG_TAG = DailyReportData.class;

    /** アプリContext */
    private Context             mContext;

    /**
     * Result list returned by getDailyReportData; it is never cleared, so a second call on the
     * same instance appends another full set of entries after the first.
     */
    private List<GaGtmData> mDataList = new ArrayList<GaGtmData>();

    /**
     * Stores the context used for the preference lookup, the ReportData getters and the feature
     * lookup.
     */
    public DailyReportData(final Context context) {
        mContext = context;
    }

    /**
     * Entries appear in the order of the calls below, and a getter that returns null simply leaves
     * its metric out of the list. isDailyReport is passed through unchanged to the getters that
     * also take the preferences.
     */
    public List<GaGtmData> getDailyReportData(boolean isDailyReport) {
        // Fetched once and shared by all the preference-reading getters below.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        GaGtmData data;

        data = ReportData.getDailyShortPressCountDistribution(mContext, pref, isDailyReport);
        if (data != null) mDataList.add(data);

        data = ReportData.getShortPressSettingDistribution(mContext);
        if (data != null) mDataList.add(data);

        data = ReportData.getDailyLongPressCountDistribution(mContext, pref, isDailyReport);
        if (data != null) mDataList.add(data);

        data = ReportData.getLongPressSettingDistribution(mContext);
        if (data != null) mDataList.add(data);

        data = ReportData.getDailyWearingTime(mContext, pref, isDailyReport);
        // The distribution is computed from the wearing time just read, so a null wearing time
        // skips both entries.
        if (data != null) {
            mDataList.add(data);

            data = ReportData.getDailyWearingTimeDistribution(data.getValue());
            if (data != null) mDataList.add(data);
        }

        // The wearing count is derived by summing the values of the wearing-timing entries; for
        // example, items with values 2, 1 and 3 give 6. The compound assignment narrows each
        // running sum to int.
        int wearingCount = 0;
        List<GaGtmData> dataList = ReportData.getDailyWearingTimingDistribution(mContext, pref, isDailyReport);
        if (dataList != null && !dataList.isEmpty()) {
            for (GaGtmData item : dataList) {
                wearingCount += item.getValue();
            }
            mDataList.addAll(dataList);
        }

        // Runs even when the timing list was null or empty, in which case the count passed is 0.
        data = ReportData.getDailyWearingCount(wearingCount);
        if (data != null) mDataList.add(data);

        data = ReportData.getDailyUnwearinCount(mContext, pref, isDailyReport);
        if (data != null) mDataList.add(data);

        data = ReportData.getDailyVoiceCommandCount(mContext, pref, isDailyReport);
        if (data != null) {
            mDataList.add(data);

            // The voice command count is narrowed to int before its distribution is computed, and
            // a null count skips both entries.
            data = ReportData.getDailyVoiceCommandCountDistribution((int) data.getValue());
            if (data != null) mDataList.add(data);
        }

        data = ReportData.getDailyUserTypeDistribution(mContext, pref, isDailyReport);
        if (data != null) mDataList.add(data);

        data = ReportData.getDailyBluetoothConnectCount(mContext, pref, isDailyReport);
        if (data != null) mDataList.add(data);

        data = ReportData.getDailyBluetoothDisconnectCount(mContext, pref, isDailyReport);
        if (data != null) mDataList.add(data);

        data = ReportData.getDailyCrashCount(mContext, pref, isDailyReport);
        if (data != null) mDataList.add(data);

        data = ReportData.getDailyGestureDetectedCount(mContext, pref, isDailyReport);
        if (data != null) mDataList.add(data);

        data = ReportData.getGestureSettingDistribution(mContext);
        if (data != null) mDataList.add(data);

        data = ReportData.getGestureConfirmSettingDistribution(mContext);
        if (data != null) mDataList.add(data);

        data = ReportData.getGestureRingSettingDistribution(mContext);
        if (data != null) mDataList.add(data);

        data = ReportData.getGestureCancelSettingDistribution(mContext);
        if (data != null) mDataList.add(data);

        data = ReportData.getGesturePlayControlSettingDistribution(mContext);
        if (data != null) mDataList.add(data);

        data = ReportData.getGestureAnytimeTalkSettingDistribution(mContext);
        if (data != null) mDataList.add(data);

        // Timing entries use the GaGtmTimingData type, which is a GaGtmData subtype and so fits in
        // the same list.
        GaGtmData.GaGtmTimingData gaTimingData;
        // The weekly getters still receive the isDailyReport flag like the daily ones.
        gaTimingData = ReportData.getWeeklyAnytimeTalkMyTalkTime(mContext, pref, isDailyReport);
        if (gaTimingData != null) mDataList.add(gaTimingData);

        gaTimingData = ReportData.getWeeklyAnytimeTalkMyTalkTimeInRelay(mContext, pref, isDailyReport);
        if (gaTimingData != null) mDataList.add(gaTimingData);

        data = ReportData.getWeeklyAnytimeTalkMyTalkCount(mContext, pref, isDailyReport);
        if (data != null) mDataList.add(data);

        data = ReportData.getBatteryCareSettingDistribution(mContext);
        if (data != null) mDataList.add(data);

        data = ReportData.getGreetingMessageSettingDistribution(mContext);
        if (data != null) mDataList.add(data);

        // Reuses dataList; the greeting message items may add several entries, appended in the
        // order returned.
        dataList = ReportData.getGreetingMessageItemsSettingDistribution(mContext);
        if (dataList != null && !dataList.isEmpty()) {
            mDataList.addAll(dataList);
        }

        data = ReportData.getQuickModeSettingDistribution(mContext);
        if (data != null) mDataList.add(data);

        data = ReportData.getSmsReplyModeSettingDistribution(mContext);
        if (data != null) mDataList.add(data);

        // Voice notification apps may likewise add several entries at once.
        dataList = ReportData.getVoiceNotificationApps(mContext);
        if (dataList != null && !dataList.isEmpty()) {
            mDataList.addAll(dataList);
        }

        data = ReportData.getDailyMyTalkCount(mContext, pref, isDailyReport);
        if (data != null) mDataList.add(data);

        gaTimingData = ReportData.getDailyTalkPreparationTimeAverage(mContext, pref, isDailyReport);
        if (gaTimingData != null) mDataList.add(gaTimingData);

        gaTimingData = ReportData.getDailyMyTalkTimeAverage(mContext, pref, isDailyReport);
        if (gaTimingData != null) mDataList.add(gaTimingData);

        // Reads the preferences but, unlike the other preference getters, takes no isDailyReport
        // flag.
        data = ReportData.getAnytimeTalkMemberCountDistribution(mContext, pref);
        if (data != null) mDataList.add(data);

        data = ReportData.getDailyTalkConnectionRate(mContext, pref, isDailyReport);
        if (data != null) mDataList.add(data);

        // Nine latency entries are read from here on, all before the clear below.
        data = ReportData.getSagentLatencyEndOfSpeechToResult(mContext);
        if (data != null) mDataList.add(data);

        data = ReportData.getSagentLatencyClientRequestToServerReturn(mContext);
        if (data != null) mDataList.add(data);

        data = ReportData.getSagentLatencyServerRequestToClientReturn(mContext);
        if (data != null) mDataList.add(data);

        data = ReportData.getSagentLatencyGetWeatherInfo(mContext);
        if (data != null) mDataList.add(data);

        data = ReportData.getSagentLatencyGetNewsInfo(mContext);
        if (data != null) mDataList.add(data);

        data = ReportData.getSagentLatencyGetTrainInfo(mContext);
        if (data != null) mDataList.add(data);

        data = ReportData.getSagentLatencyGetContactInfo(mContext);
        if (data != null) mDataList.add(data);

        data = ReportData.getSagentLatencyGetMusicInfo(mContext);
        if (data != null) mDataList.add(data);

        data = ReportData.getSagentLatencyGetScheduleInfo(mContext);
        if (data != null) mDataList.add(data);

        //SAgentへのレイテンシー情報消去
        VoiceEngineController voiceEngineController = (VoiceEngineController) Feature.get(
                "hostapp_feature_voice_engine", mContext);
        // Placed after every latency getter so that the latency values are collected before the
        // controller is asked to clear them.
        voiceEngineController.requestSAgentClearLatencyData();

        // Returns the field itself, not a copy, so changes made by the caller show up in this
        // instance's list.
        return mDataList;
    }
}
