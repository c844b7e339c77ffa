// Part of the core-server stand-in: the recipes this host serves, one plainest StandInRecipe each, and
// their component config items (the extra names the EntryPoint class). Texts and keywords are in each
// recipe's resource bundle <code>/<version>/<code>[_ja].properties (src/test/resources).
package remote.core;

import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.recipe.alarmevent.api.a1.Events;
import com.draratro.csx.sagent.recipe.alarmevent.presentation.p1.AlarmEventPresentationImplement;
import com.draratro.csx.sagent.recipe.alarmevent.reverse_invoker.r1.AlarmEventReverseInvokerInput;
import com.draratro.csx.sagent.recipe.alarmevent.reverse_invoker.r1.AlarmEventReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.applaunch.presentation.p2.AppLaunchFunction;
import com.draratro.csx.sagent.recipe.applaunch.presentation.p2.AppLaunchPresentationImplement;
import com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r2.AppLaunchReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r2.AppLaunchReverseInvokerInput;
import com.draratro.csx.sagent.recipe.batterycheck.api.a2.BatteryCheckEvents;
import com.draratro.csx.sagent.recipe.batterycheck.presentation.p2.BatteryCheckPresentationImplement;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckReverseInvokerInput;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckSlotCheckResultStatus;
import com.draratro.csx.sagent.recipe.clock.api.a2.ClockEvents;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockFunction;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockPresentationImplement;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.common.api.contact.PhoneNumberItem;
import com.draratro.csx.sagent.recipe.common.api.impl.CommonDialogSettings;
import com.draratro.csx.sagent.recipe.common.api.schedule.ScheduleItemCommon;
import com.draratro.csx.sagent.recipe.common.api.weather.ForecastItem;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherReportItem;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherTemperatureUnit;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SimplePresentation;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationEvents;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationType;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationFunction;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationFunctionState;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationPresentationImplement;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationUiDocImplement;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.MessageContactReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.MessageContactReverseInvokerInput;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.MessageContactReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.core.AttachResult;
import com.draratro.csx.sagent.recipe.core.ResourceMapper;
import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.recipe.core.history.HistoryObject;
import com.draratro.csx.sagent.recipe.findphone.presentation.p2.FindphonePresentation;
import com.draratro.csx.sagent.recipe.greeting.api.a2.GreetingEvents;
import com.draratro.csx.sagent.recipe.help.presentation.p2.HelpFunction;
import com.draratro.csx.sagent.recipe.help.reverse_invoker.r2.HelpReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.help.reverse_invoker.r2.HelpReverseInvokerInput;
import com.draratro.csx.sagent.recipe.help.reverse_invoker.r2.HelpReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.map.presentation.p2.MapDisplayType;
import com.draratro.csx.sagent.recipe.map.presentation.p2.MapFunction;
import com.draratro.csx.sagent.recipe.map.presentation.p2.MapPresentationImplement;
import com.draratro.csx.sagent.recipe.map.presentation.p2.MapRouteType;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r2.MapReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r2.MapReverseInvokerInput;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r2.MapReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerEvents;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerType;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p2.MplayerFunction;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p2.MplayerPresentationImplement;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p2.MplayerUiDocImplement;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2.MplayerReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2.MplayerReverseInvokerInput;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2.MplayerReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsEvents;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsHistoryItem;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsHistoryItemElement;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsItem;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsReadingItem;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsServiceType;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsEmptyPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsOpeningPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsPresentationImplement;
import com.draratro.csx.sagent.recipe.news.reverse_invoker.r2.NewsReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.news.reverse_invoker.r2.NewsReverseInvokerInput;
import com.draratro.csx.sagent.recipe.news.reverse_invoker.r2.NewsReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.schedule.api.a2.PresentationScheduleType;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleApiBox;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleEvents;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleItem;
import com.draratro.csx.sagent.recipe.schedule.presentation.p2.ScheduleFunction;
import com.draratro.csx.sagent.recipe.schedule.presentation.p2.SchedulePresentationImplement;
import com.draratro.csx.sagent.recipe.schedule.presentation.p2.ScheduleUiDocImplement;
import com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r2.ScheduleReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r2.ScheduleReverseInvokerInput;
import com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r2.ScheduleReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherDateState;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherEvents;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherForecastItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherRecipeSettings;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReport;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherTemperatureType;
import com.draratro.csx.sagent.recipe.weather.presentation.p2.WeatherPresentationCommandType;
import com.draratro.csx.sagent.recipe.weather.presentation.p2.WeatherPresentationImplement;
import com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2.WeatherReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2.WeatherReverseInvokerInput;
import com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2.WeatherReverseInvokerOutput;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.draratro.agent.recipe.knowledge.presentation.p2.KnowledgePresentationImplement;
import jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2.KnowledgeReverseInvokerCommand;
import jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2.KnowledgeReverseInvokerInput;
import jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2.KnowledgeReverseInvokerOutput;
import jp.co.draratro.agent.recipe.notification.api.a2.NotificationEvents;
import jp.co.draratro.agent.recipe.notification.presentation.p2.NotificationPresentationCommandType;
import jp.co.draratro.agent.recipe.notification.presentation.p2.NotificationPresentationImplement;

public final class Recipes {

    private static final String[] TABLE = {
        "clock-s1p2r2 " + Clock.class.getName(),
        "batterycheck-s1p2r2 " + BatteryCheck.class.getName(),
        "weather-s1p2r2 " + Weather.class.getName(),
        "news-s1p2r2 " + News.class.getName(),
        "schedule-s1p2r2 " + Schedule.class.getName(),
        "communication-s1p2r2 " + Communication.class.getName(),
        "mplayer-s1p2r2 " + Mplayer.class.getName(),
        "map-s1p2r2 " + Map.class.getName(),
        "applaunch-s1p2r2 " + AppLaunch.class.getName(),
        "alarmevent-s1p1r1 " + AlarmEvent.class.getName(),
        "help-s1p2r2 " + Help.class.getName(),
        "greeting-s1p2r0 " + Greeting.class.getName(),
        "findphone-s1p2r0 " + Findphone.class.getName(),
        "knowledge-s1p2r2 " + Knowledge.class.getName(),
        "notification-s1p2r0 " + Notification.class.getName(),
        "default-s1p2r0 " + Default.class.getName(),
    };

