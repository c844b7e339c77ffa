/*
 * Answers schedule requests against the device calendar and arms and handles schedule alert
 * alarms. invoke branches on the input's type. A ScheduleReverseInvokerInput is routed by command
 * type to an insert, read or alert method, and each builds a ScheduleHandler over the context's
 * content resolver and returns a ScheduleReverseInvokerOutput. An Intent is handled as a fired
 * alarm. Read methods query normal and all-day events separately and remove the time-zone offset
 * from all-day items before boxing them. invokeAlert and setScheduleAlarm write the EVENT_ID and
 * state extras into an alarm broadcast, and invokeAlarmSchedule reads the same two keys back from
 * an incoming Intent.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.schedule.r2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.recipe.schedule.api.a2.PresentationScheduleType;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleApiBox;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleItem;
import com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r2.ScheduleReverseInvokerInput;
import com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r2.ScheduleReverseInvokerOutput;
import com.draratro.csx.sagent.util.common.DialogType;
import com.draratro.csx.sagent.util.common.ReadType;
import com.draratro.csx.sagent.util.event.EventUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * リバースインボーカを実行するための実態クラス。<br>
 * ReverseInvokerTargetを継承して作成する。
 */
public class ScheduleReverseInvokerTarget extends ReverseInvokerTarget {

    /**
     * Extra key written by setScheduleAlarm and read by invokeAlarmSchedule, so both sides must
     * keep using this one constant for the event id to survive the round trip.
     */
    private final static String EVENT_ID = "com.draratro.csx.sagent.client.lib.reverse_invoker_target.schedule.r2.extra.EVENT_ID";

    /**
     * Per-instance logger used only for the debug lines that trace alarm setup and alarm handling
     * with the event id and a time.
     */
    private final Logger mLogger = LoggerFactory.getLogger(ScheduleReverseInvokerTarget.class);

    public ScheduleReverseInvokerTarget() {

    }

    /**
     * ScheduleReverseInvokerの、R2以降のバージョンのロジック
     */
    @Override
    public Object invoke(Context context, Object invokerInput, Locale locale) {
        // Stays null when the input is of neither type, when the input is an Intent, and when the
        // command type falls to the switch's default, so callers must accept a null result.
        Object invokerOutput = null;

        if (invokerInput instanceof ScheduleReverseInvokerInput) {
            // Only the schedule-request path is timed; elapsed wall-clock milliseconds are
            // computed by subtracting the start time after the call returns.
            long time = System.currentTimeMillis();
            invokerOutput = invokeScheduleRequest(context, (ScheduleReverseInvokerInput)invokerInput, locale);
            time = System.currentTimeMillis() - time;
            ReverseInvokerHelper helper = getHelper();
            // Without a helper the measured time is simply dropped and the output is still
            // returned.
            if (helper != null) {
                try {
                    // The duration is sent as a decimal string, e.g. a 120 ms request is reported
                    // as "120" under this key; InterruptedException is declared by the helper call
                    // and is swallowed here.
                    helper.setGAPerformanceValue("time_get_schedule_info", Long.toString(time));
                } catch (InterruptedException e) {
                    // 割り込みは無視する
                }
            }
        }
        else if (invokerInput instanceof Intent){
            // The alarm path passes a fixed action string that invokeAlarmSchedule hands on to
            // EventUtil.startSAgentClient; nothing is assigned to invokerOutput, so this branch
            // returns null.
            invokeAlarmSchedule(context, "com.velnenor.voiceagent.intent.action.DISPATCH", (Intent)invokerInput, locale);
        }

        return invokerOutput;
    }

    /**
     * Pure dispatcher: each command type maps to exactly one private method, and its output is
     * returned unchanged.
     */
    private ScheduleReverseInvokerOutput invokeScheduleRequest(Context context, ScheduleReverseInvokerInput invokerInput, Locale locale) {
        ScheduleReverseInvokerOutput invokerOutput = null;

        // スケジュール要求のタイプに応じて、実行する処理を決定する
        switch (invokerInput.getCommandType()) {
            case NEW:
                invokerOutput = invokeNew(context, invokerInput, locale);
                break;

            case READ:
                invokerOutput = invokeRead(context, invokerInput, locale);
                break;

            case READ_CURRENT:
                invokerOutput = invokeReadCurrent(context, invokerInput, locale);
                break;

            case READ_NEXT:
                invokerOutput = invokeReadNext(context, invokerInput, locale);
                break;

            case READ_TODAY:
                invokerOutput = invokeReadToday(context, invokerInput, locale);
                break;

            case READ_DAY:
                invokerOutput = invokeReadDay(context, invokerInput, locale);
                break;

            case READ_ALERT:
                invokerOutput = invokeReadAlert(context, invokerInput, locale);
                break;

            case ALERT:
                invokerOutput = invokeAlert(context, invokerInput, locale);
                break;

            // Command types not listed here produce no work and a null output.
            default:
                break;
        }

        return invokerOutput;
    }

