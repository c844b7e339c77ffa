/*
 * Turns an incoming Event into a PrepareInteraction built by the Interactions factory, each tagged
 * with a fresh random UUID as its prepare type ID. The public entry points first reject null
 * arguments and any event that isPrepareEvent refuses, then pick a path. Events whose type is in
 * SAME_TYPE_LATEST_ONE_EVENTS get InteractionParams with a same-type priority, and other events
 * are wrapped plainly. The summary-info path expands one request into an ordered array of
 * per-recipe events. All events on that path share two flags computed once per call: whether the
 * last answer was given today and whether a demo readout was requested.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.batterycheck.api.a2.BatteryCheckEvents;
import com.draratro.csx.sagent.recipe.clock.api.a2.ClockEvents;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationEvents;
import com.draratro.csx.sagent.recipe.greeting.api.a2.GreetingEvents;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerEvents;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsEvents;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleEvents;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherEvents;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.Interactions;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.PrepareInteraction;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.PrepareListener;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.InteractionParams;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.SameTypePriority;
import jp.co.draratro.agent.recipe.summaryinfo.api.a2.SummaryInfoEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interactionを生成するためのクラス
 * イベントの種類に応じてPrepareInteractionを生成する。
 */
public class PrepareInteractionCreator {
    // Prepareを行わないイベント
    private static final List<String> NOT_PREPARE_EVENTS = Collections.emptyList();
    // 同一タイプでは最新１つを優先するイベントタイプ
    private static final List<String> SAME_TYPE_LATEST_ONE_EVENTS = Collections.singletonList(MplayerEvents.MPLAYER_READ_MUSIC_INFO_TYPE);

    /**
     * Per-instance logger used only for trace output of inputs and built interactions.
     */
    private final Logger mLogger = LoggerFactory.getLogger(PrepareInteractionCreator.class);

    /**
     * {@link Event}がPrepare対象のイベントか判定する。
     * @param event 判定対象のイベント
     * @return 判定結果
     */
    public boolean isPrepareEvent(Event event) {
        // A null event throws NullPointerException here, before the type lookup.
        Preconditions.checkNotNull(event);
        // Refusal comes only from NOT_PREPARE_EVENTS; while that list is empty, every non-null
        // event yields true, so the checkArgument calls in the create methods cannot fail on this
        // test alone.
        final boolean prepareEvent = !NOT_PREPARE_EVENTS.contains(event.getEventType());
        mLogger.trace("PrepareInteractionCreator#isPrepareEvent() : event = {}, prepareEvent = {}", event, prepareEvent);
        return prepareEvent;
    }

    /**
     * Prepare用のInteractionを生成する。
     * @param event prepareを要求したイベント
     * @param listener Prepareの状態変化を通知するリスナ
     * @return 生成された {@link PrepareInteraction}
     */
    public PrepareInteraction createPrepareInteraction(Event event, PrepareListener listener) {
        // A null event or listener throws NullPointerException, and an event refused by
        // isPrepareEvent throws IllegalArgumentException.
        Preconditions.checkNotNull(event);
        Preconditions.checkNotNull(listener);
        Preconditions.checkArgument(isPrepareEvent(event));

        final PrepareInteraction ret;
        // Only the music-info read type from MplayerEvents is listed, so only those events carry
        // InteractionParams with SameTypePriority.LATEST_ONE; every other type gets no params,
        // just the random ID.
        if (SAME_TYPE_LATEST_ONE_EVENTS.contains(event.getEventType())) {
            // 同一Startタイプの恐れがあるもの
            // 同一Startタイプ最新１つ優先にする。
            ret = createWithSameTypePriority(event, listener, SameTypePriority.LATEST_ONE);
        } else {
            // それ以外はランダムなIDで生成する
            ret = Interactions.createWithPrepareEvent(createRandomPrepareTypeId(), listener, event);
        }
        // Logs the built interaction at trace level before returning it.
        mLogger.trace("PrepareInteractionCreator#createPrepareInteraction() : {}", ret);
        return ret;
    }