    private Recipes() {
    }

    static List<ComponentConfigItem> items() {
        List<ComponentConfigItem> items = new ArrayList<>();
        for (String line : TABLE) {
            items.add(ComponentConfigItem.parse("sagent-recipe-" + line));
        }
        return items;
    }

    /** The object an event option carries in the app's SIMPLEJSON_1 form. */
    private static <T> T fromEvent(DialogContext dc, String key, Class<T> type) {
        try {
            return SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1)
                    .deserialize(new StringReader(StandInRecipe.event(dc).getEventOption(key)), type);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Reads out the sender and text of the message (NotifiedMsgItem) the event carries. */
    private static Presentation readOut(DialogContext dc, String key) {
        NotifiedMsgItem message = fromEvent(dc, key, NotifiedMsgItem.class);
        return StandInRecipe.say(new SimplePresentation(), dc, StandInRecipe.Text.read, message.getName(), message.getBody());
    }

    private static String two(int value) {
        return String.format(Locale.ROOT, "%02d", value);
    }

    /** Keyword lists (comma-separated) and formats of single commands in a recipe's bundle. */
    enum Words implements ResourceMapper {
        date_words, date_format, alarm_words, pm_words, timer_words, hour_words, minute_words, second_words,
        today, tomorrow, place, info_words, pause_words, next_words, morning, afternoon, evening, tips
    }

    /** Whether the sentence holds one of the words of the bundle text key. */
    private static boolean has(DialogContext dc, ResourceMapper key) {
        return StandInRecipe.score(dc.getInput().getSentence(), dc.getResource(key)) > 0;
    }

    /** The first of the words of the bundle text key, as it is said. */
    private static String first(DialogContext dc, ResourceMapper key) {
        return dc.getResource(key).split(",")[0].trim();
    }

    /** A pattern of the numbers followed by one of the words of the bundle text key ("5 minutes"). */
    private static Pattern counted(DialogContext dc, ResourceMapper key) {
        StringBuilder words = new StringBuilder();
        for (String word : dc.getResource(key).split(",")) {
            words.append(words.length() == 0 ? "" : "|").append(Pattern.quote(word.trim()));
        }
        return Pattern.compile("(\\d+)\\s*(?:" + words + ")\\w*", Pattern.CASE_INSENSITIVE);
    }

    /**
     * Shows the time on a clock card (the summary's time, or date and time, for its events) and says
     * it in a presentation of its own (the phone's clock presenter only sets alarms and timers). The
     * date, an alarm at the spoken time or a timer for the spoken length when the words ask for it.
     */
    public static final class Clock extends StandInRecipe {
        @Override
        protected String[] events() {
            return new String[] {ClockEvents.SUMMARY_INFO_CLOCK_DATE_TIME_TYPE, ClockEvents.SUMMARY_INFO_CLOCK_TIME_TYPE};
        }

        @Override
        protected Presentation answer(DialogContext dc, Object out) {
            Calendar now = dc.getCurrentTime();
            ClockPresentationImplement p = new ClockPresentationImplement();
            p.setDateTimeCalendar(now);
            if (has(dc, Words.alarm_words)) {
                return alarm(dc, p, now);
            } else if (has(dc, Words.timer_words)) {
                return timer(dc, p);
            } else if (has(dc, Words.date_words)) {
                p.setRecipeFunction(ClockFunction.CLOCK_DATE);
                dc.addPresentationOutput(p);
                SimpleDateFormat format = dc.getSimpleDateFormat(dc.getResource(Words.date_format));
                format.setTimeZone(now.getTimeZone());
                return say(new SimplePresentation(), dc, Text.date, format.format(now.getTime()));
            }
            p.setHour(two(now.get(Calendar.HOUR_OF_DAY)));
            p.setMinute(two(now.get(Calendar.MINUTE)));
            p.setRecipeFunction(event(dc) == null ? ClockFunction.CLOCK_TIME_24H
                    : ClockEvents.SUMMARY_INFO_CLOCK_TIME_TYPE.equals(event(dc).getEventType())
                    ? ClockFunction.SUMMARY_INFO_TIME : ClockFunction.SUMMARY_INFO_DATE_TIME);
            dc.addPresentationOutput(p);
            return say(new SimplePresentation(), dc, Text.answer, two(now.get(Calendar.HOUR_OF_DAY)), two(now.get(Calendar.MINUTE)));
        }

        /** The alarm at the first number said (hour, then minutes after a separator), in the afternoon after a pm word. */
        private static Presentation alarm(DialogContext dc, ClockPresentationImplement p, Calendar now) {
            Matcher m = Pattern.compile("(\\d{1,2})(?:\\D(\\d{2}))?").matcher(dc.getInput().getSentence());
            int hour = m.find() ? Integer.parseInt(m.group(1)) : 24;
            int minute = hour < 24 && m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
            hour += has(dc, Words.pm_words) && hour < 12 ? 12 : 0;
            if (hour > 23 || minute > 59) {
                return say(new SimplePresentation(), dc, Text.failed);
            }
            Calendar at = (Calendar) now.clone();
            at.set(Calendar.HOUR_OF_DAY, hour);
            at.set(Calendar.MINUTE, minute);
            at.set(Calendar.SECOND, 0);
            if (at.before(now)) {
                at.add(Calendar.DAY_OF_MONTH, 1);
            }
            p.setAlarmType("ALARM_SET");
            p.setHour(String.valueOf(hour));
            p.setMinute(two(minute));
            p.setAlarmCalendar(at);
            p.setAlarmTime(two(hour) + ":" + two(minute));
            p.setRecipeFunction(ClockFunction.CLOCK_SET_ALARM);
            dc.addPresentationOutput(p);
            return say(new SimplePresentation(), dc, Text.alarm, two(hour), two(minute));
        }

        /** The timer for the hours, minutes and seconds said; the length is said back as it was spoken. */
        private static Presentation timer(DialogContext dc, ClockPresentationImplement p) {
            String sentence = dc.getInput().getSentence();
            long seconds = 0;
            int from = -1;
            int to = -1;
            Words[] units = {Words.hour_words, Words.minute_words, Words.second_words};
            for (int i = 0; i < units.length; i++) {
                Matcher m = counted(dc, units[i]).matcher(sentence);
                if (m.find()) {
                    seconds += Long.parseLong(m.group(1)) * new long[] {3600, 60, 1}[i];
                    from = from < 0 ? m.start() : Math.min(from, m.start());
                    to = Math.max(to, m.end());
                }
            }
            if (seconds == 0) {
                return say(new SimplePresentation(), dc, Text.failed);
            }
            p.setTimerType("TIMER_SET");
            p.setDurationSecond(String.valueOf(seconds));
            p.setRecipeFunction(ClockFunction.CLOCK_SET_TIMER);
            dc.addPresentationOutput(p);
            return say(new SimplePresentation(), dc, Text.timer, sentence.substring(from, to));
        }
    }

    public static final class BatteryCheck extends StandInRecipe {
        @Override
        protected String[] events() {
            return new String[] {BatteryCheckEvents.SUMMARY_INFO_BATTERY_CHECK_TYPE};
        }

        @Override
        protected Object reverseInvokerInput(DialogContext dc) {
            return new BatteryCheckReverseInvokerInput(BatteryCheckReverseInvokerCommand.BATTERY_CHECK);
        }

        @Override
        protected Presentation answer(DialogContext dc, Object out) {
            BatteryCheckReverseInvokerOutput battery = (BatteryCheckReverseInvokerOutput) out;
            BatteryCheckPresentationImplement p = new BatteryCheckPresentationImplement();
            p.setSmartPhoneBatteryLevel(battery.getSmartphoneBatteryLevel());
            p.setAccessoryBatteryLevel(battery.getAccessoryBatteryLevel());
            if (battery.getSmartphoneBatteryCheckResult() != BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS) {
                return say(p, dc, Text.failed);
            }
            if (battery.getAccessoryBatteryCheckResult() == BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS) {
                return say(p, dc, Text.both, String.valueOf(battery.getSmartphoneBatteryLevel()),
                        String.valueOf(battery.getAccessoryBatteryLevel()));
            }
            return say(p, dc, Text.answer, String.valueOf(battery.getSmartphoneBatteryLevel()));
        }
    }

    /**
     * The forecast of the day asked (today, or tomorrow after its words) for the place named after
     * the bundle's place pattern, else for the area chosen in the app's location setting, else for
     * the phone's own place; in the app's temperature unit.
     */
    public static final class Weather extends StandInRecipe {
        @Override
        protected String[] events() {
            return new String[] {WeatherEvents.WEATHER_CHECK_TYPE};
        }

        @Override
        protected Object reverseInvokerInput(DialogContext dc) {
            String place = place(dc);
            // the chosen area's key; empty while the setting uses the current location
            String area = place != null ? null : dc.getClientCapabilities().getRecipeDialogSetting(WeatherRecipeSettings.WEATHER_LOCATION_ID_PARAM);
            WeatherReverseInvokerInput input = new WeatherReverseInvokerInput(place == null && (area == null || area.isEmpty())
                    ? WeatherReverseInvokerCommand.GET_WEATHER_REPORT_OF_CURRENT_LOCATION
                    : WeatherReverseInvokerCommand.GET_WEATHER_REPORT_OF_LOCATION);
            input.setLocationName(place);
            input.setLocationKey(area);
            input.setTemperatureType(WeatherTemperatureType.getEnum(
                    dc.getClientCapabilities().getRecipeDialogSetting(WeatherRecipeSettings.WEATHER_TEMPERATURE_TYPE_PARAM)));
            input.setAllowGpsUpdate(false);
            return input;
        }

        /** The place named in the sentence (the first group of the bundle's place pattern), or null. */
        private static String place(DialogContext dc) {
            String sentence = dc.getInput().getSentence();
            Matcher m = Pattern.compile(dc.getResource(Words.place)).matcher(sentence == null ? "" : sentence);
            return m.find() ? m.group(1).trim() : null;
        }

        @Override
        protected Presentation answer(DialogContext dc, Object out) {
            WeatherReport report = ((WeatherReverseInvokerOutput) out).getReport();
            WeatherPresentationImplement p = new WeatherPresentationImplement();
            int day = has(dc, Words.tomorrow) ? 1 : 0;
            if (report == null || report.getForecastItemList().size() <= day) {
                return say(p, dc, Text.failed);
            }
            WeatherForecastItem forecast = report.getForecastItemList().get(day);
            p.setWeatherReport(report);
            p.setCommandType(WeatherPresentationCommandType.WEATHER_REPORT);
            p.setDateState(WeatherDateState.DAILY_1DAY);
            p.setDateStart(forecast.getDate());
            p.setDateEnd(forecast.getDate());
            String condition = forecast.getWeatherConditionType() == null ? ""
                    : forecast.getWeatherConditionType().name().replaceFirst("^WEATHER_(DAY_|NIGHT_)?", "")
                    .replace('_', ' ').toLowerCase(Locale.ROOT);
            return say(p, dc, Text.answer, first(dc, day == 1 ? Words.tomorrow : Words.today),
                    report.getLocationItem().getCityName(), condition,
                    String.valueOf(forecast.getMaxTemperature()), String.valueOf(forecast.getMinTemperature()));
        }
    }

    /** Opens with the number of stories, then the news presenter reads each one (title and text) the news host gave the phone. */
    public static final class News extends StandInRecipe {
        @Override
        protected String[] events() {
            return new String[] {NewsEvents.SUMMARY_INFO_NEWS_TYPE};
        }

        @Override
        protected Object reverseInvokerInput(DialogContext dc) {
            return new NewsReverseInvokerInput(NewsReverseInvokerCommand.NEWS, NewsServiceType.KYODO_NEWS);
        }

        @Override
        protected Presentation answer(DialogContext dc, Object out) {
            NewsReverseInvokerOutput news = (NewsReverseInvokerOutput) out;
            List<NewsItem> items = news.getNewsInfo() == null ? null : news.getNewsInfo().getNewsItems();
            if (items == null || items.isEmpty()) {
                return say(new NewsEmptyPresentation(), dc, Text.failed);
            }
            dc.addPresentationOutput(say(new NewsOpeningPresentation(), dc, Text.answer, String.valueOf(items.size())));
            NewsHistoryItem read = new NewsHistoryItem();
            if (news.getNewsHistoryItems() != null) {
                read.getNewsHistoryItemElementList().addAll(news.getNewsHistoryItems());
            }
            List<NewsReadingItem> reading = new ArrayList<>();
            for (NewsItem item : items) {
                read.getNewsHistoryItemElementList().add(new NewsHistoryItemElement(item.getId(), dc.getCurrentTime().getTimeInMillis()));
                String sentences = item.getSentences() == null ? null : String.join(" ", item.getSentences());
                reading.add(new NewsReadingItem(item.getId(), item.getTitle(), sentences, item.getName(), item.getURL()));
            }
            dc.addHistoryItem(read);
            NewsPresentationImplement p = new NewsPresentationImplement();
            p.setNewsInfo(news.getNewsInfo());
            p.setReadingItemList(reading);
            return p;
        }
    }

    /**
     * Reads the day's events; adds an event (title, day and time from the words of the bundle's add
     * rule) once the user confirms it, asking the phone to write it to its calendar.
     */
    public static final class Schedule extends StandInRecipe {
        /**
         * The add rule (a pattern with the groups title, day, half, hour, minute), the day words by
         * offset from today, the afternoon word, and the add texts.
         */
        enum Texts implements ResourceMapper {
            create, days, pm, confirm, added, notAdded
        }

        @Override
        protected String[] events() {
            return new String[] {ScheduleEvents.SUMMARY_INFO_READ_TYPE};
        }

        /** The event the sentence asks to add, or null when it does not match the add rule. */
        private static ScheduleItem newItem(DialogContext dc) {
            if (event(dc) != null) {
                return null;
            }
            Matcher m = Pattern.compile(dc.getResource(Texts.create), Pattern.CASE_INSENSITIVE).matcher(dc.getInput().getSentence());
            if (!m.matches()) {
                return null;
            }
            Calendar start = dc.getCurrentTime();
            start.add(Calendar.DAY_OF_MONTH, m.group("day") == null ? 0
                    : Math.max(0, Arrays.asList(dc.getResource(Texts.days).toLowerCase(Locale.ROOT).split(","))
                            .indexOf(m.group("day").toLowerCase(Locale.ROOT))));
            int hour = Integer.parseInt(m.group("hour"));
            // an hour said with the afternoon word, or below 8 with no half of the day, is in the afternoon
            if (hour < 12 && (dc.getResource(Texts.pm).equalsIgnoreCase(m.group("half")) || m.group("half") == null && hour < 8)) {
                hour += 12;
            }
            start.set(Calendar.HOUR_OF_DAY, hour);
            start.set(Calendar.MINUTE, m.group("minute") == null ? 0 : Integer.parseInt(m.group("minute")));
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            ScheduleItem item = new ScheduleItem();
            item.setTitle(m.group("title").trim());
            item.setStartDateInMillis(start.getTimeInMillis());
            item.setEndDateInMillis(start.getTimeInMillis() + 60L * 60 * 1000);
            return item;
        }

        @Override
        protected Object reverseInvokerInput(DialogContext dc) {
            if (asked(dc) != null) {
                if (!agreed(dc)) {
                    return null;
                }
                ScheduleReverseInvokerInput input = new ScheduleReverseInvokerInput(ScheduleReverseInvokerCommand.NEW);
                input.setScheduleApiBox(fromJson(asked(dc), ScheduleApiBox.class));
                return input;
            }
            if (newItem(dc) != null) {
                return null;
            }
            ScheduleReverseInvokerInput input = new ScheduleReverseInvokerInput(ScheduleReverseInvokerCommand.READ);
            long now = dc.getCurrentTimeInMillis();
            input.setReadStartMillis(now);
            input.setReadEndMillis(now + 24L * 60 * 60 * 1000);
            input.setmReadLimit(5);
            return input;
        }

        @Override
        protected Presentation answer(DialogContext dc, Object out) {
            if (asked(dc) != null) {
                if (out == null) {
                    return say(new SimplePresentation(), dc, ConfirmText.cancelled);
                }
                ScheduleApiBox added = ((ScheduleReverseInvokerOutput) out).getScheduleApiBox();
                ScheduleItem item = added.getScheduleNormalItems().get(0);
                return say(card(dc, added), dc, item.getEventId() > 0 ? Texts.added : Texts.notAdded, item.getTitle());
            }
            ScheduleItem item = newItem(dc);
            if (item != null) {
                ScheduleApiBox box = new ScheduleApiBox(true, PresentationScheduleType.NEW_SCHEDULE);
                box.addScheduleNormalItem(item);
                Calendar start = Calendar.getInstance(dc.getCurrentTime().getTimeZone());
                start.setTimeInMillis(item.getStartDateInMillis());
                return confirm(say(card(dc, box), dc, Texts.confirm, item.getTitle(),
                        String.format(Locale.ROOT, "%1$tF %1$tH:%1$tM", start)), dc, toJson(box));
            }
            ScheduleApiBox box = ((ScheduleReverseInvokerOutput) out).getScheduleApiBox();
            if (box == null) {
                box = new ScheduleApiBox(false, PresentationScheduleType.READ_SCHEDULE);
            }
            // the day's events, listed on the card
            SchedulePresentationImplement p = new SchedulePresentationImplement();
            p.setScheduleUiDoc(new ScheduleUiDocImplement(box));
            List<ScheduleItem> items = box.getScheduleNormalItems();
            if (items == null || items.isEmpty()) {
                return say(p, dc, Text.failed);
            }
            return say(p, dc, Text.answer, String.valueOf(items.size()), items.get(0).getTitle());
        }

        /** The card of a new event. */
        private static SchedulePresentationImplement card(DialogContext dc, ScheduleApiBox box) {
            dc.setRecipeFunction(ScheduleFunction.NEW_SCHEDULE);
            SchedulePresentationImplement p = new SchedulePresentationImplement();
            p.setScheduleUiDoc(new ScheduleUiDocImplement(box));
            return p;
        }
    }

    /** The object in the app's SIMPLEJSON_1 form, as a question keeps it. */
    private static String toJson(Object object) {
        return SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1).serializeToString(object);
    }