    /**
     * Inserts at most one normal event and at most one all-day event, the first of each list; any
     * further items in either list are not written to the calendar. The new event ids are stored
     * back on those items, so the same box handed in is returned carrying them.
     */
    private ScheduleReverseInvokerOutput invokeNew(Context context, ScheduleReverseInvokerInput invokerInput, Locale locale) {
        // This handler is used only to adjust all-day times; the actual inserts go through
        // insertToCalendar, which makes its own handler.
        ScheduleHandler scheduleHandler = new ScheduleHandler(context.getContentResolver());
        ScheduleApiBox box = invokerInput.getScheduleApiBox();

        List<ScheduleItem> items = box.getScheduleNormalItems();
        if (items != null && items.size() > 0) {
            ScheduleItem item = items.get(0);
            item.setEventId(insertToCalendar(context, item, locale));
        }

        items = box.getScheduleAllDayItems();
        if (items != null && items.size() > 0) {
            // The offset is added to the whole all-day list before the first item is inserted, and
            // it is not removed afterwards, so the returned box holds the adjusted all-day times.
            scheduleHandler.addTimeZoneOffsetAllDaySchedule(items);
            ScheduleItem item = items.get(0);
            item.setEventId(insertToCalendar(context, item, locale));
        }

        ScheduleReverseInvokerOutput invokerOutput = new ScheduleReverseInvokerOutput();
        invokerOutput.setScheduleApiBox(box);
        return invokerOutput;
    }

    /**
     * Returns whatever id ScheduleHandler.setNewSchedule yields for the item; the locale is passed
     * through to it.
     */
    private long insertToCalendar(Context context, ScheduleItem item, Locale locale) {
        ScheduleHandler calendarHandler = new ScheduleHandler(context.getContentResolver());
        long eventId = calendarHandler.setNewSchedule(item, locale);

        return eventId;
    }