    /**
     * Prepare用のInteractionを生成する。<br>
     * summaryInfoEventTypes からSummaryInfo読み上げ対象イベントを判断し、SummaryInfo読み上げイベントを生成する。<br>
     * @param event prepareを要求したイベント
     * @param summaryInfoEventTypes SummaryInfo　読み上げ対象イベントのリスト
     * @param listener Prepareの状態変化を通知するリスナ
     * @param lastAnswerTime 前回回答時刻、0 は回答した事がない事を意味する。
     * @param locale 日時に用いるロケール
     * @param ownerName 挨拶に用いるオーナー名
     * @return 生成された {@link PrepareInteraction}
     */
    public PrepareInteraction createSummaryInfoPrepareInteraction(Event event, List summaryInfoEventTypes, PrepareListener listener, long lastAnswerTime, Locale locale, String ownerName) {
        // These are the same checks as in createPrepareInteraction; summaryInfoEventTypes is not
        // checked here, so a null list fails later at its first contains call.
        Preconditions.checkNotNull(event);
        Preconditions.checkNotNull(listener);
        Preconditions.checkArgument(isPrepareEvent(event));

        final PrepareInteraction ret = createSummaryInfoInteraction(event, summaryInfoEventTypes, listener, lastAnswerTime, locale, ownerName);
        mLogger.trace("PrepareInteractionCreator#createSummaryInfoPrepareInteraction() : {}", ret);
        return ret;
    }