    private static <T> T fromJson(String json, Class<T> type) {
        try {
            return SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1).deserialize(new StringReader(json), type);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Calls a contact; sends an SMS to a contact (asks for its text, then for a yes); tells the
     * missed calls the phone has not shown yet; reads out a message the phone was notified of and
     * keeps it, to read it again ("my messages") and to reply to it through its notification
     * (asks for the text, then for a yes) when the user or the phone's reply event asks. The
     * summary's missed-call and message events are answered as those words are.
     */
    public static final class Communication extends StandInRecipe {
        /** The command words (message, missed calls, my messages, reply) and their texts. */
        enum Texts implements ResourceMapper {
            message, missed, body, send, sending, noMissed, someMissed, myMessages, replyTo, noMessage, replyBody
        }

        @Override
        protected String[] events() {
            return new String[] {CommunicationEvents.NOTIFIED_MESSAGE_READ_TYPE, CommunicationEvents.NOTIFIED_MESSAGE_REPLY_TYPE,
                CommunicationEvents.SUMMARY_INFO_CHECK_MISSED_CALL_TYPE, CommunicationEvents.SUMMARY_INFO_READ_SMS_TYPE};
        }

        /** Whether the sentence holds the command's words, or the turn's event is the summary's event of that command. */
        private static boolean says(DialogContext dc, Texts command) {
            String summary = command == Texts.missed ? CommunicationEvents.SUMMARY_INFO_CHECK_MISSED_CALL_TYPE
                    : command == Texts.myMessages ? CommunicationEvents.SUMMARY_INFO_READ_SMS_TYPE : null;
            return score(dc.getInput().getSentence(), dc.getResource(command)) > 0 || summary != null && summary.equals(eventType(dc));
        }

        @Override
        protected Object reverseInvokerInput(DialogContext dc) {
            if (event(dc) != null && !says(dc, Texts.missed) || asked(dc) != null || says(dc, Texts.myMessages) || says(dc, Texts.replyTo)) {
                return null;
            }
            MessageContactReverseInvokerInput.Builder search = new MessageContactReverseInvokerInput.Builder(
                    MessageContactReverseInvokerCommand.SEARCH_CONTACT);
            if (says(dc, Texts.missed)) {
                return search.appendHistoryTypeList(Collections.singletonList(MessageContactReverseInvokerInput.HistoryType.MISSED_CALL)).build();
            }
            if (says(dc, Texts.message)) {
                search.appendHistoryTypeList(Collections.singletonList(MessageContactReverseInvokerInput.HistoryType.OUTGOING_SMS));
            }
            return search.appendKeyword(rest(dc)).build();
        }

        @Override
        protected Presentation answer(DialogContext dc, Object out) {
            boolean replyEvent = CommunicationEvents.NOTIFIED_MESSAGE_REPLY_TYPE.equals(eventType(dc));
            if (CommunicationEvents.NOTIFIED_MESSAGE_READ_TYPE.equals(eventType(dc))) {
                keep("message", event(dc).getEventOption(CommunicationEvents.NOTIFIED_MESSAGE_READ_DATA_KEY));
                keep("messageId", event(dc).getEventOption(com.draratro.csx.sagent.recipe.common.api.event.Events.NOTIFICATION_ID_KEY));
                return readOut(dc, CommunicationEvents.NOTIFIED_MESSAGE_READ_DATA_KEY);
            }
            if (asked(dc) != null) {
                return replied(dc, fromJson(asked(dc), CommunicationUiDocImplement.class));
            }
            if (replyEvent || says(dc, Texts.replyTo) || says(dc, Texts.myMessages)) {
                NotifiedMsgItem last = kept("message") == null ? null : fromJson(kept("message"), NotifiedMsgItem.class);
                if (last == null) {
                    return say(new SimplePresentation(), dc, Texts.noMessage);
                }
                if (!replyEvent && !says(dc, Texts.replyTo)) {
                    dc.setRecipeFunction(CommunicationFunction.MESSAGE_CHECK_EVENT);
                    return say(new SimplePresentation(), dc, Text.read, last.getName(), last.getBody());
                }
                CommunicationUiDocImplement message = new CommunicationUiDocImplement(true, CommunicationType.SEND_MESSAGE);
                message.setContactItems(Collections.singletonList(new ContactItem(0, last.getName(), null, null, null, null,
                        new ArrayList<String>(), new ArrayList<PhoneNumberItem>(), null, null, 0)));
                message.setNotificationId(kept("messageId"));
                return ask(say(new SimplePresentation(), dc, Texts.replyBody, last.getName()), dc, toJson(message));
            }
            MessageContactReverseInvokerOutput found = (MessageContactReverseInvokerOutput) out;
            if (says(dc, Texts.missed)) {
                dc.setRecipeFunction(CommunicationFunction.PHONE_CHECK_MISSED_CALL);
                ContactItem last = found.getMissedCallContactItem();
                return last == null ? say(new SimplePresentation(), dc, Texts.noMissed) : say(new SimplePresentation(), dc,
                        Texts.someMissed, String.valueOf(found.getMissedCallContactItemCount()), name(last));
            }
            List<ContactItem> contacts = found.getContactItems();
            if (contacts == null || contacts.isEmpty()) {
                return say(new SimplePresentation(), dc, Text.failed, rest(dc));
            }
            ContactItem contact = contacts.get(0);
            if (says(dc, Texts.message)) {
                CommunicationUiDocImplement message = new CommunicationUiDocImplement(true, CommunicationType.SEND_MESSAGE);
                message.setContactItems(Collections.singletonList(contact));
                return ask(say(new SimplePresentation(), dc, Texts.body, name(contact)), dc, toJson(message));
            }
            CommunicationUiDocImplement call = new CommunicationUiDocImplement(false, CommunicationType.CALL_PHONE);
            call.setContactItems(Collections.singletonList(contact));
            return say(act(dc, call, CommunicationFunction.PHONE_CALL, CommunicationFunctionState.CALLING), dc, Text.answer, name(contact));
        }

        /** The user's reply about the message: its text (then asks for a yes), or the yes or no to send it. */
        private static Presentation replied(DialogContext dc, CommunicationUiDocImplement message) {
            String to = name(message.getContactItems().get(0));
            if (message.getMessageBody() == null) {
                message.setMessageBody(reply(dc));
                return confirm(say(new SimplePresentation(), dc, Texts.send, message.getMessageBody(), to), dc, toJson(message));
            }
            if (!agreed(dc)) {
                return say(new SimplePresentation(), dc, ConfirmText.cancelled);
            }
            return say(act(dc, message, message.getNotificationId() != null ? CommunicationFunction.MESSAGE_REPLY
                    : CommunicationFunction.MESSAGE_SEND_SMS, CommunicationFunctionState.SENDING_SMS), dc, Texts.sending, to);
        }

        /** The presentation that has the phone place the call or send the message of doc. */
        private static CommunicationPresentationImplement act(DialogContext dc, CommunicationUiDocImplement doc,
                CommunicationFunction function, CommunicationFunctionState state) {
            dc.setRecipeFunction(function);
            dc.getAttributes().setRecipeFunctionState(state);
            CommunicationPresentationImplement p = new CommunicationPresentationImplement();
            p.setCommunicationUiDoc(doc);
            return p;
        }

        private static String name(ContactItem contact) {
            return contact.getDispName() != null && !contact.getDispName().isEmpty() ? contact.getDispName()
                    : contact.getPhoneNumbers().isEmpty() ? "" : contact.getPhoneNumbers().get(0).getNumber();
        }
    }

    /**
     * Tells the playing title (asking the phone), pauses or skips after those words, or plays a song
     * of the phone's library; announces the new title the phone's event carries.
     */
    public static final class Mplayer extends StandInRecipe {
        @Override
        protected String[] events() {
            return new String[] {MplayerEvents.MPLAYER_READ_MUSIC_INFO_TYPE};
        }

        /** The command of the sentence: tell-info, pause and next after their words, play otherwise. */
        private static MplayerType type(DialogContext dc) {
            return has(dc, Words.info_words) ? MplayerType.TELL_MUSIC_INFO : has(dc, Words.pause_words)
                    ? MplayerType.CONTROL_PAUSE : has(dc, Words.next_words) ? MplayerType.CONTROL_SKIP : MplayerType.PLAY_MUSIC;
        }

        @Override
        protected Object reverseInvokerInput(DialogContext dc) {
            if (event(dc) != null || type(dc) == MplayerType.CONTROL_PAUSE || type(dc) == MplayerType.CONTROL_SKIP) {
                return null;
            }
            return new MplayerReverseInvokerInput(type(dc) == MplayerType.TELL_MUSIC_INFO
                    ? MplayerReverseInvokerCommand.TELL_TITLE : MplayerReverseInvokerCommand.ANY_MUSIC, null, 0);
        }

        @Override
        protected Presentation answer(DialogContext dc, Object out) {
            if (event(dc) != null) {
                MplayerContainerItem song = fromEvent(dc, MplayerEvents.MUSIC_INFO_DATA_KEY, MplayerContainerItem.class);
                return say(new SimplePresentation(), dc, Text.answer, song.getTitle(), song.getArtist());
            }
            MplayerType type = type(dc);
            MplayerUiDocImplement doc = new MplayerUiDocImplement(false, type, 0);
            MplayerPresentationImplement p = new MplayerPresentationImplement();
            p.setMplayerUiDoc(doc);
            if (type == MplayerType.CONTROL_PAUSE || type == MplayerType.CONTROL_SKIP) {
                p.setRecipeFunction(MplayerFunction.CONTROL_MUSIC);
                return say(p, dc, type == MplayerType.CONTROL_PAUSE ? Text.pause : Text.next);
            }
            List<MplayerContainerItem> tracks = ((MplayerReverseInvokerOutput) out).getMplayerReverseInvokerContainerList();
            doc.setMplayerContainerItemList(tracks);
            p.setRecipeFunction(type == MplayerType.PLAY_MUSIC ? MplayerFunction.PLAY_MUSIC : MplayerFunction.TELL_MUSIC_INFO);
            if (tracks == null || tracks.isEmpty() || tracks.get(0).getTitle() == null || tracks.get(0).getTitle().isEmpty()) {
                return say(p, dc, Text.failed);
            }
            return say(p, dc, type == MplayerType.PLAY_MUSIC ? Text.play : Text.answer, tracks.get(0).getTitle(), tracks.get(0).getArtist());
        }
    }

    /**
     * Shows and says where the phone is (its position from the phone); starts navigation to the
     * place the sentence names (the bundle's navigate rule, a pattern with the group place), by the
     * phone's last transit mode.
     */
    public static final class Map extends StandInRecipe {
        enum Texts implements ResourceMapper {
            navigate, navigating
        }

        @Override
        protected Object reverseInvokerInput(DialogContext dc) {
            return new MapReverseInvokerInput(MapReverseInvokerCommand.GET_LATITUDE_LONGITUDE, "0");
        }

        @Override
        protected Presentation answer(DialogContext dc, Object out) {
            MapReverseInvokerOutput phone = (MapReverseInvokerOutput) out;
            MapPresentationImplement p = new MapPresentationImplement();
            p.setMapApp(phone.getUseLaunchMapApp());
            Matcher goal = Pattern.compile(dc.getResource(Texts.navigate), Pattern.CASE_INSENSITIVE).matcher(dc.getInput().getSentence());
            if (goal.matches()) {
                String place = goal.group("place").trim();
                dc.setRecipeFunction(MapFunction.MAP_START_NAVIGATION);
                p.setDisplayType("1".equals(phone.getUseLaunchMapApp()) ? MapDisplayType.SHOW_NAVI : MapDisplayType.START_NAVI);
                p.setGoalLocation(place);
                p.setLocation(place);
                p.setRouteType(MapRouteType.getEnum(phone.getTransitMode()));
                if (phone.getLocationInfo() != null) {
                    p.setStartLocation(degrees(phone, "mLatitude") + "," + degrees(phone, "mLongitude"));
                }
                dc.addPresentationOutput(say(new SimplePresentation(), dc, Texts.navigating, place));
                return p;
            }
            if (phone.getLocationInfo() == null) {
                return say(new SimplePresentation(), dc, Text.failed);
            }
            dc.setRecipeFunction(MapFunction.MAP_SHOW);
            p.setDisplayType(MapDisplayType.SHOW_MAP_CURRENT_POSITION);
            p.setLatitude(Double.parseDouble(degrees(phone, "mLatitude")));
            p.setLongitude(Double.parseDouble(degrees(phone, "mLongitude")));
            dc.addPresentationOutput(say(new SimplePresentation(), dc, Text.answer, degrees(phone, "mLatitude"), degrees(phone, "mLongitude")));
            return p;
        }

        /** A coordinate of the phone's position to four places (MapLocationInfo carries its fields without getters). */
        private static String degrees(MapReverseInvokerOutput phone, String field) {
            try {
                Field f = phone.getLocationInfo().getClass().getDeclaredField(field);
                f.setAccessible(true);
                return String.format(Locale.ROOT, "%.4f", f.getDouble(phone.getLocationInfo()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Launches the app the sentence names: the phone looks the name up among its apps and says the
     * found, not found or start error text, each filled with the name.
     */
    public static final class AppLaunch extends StandInRecipe {
        enum Texts implements ResourceMapper {
            notFound, startError
        }

        @Override
        protected Object reverseInvokerInput(DialogContext dc) {
            AppLaunchReverseInvokerInput input = new AppLaunchReverseInvokerInput(AppLaunchReverseInvokerCommand.LAUNCH_APP);
            input.setAppName(rest(dc));
            return input;
        }

        @Override
        protected Presentation answer(DialogContext dc, Object out) {
            String app = rest(dc);
            dc.setRecipeFunction(AppLaunchFunction.APP_LAUNCH);
            AppLaunchPresentationImplement p = new AppLaunchPresentationImplement();
            p.setAppName(app);
            p.setFoundAppMessage(text(dc, Text.answer, app));
            p.setFoundAppMessageDisp(p.getFoundAppMessage());
            p.setNotFoundAppMessage(text(dc, Texts.notFound, app));
            p.setNotFoundAppMessageDisp(p.getNotFoundAppMessage());
            p.setmAppStartErrorMessage(text(dc, Texts.startError, app));
            p.setmAppStartErrorMessageDisp(p.getAppStartErrorMessage());
            return p;
        }

        /** The bundle text of key with {$1} filled by the app's name (the phone speaks the one that fits). */
        private static String text(DialogContext dc, ResourceMapper key, String app) {
            return dc.getResource(key).replace("{$1}", app);
        }
    }

    /** Answers the alarm's stop event with the day's weather and schedule from the phone. */
    public static final class AlarmEvent extends StandInRecipe {
        @Override
        protected String[] events() {
            return new String[] {Events.STOP_ALARM_TYPE};
        }

        @Override
        protected Object reverseInvokerInput(DialogContext dc) {
            AlarmEventReverseInvokerInput input = new AlarmEventReverseInvokerInput();
            long now = dc.getCurrentTimeInMillis();
            // the weather of the alarm's place only when the event names one
            input.setEnabledWeather(event(dc).getEventOption(Events.WEATHER_LOCATION_KEY) != null);
            input.setEnabledSchedule(true);
            input.setReadStartMillis(now);
            input.setReadEndMillis(now + 24L * 60 * 60 * 1000);
            input.setReadLimit(5);
            input.setTemperatureUnit(WeatherTemperatureUnit.CELSIUS);
            input.setWeatherLocationKey(event(dc).getEventOption(Events.WEATHER_LOCATION_KEY));
            return input;
        }

        @Override
        protected Presentation answer(DialogContext dc, Object out) {
            AlarmEventReverseInvokerOutput alarm = (AlarmEventReverseInvokerOutput) out;
            AlarmEventPresentationImplement p = new AlarmEventPresentationImplement();
            p.setCurrentTimeCalendar(dc.getCurrentTime());
            p.setWeatherReportItem(alarm.getWeatherItem());
            List<ScheduleItemCommon> items = alarm.getScheduleItems();
            p.setScheduleItemList(items);
            String count = String.valueOf(items == null ? 0 : items.size());
            WeatherReportItem weather = alarm.getWeatherItem();
            if (weather == null || weather.getForecastItemList() == null || weather.getForecastItemList().isEmpty()) {
                return say(p, dc, Text.answer, count);
            }
            ForecastItem today = weather.getForecastItemList().get(0);
            return say(p, dc, Text.both, count, weather.getLocationItem().getPlaceName(),
                    String.valueOf(today.getMaxTemp()), String.valueOf(today.getMinTemp()));
        }
    }

    /**
     * Gives one of the bundle's tips (separated by "|") each time: the one after the tip the phone's
     * help data (the help's last history item on the phone) names, and leaves the new one there.
     */
    public static final class Help extends StandInRecipe {
        @Override
        protected Object reverseInvokerInput(DialogContext dc) {
            return new HelpReverseInvokerInput(HelpReverseInvokerCommand.GET_DATA);
        }

        @Override
        protected Presentation answer(DialogContext dc, Object out) {
            String data = out == null ? null : ((HelpReverseInvokerOutput) out).getData();
            int last = -1;
            for (HistoryItem item : data == null ? new ArrayList<HistoryItem>() : HistoryObject.fromJson(data).getHistoryItemList()) {
                last = item instanceof HelpHistoryItem ? ((HelpHistoryItem) item).mTip : last;
            }
            String[] tips = dc.getResource(Words.tips).split("\\|");
            int tip = (last + 1) % tips.length;
            dc.addHistoryItem(new HelpHistoryItem(tip));
            SimplePresentation p = new SimplePresentation();
            p.setRecipeFunction(HelpFunction.HELP_LIST);
            return say(p, dc, Text.answer, tips[tip].trim());
        }
    }

    /** The help's history item on the phone: the tip it gave last. */
    public static final class HelpHistoryItem extends HistoryItem {
        private int mTip;

        public HelpHistoryItem() {
        }

        HelpHistoryItem(int tip) {
            mTip = tip;
        }
    }

    /**
     * Greets by the time of day on the phone's clock, with the user's nickname when one is set;
     * closes the summary with the bundle's closing words.
     */
    public static final class Greeting extends StandInRecipe {
        enum Texts implements ResourceMapper {
            closing
        }

        @Override
        protected String[] events() {
            return new String[] {GreetingEvents.SUMMARY_INFO_GREETING_BEGIN_TYPE, GreetingEvents.SUMMARY_INFO_GREETING_END_TYPE};
        }

        @Override
        protected Presentation answer(DialogContext dc, Object out) {
            if (GreetingEvents.SUMMARY_INFO_GREETING_END_TYPE.equals(eventType(dc))) {
                return say(new SimplePresentation(), dc, Texts.closing);
            }
            int hour = dc.getCurrentTime().get(Calendar.HOUR_OF_DAY);
            String greeting = first(dc, hour >= 4 && hour < 12 ? Words.morning : hour >= 4 && hour < 18 ? Words.afternoon : Words.evening);
            String name = dc.getClientCapabilities().getCommonDialogSetting(CommonDialogSettings.PHONE_OWNER_NAME);
            return name == null || name.trim().isEmpty() ? say(new SimplePresentation(), dc, Text.answer, greeting)
                    : say(new SimplePresentation(), dc, Text.named, greeting, name.trim());
        }
    }

    /** Says that the phone rings, then the phone's find-phone presenter starts its alert. */
    public static final class Findphone extends StandInRecipe {
        @Override
        protected Presentation answer(DialogContext dc, Object out) {
            dc.addPresentationOutput(say(new SimplePresentation(), dc, Text.answer));
            return new FindphonePresentation();
        }
    }

    public static final class Knowledge extends StandInRecipe {
        @Override
        protected Object reverseInvokerInput(DialogContext dc) {
            return new KnowledgeReverseInvokerInput(KnowledgeReverseInvokerCommand.GET_WIKI_DATA, rest(dc));
        }

        @Override
        protected Presentation answer(DialogContext dc, Object out) {
            KnowledgeReverseInvokerOutput knowledge = (KnowledgeReverseInvokerOutput) out;
            if (knowledge == null || knowledge.getDescription() == null || knowledge.getDescription().isEmpty()) {
                return say(new SimplePresentation(), dc, Text.failed, rest(dc));
            }
            return say(new KnowledgePresentationImplement(knowledge.getWikiUrl()), dc, Text.answer, knowledge.getDescription());
        }
    }

    public static final class Notification extends StandInRecipe {
        @Override
        protected String[] events() {
            return new String[] {NotificationEvents.NOTIFIED_READ_NOTIFICATION};
        }

        /**
         * A reported notification is read out after its notification presentation (which names it,
         * so the phone's presenter finds it); a sentence gets the plain answer, with no notification to name.
         */
        @Override
        protected Presentation answer(DialogContext dc, Object out) {
            if (event(dc) != null) {
                NotificationPresentationImplement p = new NotificationPresentationImplement();
                p.setCommandType(NotificationPresentationCommandType.READ_NOTIFICATION);
                p.setEventId(event(dc).getEventOption(com.draratro.csx.sagent.recipe.common.api.event.Events.NOTIFICATION_ID_KEY));
                p.setNotifiedItem(event(dc).getEventOption(NotificationEvents.NOTIFIED_DATA_KEY));
                dc.addPresentationOutput(p);
                return readOut(dc, NotificationEvents.NOTIFIED_DATA_KEY);
            }
            return say(new SimplePresentation(), dc, Text.answer);
        }
    }

    /** Answers when no other recipe takes the utterance; takes any other event with nothing to say. */
    public static final class Default extends StandInRecipe {
        @Override
        public AttachResult attach(DialogContext dc) {
            return new AttachResult(1, Step.START);
        }

        @Override
        public AttachResult attachEvent(DialogContext dc) {
            return new AttachResult(1, Step.START);
        }

        @Override
        protected Presentation answer(DialogContext dc, Object out) {
            return event(dc) != null ? new SimplePresentation() : super.answer(dc, out);
        }
    }
}