    /**
     * Fills up to the read limit per category, taking events after the start first and topping up
     * with events before it. Example with limit 5: 3 events after the start gives remainLimit 2,
     * so up to 2 earlier events are appended; with 7 after, remainLimit is -2 and no before query
     * runs. Normal and all-day passes each apply the full limit on their own.
     */
    private ScheduleReverseInvokerOutput invokeRead(Context context, ScheduleReverseInvokerInput invokerInput, Locale locale) {
        int afterNum = 0;
        int beforeNum = 0;
        int afterAllDayNum = 0;
        int beforeAllDayNum = 0;
        List<ScheduleItem> items = null;
        List<ScheduleItem> allDayItems = null;

        ScheduleHandler scheduleHandler = new ScheduleHandler(context.getContentResolver());
        int limit = invokerInput.getReadLimit();

        items = new ArrayList<ScheduleItem>();
        // Counting comes first so the fetch is skipped when nothing matches; the last two flags
        // are false here and the final flag is true in the all-day pass below.
        afterNum = scheduleHandler.getScheduleCountAfter(invokerInput.getReadStartMillis(),
                                                         invokerInput.getReadEndMillis(),
                                                         invokerInput.getReadTitle(),
                                                         false,
                                                         false);
        if (afterNum > 0) {
            items
                    .addAll(scheduleHandler.getScheduleDataAfter(invokerInput.getReadStartMillis(),
                                                                 invokerInput.getReadEndMillis(),
                                                                 limit,
                                                                 invokerInput.getReadTitle(),
                                                                 false,
                                                                 false));
        }

        // 上限に満たない分は開始時刻より前のスケジュールで補う
        int remainLimit = limit - afterNum;
        // beforeNum stays 0 when the after results already reach the limit, which also keeps the
        // box's before count at 0.
        if (remainLimit > 0) {
            beforeNum = scheduleHandler.getScheduleCountBefore(invokerInput.getReadStartMillis(),
                                                               invokerInput.getReadEndMillis(),
                                                               invokerInput.getReadTitle(),
                                                               false);
            if (beforeNum > 0) {
                items.addAll(scheduleHandler.getScheduleDataBefore(invokerInput.getReadStartMillis(),
                                                                   invokerInput.getReadEndMillis(),
                                                                   remainLimit,
                                                                   invokerInput.getReadTitle(),
                                                                   false));
            }
        }


        // limit was not changed above, so the all-day pass starts again from the full read limit
        // rather than from what the normal pass left over.
        limit = invokerInput.getReadLimit();

        allDayItems = new ArrayList<ScheduleItem>();
        afterAllDayNum = scheduleHandler.getScheduleCountAfter(invokerInput.getReadStartMillis(),
                                                               invokerInput.getReadEndMillis(),
                                                               invokerInput.getReadTitle(),
                                                               false,
                                                               true);
        if (afterAllDayNum > 0) {
            allDayItems
                    .addAll(scheduleHandler.getScheduleDataAfter(invokerInput.getReadStartMillis(),
                                                                 invokerInput.getReadEndMillis(),
                                                                 limit,
                                                                 invokerInput.getReadTitle(),
                                                                 false,
                                                                 true));
        }

        // The all-day top-up depends only on the all-day after count, independent of how many
        // normal events were found.
        remainLimit = limit - afterAllDayNum;
        if (remainLimit > 0) {
            beforeAllDayNum = scheduleHandler.getScheduleCountBefore(invokerInput.getReadStartMillis(),
                                                                     invokerInput.getReadEndMillis(),
                                                                     invokerInput.getReadTitle(),
                                                                     true);
            if (beforeAllDayNum > 0) {
                allDayItems.addAll(scheduleHandler.getScheduleDataBefore(invokerInput.getReadStartMillis(),
                                                                         invokerInput.getReadEndMillis(),
                                                                         remainLimit,
                                                                         invokerInput.getReadTitle(),
                                                                         true));
            }
        }


        // 最後に、Output内のScheduleApiBoxを設定する
        ScheduleReverseInvokerOutput invokerOutput = new ScheduleReverseInvokerOutput();
        // Box fields are set only for categories with a positive count, so an empty category is
        // left at whatever the box holds by default.
        ScheduleApiBox box = new ScheduleApiBox(false, PresentationScheduleType.READ_SCHEDULE);

        if (afterNum > 0 || beforeNum > 0) {
            box.setScheduleNormalItems(items);
            // The totals come from the count queries, not from the sizes of the fetched lists.
            box.setScheduleNormalItemsNum(afterNum + beforeNum);
            box.setScheduleNormalItemsAfterNum(afterNum);
            box.setScheduleNormalItemsBeforeNum(beforeNum);
        }

        if (afterAllDayNum > 0 || beforeAllDayNum > 0) {
            // All-day times have the time-zone offset removed before they are placed in the box.
            scheduleHandler.cutTimeZoneOffsetAllDaySchedule(allDayItems);
            box.setScheduleAllDayItems(allDayItems);
            box.setScheduleAllDayItemsNum(afterAllDayNum + beforeAllDayNum);
            box.setScheduleAllDayItemsAfterNum(afterAllDayNum);
            box.setScheduleAllDayItemsBeforeNum(beforeAllDayNum);
        }
        invokerOutput.setScheduleApiBox(box);
        return invokerOutput;
    }

    /**
     * Looks only at events before the start, for both normal and all-day; there is no after query
     * and no top-up, and each category is fetched up to the full read limit.
     */
    private ScheduleReverseInvokerOutput invokeReadCurrent(Context context, ScheduleReverseInvokerInput invokerInput, Locale locale) {
        int beforeNum = 0;
        int beforeAllDayNum = 0;
        List<ScheduleItem> items = null;
        List<ScheduleItem> allDayItems = null;

        ScheduleHandler scheduleHandler = new ScheduleHandler(context.getContentResolver());
        int limit = invokerInput.getReadLimit();

        items = new ArrayList<ScheduleItem>();
        beforeNum = scheduleHandler.getScheduleCountBefore(invokerInput.getReadStartMillis(),
                                                           invokerInput.getReadEndMillis(),
                                                           invokerInput.getReadTitle(),
                                                           false);
        if (beforeNum > 0) {
            items
                    .addAll(scheduleHandler.getScheduleDataBefore(invokerInput.getReadStartMillis(),
                                                                  invokerInput.getReadEndMillis(),
                                                                  limit,
                                                                  invokerInput.getReadTitle(),
                                                                  false));
        }
        limit = invokerInput.getReadLimit();

        allDayItems = new ArrayList<ScheduleItem>();
        beforeAllDayNum = scheduleHandler.getScheduleCountBefore(invokerInput.getReadStartMillis(),
                                                                 invokerInput.getReadEndMillis(),
                                                                 invokerInput.getReadTitle(),
                                                                 true);
        if (beforeAllDayNum > 0) {
            allDayItems
                    .addAll(scheduleHandler.getScheduleDataBefore(invokerInput.getReadStartMillis(),
                                                                 invokerInput.getReadEndMillis(),
                                                                 limit,
                                                                 invokerInput.getReadTitle(),
                                                                 true));
        }

        // 最後に、Output内のScheduleApiBoxを設定する
        ScheduleReverseInvokerOutput invokerOutput = new ScheduleReverseInvokerOutput();
        ScheduleApiBox box = new ScheduleApiBox(false, PresentationScheduleType.READ_SCHEDULE);

        // After counts are not set on this path; only total and before counts are recorded.
        if (beforeNum > 0) {
            box.setScheduleNormalItems(items);
            box.setScheduleNormalItemsNum(beforeNum);
            box.setScheduleNormalItemsBeforeNum(beforeNum);
        }

        if (beforeAllDayNum > 0) {
            // Offset is removed from all-day items only when some were found, right before boxing
            // them.
            scheduleHandler.cutTimeZoneOffsetAllDaySchedule(allDayItems);
            box.setScheduleAllDayItems(allDayItems);
            box.setScheduleAllDayItemsNum(beforeAllDayNum);
            box.setScheduleAllDayItemsBeforeNum(beforeAllDayNum);
        }
        invokerOutput.setScheduleApiBox(box);
        return invokerOutput;
    }