    /**
     * Each recipe type found in summaryInfoEventTypes adds one event, always in this fixed order
     * whatever the list's own order: greeting begin, clock, battery, missed calls, SMS, schedule,
     * weather, news, greeting end. Types not in the list are skipped, so an empty list yields an
     * interaction with an empty event array. The raw list is tested with contains, so its elements
     * must equal the type constants.
     */
    private PrepareInteraction createSummaryInfoInteraction(Event event, List summaryInfoEventTypes, PrepareListener listener, long lastAnswerTime, Locale locale, String ownerName) {
        mLogger.trace("PrepareInteractionCreator#createSummaryInfoInteraction() : {}, {}", event, listener);

        // SummaryInfo強制読み上げ指定か判断する。
        // SummaryInfo強制読み上げの場合、SummaryInfo読み上げ時刻の判断を無視する。
        if ("SUMMARY_INFO_ON".equals(event.getEventOption(SummaryInfoEvents.SUMMARY_INFO_FORCE_READ_TYPE))) {
            // A forced readout sets the last answer time to the epoch, which never falls on
            // today's date, so the readout counts as the first of the day. That 0 is also what
            // schedule, weather and news receive as their last answer time.
            lastAnswerTime = 0;
        }

        // 日時
        // 前回回答時刻と日時を判定し、本日初の会話であるかを判断する
        Calendar now = Calendar.getInstance(locale);
        // Both instants are cut down to midnight in the default time zone, so compareTo below
        // tests the calendar day only; for example, a last answer at 08:30 and a call at 15:00 on
        // the same day both become that day's 00:00:00.000 and compare equal.
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        Calendar lastAnswerDate = Calendar.getInstance(locale);
        // A value of 0, meaning no earlier answer, lands on the epoch day and so never compares
        // equal to today.
        lastAnswerDate.setTimeInMillis(lastAnswerTime);
        lastAnswerDate.set(Calendar.HOUR_OF_DAY, 0);
        lastAnswerDate.set(Calendar.MINUTE, 0);
        lastAnswerDate.set(Calendar.SECOND, 0);
        lastAnswerDate.set(Calendar.MILLISECOND, 0);
        // compareTo returns 0 only for the same midnight; an earlier day gives a positive result
        // and a later day a negative one, and both count as not today.
        int compareResult = now.compareTo(lastAnswerDate);
        int isLastSpeakToday = 0;
        // 日付で比較し、同日であれば本日既に会話済みとする
        if (compareResult == 0) {
            isLastSpeakToday = 1;
        }

        // デモでSummaryInfo強制読み上げの場合は event option "SUMMARY_INFO_DEMO_TTS" に "SUMMARY_INFO_ON" が格納されているので、それで判定する。
        String demo_tts = event.getEventOption("SUMMARY_INFO_DEMO_TTS");
        // The demo flag is set only when the option is exactly "SUMMARY_INFO_ON"; a missing option
        // or any other value leaves it 0.
        int isDemoTts = 0;
        if (demo_tts != null && demo_tts.equals("SUMMARY_INFO_ON")) {
            isDemoTts = 1;
        }

        // Events are collected in insertion order, which becomes the order of the array handed to
        // the interaction.
        List<Event> eventList = new ArrayList<Event>();

        // GreetingEvant_Begin
        if (summaryInfoEventTypes.contains(GreetingEvents.SUMMARY_INFO_GREETING_BEGIN_TYPE)) {
            EventBuilder greetingBeginEventBuilder = new EventBuilder(GreetingEvents.SUMMARY_INFO_GREETING_BEGIN_TYPE);
            // Greeting events get both flags as "1" or "0" strings; the owner name is passed
            // through unchecked.
            greetingBeginEventBuilder.appendOption(GreetingEvents.SUMMARY_INFO_LAST_SPEAK_TODAY_TYPE, isLastSpeakToday != 0 ? "1" : "0");
            greetingBeginEventBuilder.appendOption(GreetingEvents.SUMMARY_INFO_DEMO_TTS, isDemoTts != 0 ? "1" : "0");
            greetingBeginEventBuilder.appendOption(GreetingEvents.SUMMARY_INFO_OWNER_NAME_TYPE, ownerName);
            eventList.add(greetingBeginEventBuilder.build());
        }

        // 日時(Clock)
        if (summaryInfoEventTypes.contains(ClockEvents.SUMMARY_INFO_CLOCK_DATE_TIME_TYPE)) {
            // 前回回答時刻が本日でない場合、またはデモの場合のみ日付の読み上げを行う。
            if (isLastSpeakToday != 0 && isDemoTts == 0) {
                // The branch is chosen from the two flags. Already spoke today and not a demo:
                // only the time type is emitted, even though the list asked for date and time.
                // Example: a last answer earlier today with no demo option gives the time type,
                // while a first talk of the day, a forced readout or a demo falls to the
                // date-and-time type below.
                eventList.add(new EventBuilder(ClockEvents.SUMMARY_INFO_CLOCK_TIME_TYPE).build());
            } else {
                eventList.add(new EventBuilder(ClockEvents.SUMMARY_INFO_CLOCK_DATE_TIME_TYPE).build());
            }
        }

        // バッテリー状態読み上げ
        if (summaryInfoEventTypes.contains(BatteryCheckEvents.SUMMARY_INFO_BATTERY_CHECK_TYPE)) {
            EventBuilder batteryEventBuilder = new EventBuilder(BatteryCheckEvents.SUMMARY_INFO_BATTERY_CHECK_TYPE);
            // Battery receives only the demo flag.
            batteryEventBuilder.appendOption(BatteryCheckEvents.SUMMARY_INFO_DEMO_TTS, isDemoTts != 0 ? "1" : "0");
            eventList.add(batteryEventBuilder.build());
        }

        // Missed_Call Check
        if (summaryInfoEventTypes.contains(CommunicationEvents.SUMMARY_INFO_CHECK_MISSED_CALL_TYPE)) {
            // Missed-call and SMS events encode the demo flag with the CommunicationEvents ON/OFF
            // constants rather than "1" or "0".
            eventList.add(new EventBuilder(CommunicationEvents.SUMMARY_INFO_CHECK_MISSED_CALL_TYPE)
                    .appendOption(CommunicationEvents.DEMO_SUMMARY_INFO_KEY, isDemoTts != 0 ? CommunicationEvents.EVENT_VALUE_ON : CommunicationEvents.EVENT_VALUE_OFF)
                    .build());
        }

        // SMS読み上げ
        if (summaryInfoEventTypes.contains(CommunicationEvents.SUMMARY_INFO_READ_SMS_TYPE)) {
            eventList.add(new EventBuilder(CommunicationEvents.SUMMARY_INFO_READ_SMS_TYPE)
                    .appendOption(CommunicationEvents.DEMO_SUMMARY_INFO_KEY, isDemoTts != 0 ? CommunicationEvents.EVENT_VALUE_ON : CommunicationEvents.EVENT_VALUE_OFF)
                    .build());
        }

        // スケジュール読み上げ
        if (summaryInfoEventTypes.contains(ScheduleEvents.SUMMARY_INFO_READ_TYPE)) {
            // Schedule is the only event given all three values: the demo flag, the spoke-today
            // flag and the raw last answer time in milliseconds as a decimal string, for example
            // "0" after a forced readout.
            eventList.add(new EventBuilder(ScheduleEvents.SUMMARY_INFO_READ_TYPE)
                    .appendOption(ScheduleEvents.DEMO_SUMMARY_INFO_KEY, isDemoTts != 0 ? ScheduleEvents.EVENT_VALUE_ON : ScheduleEvents.EVENT_VALUE_OFF)
                    .appendOption(ScheduleEvents.IS_LAST_SPEAK_TODAY_KEY, isLastSpeakToday != 0 ? ScheduleEvents.EVENT_VALUE_ON : ScheduleEvents.EVENT_VALUE_OFF)
                    .appendOption(ScheduleEvents.SUMMARY_INFO_LAST_ANSWER_TIME_KEY, String.valueOf(lastAnswerTime))
                    .build());
        }

        // 天気読み上げ
        if (summaryInfoEventTypes.contains(WeatherEvents.WEATHER_CHECK_TYPE)) {
            // In demo mode, weather gets only the DEMO_1 marker and no last answer time; otherwise
            // it gets only the last answer time.
            if (isDemoTts != 0) {
                eventList.add(new EventBuilder(WeatherEvents.WEATHER_CHECK_TYPE).appendOption(WeatherEvents.DEMO_KEY, WeatherEvents.DEMO_1).build());
            } else {
                eventList.add(new EventBuilder(WeatherEvents.WEATHER_CHECK_TYPE).appendOption(WeatherEvents.SUMMARY_INFO_LAST_ANSWER_TIME_KEY, String.valueOf(lastAnswerTime)).build());
            }
        }

        // ニュース読み上げイベント
        if (summaryInfoEventTypes.contains(NewsEvents.SUMMARY_INFO_NEWS_TYPE)) {
            // News gets the demo flag as "1" or "0" plus the last answer time.
            eventList.add(new EventBuilder(NewsEvents.SUMMARY_INFO_NEWS_TYPE)
                    .appendOption(NewsEvents.SUMMARY_INFO_DEMO_TTS, isDemoTts != 0 ? "1" : "0")
                    .appendOption(NewsEvents.SUMMARY_INFO_LAST_ANSWER_TIME_KEY, String.valueOf(lastAnswerTime))
                    .build());
        }

        // GreetingEvent_End
        if (summaryInfoEventTypes.contains(GreetingEvents.SUMMARY_INFO_GREETING_END_TYPE)) {
            EventBuilder greetingEndEventBuilder = new EventBuilder(GreetingEvents.SUMMARY_INFO_GREETING_END_TYPE);
            // The closing greeting gets the same two flags as the opening one, but no owner name.
            greetingEndEventBuilder.appendOption(GreetingEvents.SUMMARY_INFO_LAST_SPEAK_TODAY_TYPE, isLastSpeakToday != 0 ? "1" : "0");
            greetingEndEventBuilder.appendOption(GreetingEvents.SUMMARY_INFO_DEMO_TTS, isDemoTts != 0 ? "1" : "0");
            eventList.add(greetingEndEventBuilder.build());
        }

        // Copies the list into an array for the factory, keeping the order.
        Event[] events = new Event[eventList.size()];
        for (int i = 0; i < eventList.size(); i++) {
            events[i] = eventList.get(i);
        }
        // Summary-info interactions carry no InteractionParams, only their own random prepare type
        // ID.
        return Interactions.createWithSummaryInfoPrepareEvent(createRandomPrepareTypeId(), listener, events);
    }

    /**
     * 同一タイプの優先度を指定したPrepareInteractionを生成する。<br>
     * @param event prepareを要求したイベント
     * @param listener Prepareの状態変化を通知するリスナ
     * @param policy 同一タイプの優先度設定
     * @return 生成された {@link PrepareInteraction}
     */
    private PrepareInteraction createWithSameTypePriority(Event event, PrepareListener listener, SameTypePriority policy) {
        // The interaction type is the event's own type, so every event of one type gets params
        // with the same type and policy; only the random ID passed alongside differs.
        return Interactions.createWithPrepareEvent(new InteractionParams.Builder()
                                            .appendInteractionType(event.getEventType())
                                            .appendSameTypePriority(policy)
                                            .build(),
                                        createRandomPrepareTypeId(),
                                        listener,
                                        event);
    }

    private String createRandomPrepareTypeId() {
        // Returns a new random UUID string on each call; nothing here stores or reuses earlier
        // IDs.
        return UUID.randomUUID().toString();
    }
}