    /**
     * Finds the nearest upcoming event and returns every event that starts in the same one-second
     * window, choosing between normal and all-day by which starts first. Each category is fetched
     * once to locate its nearest start, then queried again over [start, start + 1000 ms] to
     * collect all items starting at that moment.
     */
    private ScheduleReverseInvokerOutput invokeReadNext(Context context, ScheduleReverseInvokerInput invokerInput, Locale locale) {
        /**
         * get normal items
         */
        List<ScheduleItem> normalItems = null;
        int normalItemsSize = 0;
        // Long.MAX_VALUE marks "no normal event found", so the comparison at the end lets the
        // all-day side win when this category is empty.
        long normalStartDate = Long.MAX_VALUE;

        ScheduleHandler scheduleHandler = new ScheduleHandler(context.getContentResolver());
        int limit = invokerInput.getReadLimit();

        normalItems = Collections.emptyList();
        List<ScheduleItem> scheduleItems = scheduleHandler.getScheduleDataAfter(invokerInput.getReadStartMillis(),
                                                                                invokerInput.getReadEndMillis(),
                                                                                limit,
                                                                                invokerInput.getReadTitle(),
                                                                                false,
                                                                                false);
        // Index 0 is treated as the nearest event, so the fetch is expected to return items with
        // the earliest start first.
        if (scheduleItems.size() > 0) {
            // 直近のデータ
            ScheduleItem item = scheduleItems.get(0);
            normalStartDate = item.getStartDateInMillis();

            // 直近のデータ以外も取得
            normalItemsSize = scheduleHandler.getScheduleCountAfter(Long.valueOf(normalStartDate),
                                                                    Long.valueOf(normalStartDate + 1000),
                                                                    invokerInput.getReadTitle(),
                                                                    false,
                                                                    false);
            normalItems = scheduleHandler.getScheduleDataAfter(Long.valueOf(normalStartDate),
                                                               Long.valueOf(normalStartDate + 1000),
                                                               limit,
                                                               invokerInput.getReadTitle(),
                                                               false,
                                                               false);
        }


        /**
         * get allday items
         */
        List<ScheduleItem> allDayItems = null;
        int allDayItemsSize = 0;
        // Same Long.MAX_VALUE sentinel as the normal side, so an empty all-day result loses to any
        // normal event.
        long allDayStartDate = Long.MAX_VALUE;

        allDayItems = Collections.emptyList();
        scheduleItems = scheduleHandler.getScheduleDataAfter(invokerInput.getReadStartMillis(),
                                                             invokerInput.getReadEndMillis(),
                                                             limit,
                                                             invokerInput.getReadTitle(),
                                                             false,
                                                             true);
        // The offset is removed before the start time is read, so the all-day start is compared
        // with normal starts on offset-removed values.
        scheduleHandler.cutTimeZoneOffsetAllDaySchedule(scheduleItems);
        if (scheduleItems.size() > 0) {
            // 直近のデータ
            ScheduleItem item = scheduleItems.get(0);
            allDayStartDate = item.getStartDateInMillis();

            // 直近のデータ以外も取得
            allDayItemsSize = scheduleHandler.getScheduleCountAfter(Long.valueOf(allDayStartDate),
                                                                    Long.valueOf(allDayStartDate + 1000),
                                                                    invokerInput.getReadTitle(),
                                                                    false,
                                                                    true);
            allDayItems = scheduleHandler.getScheduleDataAfter(Long.valueOf(allDayStartDate),
                                                               Long.valueOf(allDayStartDate + 1000),
                                                               limit,
                                                               invokerInput.getReadTitle(),
                                                               false,
                                                               true);
            // The second all-day fetch returns fresh items, so the offset is removed again before
            // they are boxed.
            scheduleHandler.cutTimeZoneOffsetAllDaySchedule(allDayItems);
        }

        // 最後に、Output内のScheduleApiBoxを設定する
        ScheduleReverseInvokerOutput invokerOutput = new ScheduleReverseInvokerOutput();
        ScheduleApiBox box = new ScheduleApiBox(false, PresentationScheduleType.READ_SCHEDULE);

        // Example: a normal event at 10:00 and an all-day event at 00:00 the same day give
        // normalStartDate > allDayStartDate, so only the all-day items are boxed. Equal starts
        // satisfy both conditions and both categories are boxed; if both categories are empty, the
        // box stays empty.
        if (normalItemsSize > 0 && normalStartDate <= allDayStartDate) {
            box.setScheduleNormalItems(normalItems);
            box.setScheduleNormalItemsNum(normalItemsSize);
            box.setScheduleNormalItemsAfterNum(normalItemsSize);
        }

        if (allDayItemsSize > 0 && normalStartDate >= allDayStartDate) {
            box.setScheduleAllDayItems(allDayItems);
            box.setScheduleAllDayItemsNum(allDayItemsSize);
            box.setScheduleAllDayItemsAfterNum(allDayItemsSize);
        }

        invokerOutput.setScheduleApiBox(box);
        return invokerOutput;
    }

    /**
     * Normal events are read from the given start, while all-day events are read from midnight of
     * the start day, so an all-day event for that day is still found when the start is later in
     * the day.
     */
    private ScheduleReverseInvokerOutput invokeReadToday(Context context, ScheduleReverseInvokerInput invokerInput, Locale locale) {
        int afterNum = 0;
        int afterAllDayNum = 0;
        List<ScheduleItem> afterItems = null;
        List<ScheduleItem> afterAllDayItems = null;

        ScheduleHandler scheduleHandler = new ScheduleHandler(context.getContentResolver());
        int limit = invokerInput.getReadLimit();

        afterItems = new ArrayList<ScheduleItem>();
        afterNum = scheduleHandler.getScheduleCountAfter(invokerInput.getReadStartMillis(),
                                                         invokerInput.getReadEndMillis(),
                                                         invokerInput.getReadTitle(),
                                                         false,
                                                         false);
        if (afterNum > 0) {
            afterItems
                    .addAll(scheduleHandler
                            .getScheduleDataAfter(invokerInput.getReadStartMillis(),
                                                  invokerInput.getReadEndMillis(),
                                                  limit,
                                                  invokerInput.getReadTitle(),
                                                  false,
                                                  false));
        }

        limit = invokerInput.getReadLimit();

        afterAllDayItems = new ArrayList<ScheduleItem>();

        // 終日予定は開始日の0時から検索する
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(invokerInput.getReadStartMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);


        afterAllDayNum = scheduleHandler.getScheduleCountAfter(calendar.getTimeInMillis(),
                                                               invokerInput.getReadEndMillis(),
                                                               invokerInput.getReadTitle(),
                                                               false,
                                                               true);
        if (afterAllDayNum > 0) {
            afterAllDayItems
            .addAll(scheduleHandler.getScheduleDataAfter(Long.valueOf(calendar.getTimeInMillis()),
                                                         Long.valueOf(invokerInput.getReadEndMillis()),
                                                         limit,
                                                         invokerInput.getReadTitle(),
                                                         false,
                                                         true));
        }

        // 最後に、Output内のScheduleApiBoxを設定する
        ScheduleReverseInvokerOutput invokerOutput = new ScheduleReverseInvokerOutput();
        ScheduleApiBox box = new ScheduleApiBox(false, PresentationScheduleType.READ_SCHEDULE);

        // Each category's box fields are set only when its count is positive.
        if (afterNum > 0) {
            box.setScheduleNormalItems(afterItems);
            box.setScheduleNormalItemsNum(afterNum);
            box.setScheduleNormalItemsAfterNum(afterNum);
        }

        if (afterAllDayNum > 0) {
            // Offset removal happens only once all-day items have been found, immediately before
            // they are boxed.
            scheduleHandler.cutTimeZoneOffsetAllDaySchedule(afterAllDayItems);
            box.setScheduleAllDayItems(afterAllDayItems);
            box.setScheduleAllDayItemsNum(afterAllDayNum);
            box.setScheduleAllDayItemsBeforeNum(afterAllDayNum);
        }
        invokerOutput.setScheduleApiBox(box);
        return invokerOutput;
    }

    /**
     * Like the today read, but both normal and all-day events are searched from the same given
     * start with no midnight adjustment, and both are counted before being fetched.
     */
    private ScheduleReverseInvokerOutput invokeReadDay(Context context, ScheduleReverseInvokerInput invokerInput,Locale locale) {
        int afterNum = 0;
        int afterAllDayNum = 0;
        List<ScheduleItem> afterItems = null;
        List<ScheduleItem> afterAllDayItems = null;

        ScheduleHandler scheduleHandler = new ScheduleHandler(context.getContentResolver());
        int limit = invokerInput.getReadLimit();

        afterItems = new ArrayList<ScheduleItem>();
        afterNum = scheduleHandler.getScheduleCountAfter(invokerInput.getReadStartMillis(),
                                                         invokerInput.getReadEndMillis(),
                                                         invokerInput.getReadTitle(),
                                                         false,
                                                         false);
        if (afterNum > 0) {
            afterItems
                    .addAll(scheduleHandler
                            .getScheduleDataAfter(invokerInput.getReadStartMillis(),
                                                  invokerInput.getReadEndMillis(),
                                                  limit,
                                                  invokerInput.getReadTitle(),
                                                  false,
                                                  false));
        }

        limit = invokerInput.getReadLimit();

        afterAllDayItems = new ArrayList<ScheduleItem>();
        afterAllDayNum = scheduleHandler.getScheduleCountAfter(invokerInput.getReadStartMillis(),
                                                               invokerInput.getReadEndMillis(),
                                                               invokerInput.getReadTitle(),
                                                               false,
                                                               true);
        if (afterAllDayNum > 0) {
            afterAllDayItems
            .addAll(scheduleHandler.getScheduleDataAfter(Long.valueOf(invokerInput.getReadStartMillis()),
                                                         Long.valueOf(invokerInput.getReadEndMillis()),
                                                         limit,
                                                         invokerInput.getReadTitle(),
                                                         false,
                                                         true));
        }

        // 最後に、Output内のScheduleApiBoxを設定する
        ScheduleReverseInvokerOutput invokerOutput = new ScheduleReverseInvokerOutput();
        ScheduleApiBox box = new ScheduleApiBox(false, PresentationScheduleType.READ_SCHEDULE);

        // Each category's box fields are set only when its count is positive; all-day items have
        // their offset removed first.
        if (afterNum > 0) {
            box.setScheduleNormalItems(afterItems);
            box.setScheduleNormalItemsNum(afterNum);
            box.setScheduleNormalItemsAfterNum(afterNum);
        }

        if (afterAllDayNum > 0) {
            scheduleHandler.cutTimeZoneOffsetAllDaySchedule(afterAllDayItems);
            box.setScheduleAllDayItems(afterAllDayItems);
            box.setScheduleAllDayItemsNum(afterAllDayNum);
            box.setScheduleAllDayItemsAfterNum(afterAllDayNum);
        }
        invokerOutput.setScheduleApiBox(box);
        return invokerOutput;
    }

    /**
     * Picks a single event to alert on. It takes the first item from four fetches (normal and
     * all-day, after and before the start), reduces each side to one candidate, and prefers a
     * normal event over an all-day one in the final box. These fetches use the six-argument
     * overload with true as the fifth argument, unlike the read paths.
     */
    private ScheduleReverseInvokerOutput invokeReadAlert(Context context, ScheduleReverseInvokerInput invokerInput, Locale locale) {
        ScheduleHandler scheduleHandler = new ScheduleHandler(context.getContentResolver());

        int limit = invokerInput.getReadLimit();
        List<ScheduleItem> afterNormalScheduleItems = null;
        List<ScheduleItem> beforeNormalScheduleItems = null;
        List<ScheduleItem> afterAllDayScheduleItems = null;
        List<ScheduleItem> beforeAllDayScheduleItems = null;
        ScheduleItem afterNormalScheduleItem = null;
        ScheduleItem beforeNormalScheduleItem = null;
        ScheduleItem afterAllDayScheduleItem = null;
        ScheduleItem beforeAllDayScheduleItem = null;

        // Only index 0 of each fetch is used, though up to limit items are requested.
        afterNormalScheduleItems = scheduleHandler.getScheduleDataAfter(invokerInput.getReadStartMillis(),
                                                                        invokerInput.getReadEndMillis(),
                                                                        limit,
                                                                        invokerInput.getReadTitle(),
                                                                        true,
                                                                        false);
        if (afterNormalScheduleItems.size() > 0) {
            afterNormalScheduleItem = afterNormalScheduleItems.get(0);
        }

        beforeNormalScheduleItems = scheduleHandler.getScheduleDataBefore(invokerInput.getReadStartMillis(),
                                                                          invokerInput.getReadEndMillis(),
                                                                          limit,
                                                                          invokerInput.getReadTitle(),
                                                                          true,
                                                                          false);
        if(beforeNormalScheduleItems.size() > 0){
            beforeNormalScheduleItem = beforeNormalScheduleItems.get(0);
        }

        afterAllDayScheduleItems = scheduleHandler.getScheduleDataAfter(invokerInput.getReadStartMillis(),
                                                                        invokerInput.getReadEndMillis(),
                                                                        limit,
                                                                        invokerInput.getReadTitle(),
                                                                        true,
                                                                        true);

        // Here the offset is added, not removed, before the all-day candidates are compared with
        // normal ones; it is removed again only from the item finally boxed.
        scheduleHandler.addTimeZoneOffsetAllDaySchedule(afterAllDayScheduleItems);
        if (afterAllDayScheduleItems.size() > 0) {
            afterAllDayScheduleItem = afterAllDayScheduleItems.get(0);
        }

        beforeAllDayScheduleItems = scheduleHandler.getScheduleDataBefore(invokerInput.getReadStartMillis(),
                                                                          invokerInput.getReadEndMillis(),
                                                                          limit,
                                                                          invokerInput.getReadTitle(),
                                                                          true,
                                                                          true);

        scheduleHandler.addTimeZoneOffsetAllDaySchedule(beforeAllDayScheduleItems);
        if(beforeAllDayScheduleItems.size() > 0) {
            beforeAllDayScheduleItem = beforeAllDayScheduleItems.get(0);
        }

        // Among upcoming events the earlier start is kept; on equal starts the normal item is
        // dropped and the all-day item kept.
        if (afterNormalScheduleItem != null && afterAllDayScheduleItem != null) {
            if(afterNormalScheduleItem.getStartDateInMillis() < afterAllDayScheduleItem.getStartDateInMillis()){
                afterAllDayScheduleItem = null;
            } else {
                afterNormalScheduleItem = null;
            }
        }

        // Among past events the later start is kept; on equal starts the normal item is again
        // dropped in favour of the all-day one.
        if(beforeNormalScheduleItem != null && beforeAllDayScheduleItem != null) {
            if(beforeNormalScheduleItem.getStartDateInMillis() > beforeAllDayScheduleItem.getStartDateInMillis()){
                beforeAllDayScheduleItem = null;
            } else {
                beforeNormalScheduleItem = null;
            }
        }

        ScheduleItem normalScheduleItem = null;
        // Example: a past event ending at 09:00 and an upcoming one starting at 10:00 give end <
        // start, so the past event is chosen; if the past event ends at 10:30 instead, the
        // upcoming one is chosen. With only one present, that one is used.
        if (afterNormalScheduleItem != null && beforeNormalScheduleItem != null) {
            normalScheduleItem =
                    (beforeNormalScheduleItem.getEndDateInMillis() < afterNormalScheduleItem.getStartDateInMillis()) ? beforeNormalScheduleItem :
                                                                                         afterNormalScheduleItem;
        } else {
            normalScheduleItem = (afterNormalScheduleItem != null) ? afterNormalScheduleItem : beforeNormalScheduleItem;
        }

        ScheduleItem allDayScheduleItem = null;
        // The all-day test is the reverse of the normal one: when the past item's end reaches or
        // passes the upcoming item's start, the upcoming item is chosen, otherwise the past item.
        if (afterAllDayScheduleItem != null && beforeAllDayScheduleItem != null) {
            allDayScheduleItem =
                    (beforeAllDayScheduleItem.getEndDateInMillis() >= afterAllDayScheduleItem.getStartDateInMillis()) ? afterAllDayScheduleItem :
                                                                                         beforeAllDayScheduleItem;
        } else {
            allDayScheduleItem = (afterAllDayScheduleItem != null) ? afterAllDayScheduleItem : beforeAllDayScheduleItem;
        }

        // 最後に、Output内のScheduleApiBoxを設定する
        ScheduleReverseInvokerOutput invokerOutput = new ScheduleReverseInvokerOutput();
        ScheduleApiBox box = new ScheduleApiBox(false, PresentationScheduleType.READ_SCHEDULE);

        // A normal candidate wins whenever one exists; the all-day candidate is boxed only when
        // there is no normal one, so at most one item is returned.
        if (normalScheduleItem != null) {
            box.setScheduleNormalItems(Collections.singletonList(normalScheduleItem));
            box.setScheduleNormalItemsNum(1);
            box.setScheduleNormalItemsAfterNum(1);
        } else if (allDayScheduleItem != null) {
            List<ScheduleItem> allDaySchedule = Collections.singletonList(allDayScheduleItem);
            // Removes the offset that was added before the comparisons, so the boxed all-day item
            // is back on the same basis as the read paths.
            scheduleHandler.cutTimeZoneOffsetAllDaySchedule(allDaySchedule);
            box.setScheduleAllDayItems(allDaySchedule);
            box.setScheduleAllDayItemsNum(1);
            box.setScheduleAllDayItemsAfterNum(1);
        }

        invokerOutput.setScheduleApiBox(box);
        return invokerOutput;
    }

    /**
     * Arms an alarm for the input's alert time and returns an output with no box set.
     */
    private ScheduleReverseInvokerOutput invokeAlert(Context context, ScheduleReverseInvokerInput invokerInput, Locale locale) {
        ScheduleReverseInvokerOutput invokerOutput = new ScheduleReverseInvokerOutput();

        String alertNodeContainerJson = invokerInput.getAlertNodeContainerJson();
        ScheduleApiBox box = invokerInput.getScheduleApiBox();
        List<ScheduleItem> items = box.getScheduleNormalItems();
        // 0 is used when the box has no normal items, so all such alarms share request code 0 in
        // setScheduleAlarm.
        long eventId = 0;
        if (items != null && items.size() > 0) {
            ScheduleItem item = items.get(0);
            eventId = item.getEventId();
        }

        // The alert node container JSON travels as the alarm's state extra and comes back to
        // invokeAlarmSchedule under the same key.
        setScheduleAlarm(context, alertNodeContainerJson, invokerInput.getAlertMillis(), eventId);

        return invokerOutput;
    }

    /**
     * スケジュールアラーム発行時に呼び出されるメソッド<br>
     * スケジュールアラームはsetScheduleAlarmで設定される。
     * @param context
     * @param action
     * @param intent
     */
    private void invokeAlarmSchedule(Context context, String action, Intent intent, Locale locale) {
        // Dialog and read types are read from the intent by EventUtil; together they decide
        // whether the client is started.
        DialogType dialogType = EventUtil.getDialogType(intent);
        ReadType readType = EventUtil.getReadType(intent);
        // Defaults to -1 when the extra is absent; the id is used here only for logging.
        long eventId = intent.getLongExtra(EVENT_ID, -1);

        Bundle extras = new Bundle();
        // The state string is copied forward under the same key; if the extra is missing, null is
        // stored.
        String state = intent.getStringExtra("com.velnenor.voiceagent.intent.extra.STATE");
        extras.putString("com.velnenor.voiceagent.intent.extra.STATE", state);

        // ダイアログタイプとreadTypeに応じて、クライアントを起動する
        if (EventUtil.isDirectLaunch(dialogType, readType)) {
            // The timestamp is the moment the alarm is handled, not the alarm's scheduled time.
            extras.putLong("com.velnenor.voiceagent.intent.extra.TIMESTAMP", System.currentTimeMillis());
            EventUtil.startSAgentClient(context, action, extras);
        }
        mLogger.debug("invokeAlarmSchedule ** " + this.getClass().getSimpleName() + ", eventId:" + String.valueOf(eventId) + ", " + new Date().toString());
    }

    /**
     * Builds a broadcast intent carrying the component config, event id and state, wraps it in a
     * one-shot PendingIntent keyed by the event id, and registers it with AlarmManager.
     */
    private void setScheduleAlarm(final Context context, String state, long alertSoonestMillis, long eventId) {
        Intent newIntent = new Intent("com.draratro.csx.sagent.intent.action.EVENT");
        // The component config is sent as its toString() form, so whatever reads it must parse
        // that text.
        newIntent.putExtra("com.draratro.csx.sagent.intent.extra.COMPONENT_CONFIG_ITEM", getComponentConfigItem().toString());
        newIntent.putExtra(EVENT_ID, eventId);
        newIntent.putExtra("com.velnenor.voiceagent.intent.extra.STATE", state);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The request code is the event id cut to an int, e.g. 4294967297 becomes 1. An equal
        // intent with the same request code reuses one PendingIntent, FLAG_UPDATE_CURRENT replaces
        // its extras, and FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
        Long.valueOf(eventId).intValue(),
        newIntent,
        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; setting an equal
        // PendingIntent again replaces the earlier alarm rather than adding a second one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alertSoonestMillis, pendingIntent);
        // Logs the scheduled alert time rather than the current time, which helps match this line
        // with the later invokeAlarmSchedule log.
        mLogger.debug("setScheduleAlarm ** " + this.getClass().getSimpleName() + ", eventId:" + String.valueOf(eventId) + ", " + new Date(alertSoonestMillis).toString());
    }
}
