package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import static com.draratro.csx.sagent.PhoneData.call;
import static com.draratro.csx.sagent.PhoneData.contact;
import static com.draratro.csx.sagent.PhoneData.name;
import static com.draratro.csx.sagent.PhoneData.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.Telephony;

import com.draratro.csx.sagent.PhoneData;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.util.MusicPlayerAppType;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.schedule.r2.ScheduleHandler;
import com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r2.AppLaunchReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r2.AppLaunchReverseInvokerInput;
import com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r2.AppLaunchReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckReverseInvokerInput;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckSlotCheckResultStatus;
import com.draratro.csx.sagent.recipe.clock.api.a2.ClockCheckTimeHistoryItem;
import com.draratro.csx.sagent.recipe.clock.reverse_invoker.r1.ClockSlotCheckResultStatus;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.news.NewsData;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.MessageContactReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.MessageContactReverseInvokerInput;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.MessageContactReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.core.history.HistoryObject;
import com.draratro.csx.sagent.recipe.help.reverse_invoker.r2.HelpReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.help.reverse_invoker.r2.HelpReverseInvokerInput;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r2.MapReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r2.MapReverseInvokerInput;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r2.MapReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2.MplayerReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2.MplayerReverseInvokerInput;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2.MplayerReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsItem;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsResultStatus;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsServiceType;
import com.draratro.csx.sagent.recipe.news.reverse_invoker.r2.NewsReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.news.reverse_invoker.r2.NewsReverseInvokerInput;
import com.draratro.csx.sagent.recipe.news.reverse_invoker.r2.NewsReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleApiBox;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleItem;
import com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r2.ScheduleReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r2.ScheduleReverseInvokerInput;
import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.mplayer.MusicInfo;
import com.draratro.csx.sagent.util.smart_alarm.SmartAlarmSetResult;
import com.velnenor.hostapp.xer10.start.PhoneSystem;

import java.net.Authenticator;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import device.provider.CalendarProviderStandIn;
import device.provider.ContactsProviderStandIn;
import device.provider.SmsProviderStandIn;
import remote.news.NewsProxy;
import remote.news.NewsStandIn;

/**
 * The phone-side reverse-invoker targets, each reached the way a WAIT_CLIENT answer reaches it: the
 * recipe's component config item goes through ReverseInvokerListenerImpl and ReverseInvokerCoodinator,
 * which picks the target from the client's component config.
 */
@RunWith(RobolectricTestRunner.class)
public class ReverseInvokerTargetsTest {

    /**
     * Application context from Robolectric, refreshed in each setUp; every target under test reads
     * device state through it.
     */
    private Context mContext;
    /**
     * Shared with the listener, so a test changes what a target sees by setting this helper's
     * fields before it calls invoke.
     */
    private FakeHelper mHelper;
    /**
     * The history manager of this context is where saveHistory writes and where the clock and help
     * targets read back.
     */
    private ClientRecipeExecContext mExec;
    /**
     * Entry point for every call in these tests, rebuilt in each setUp so no state carries over
     * from one test to the next.
     */
    private ReverseInvokerListenerImpl mListener;

    /** The headset and app services the jp helper reaches, played by the test. */
    static final class FakeHelper implements ReverseInvokerHelper {
        SAgentConfig config;
        /**
         * Holds a non-null empty value from the start, so a target that reads news data gets an
         * object even when a test never sets it.
         */
        NewsData newsData = new NewsData(0, "", Collections.<String> emptyList());
        MusicInfo musicInfo;
        /**
         * When true, getMusicInfo throws InterruptedException in place of returning musicInfo,
         * which lets a test drive the interrupted path of a target.
         */
        boolean musicInfoInterrupted;
        BatteryStatus accessoryBattery;
        SmartAlarmSetResult smartAlarmResult;
        /**
         * Records the last time passed to setSmartAlarm, so a test can check which value the clock
         * target forwarded.
         */
        Long smartAlarmTime;

        @Override public SAgentConfig getConfig() { return config; }
        @Override public NewsData getNewsData() { return newsData; }
        @Override public MusicInfo getMusicInfo() throws InterruptedException {
            if (musicInfoInterrupted) {
                throw new InterruptedException();
            }
            return musicInfo;
        }
        @Override public BatteryStatus getAccessoryBatteryStatus() { return accessoryBattery; }
        @Override public List<NotifiedMsgItem> getNotifiedMsgList() { return Collections.emptyList(); }
        @Override public String getSessionName() { return "test"; }
        @Override public int setGAPerformanceValue(String key, String value) throws InterruptedException {
            // as the app's helper: its wait ends at once on a pending interrupt
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            return 0;
        }
        @Override public SmartAlarmSetResult setSmartAlarm(long time) {
            // The time is recorded before the canned result is returned, so the time is kept even
            // when the result reports a failure.
            smartAlarmTime = time;
            return smartAlarmResult;
        }
    }

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // Runs before any config item string is parsed, here or in the tests, so the recipe item
        // ids are set up first.
        RecipeComponentConfigItemId.initialize();
        mHelper = new FakeHelper();
        // Real properties are loaded from the app's resources, so targets see the same config
        // values the client would use.
        mHelper.config = SAgentConfigLoader.loadProperties(mContext);
        // The null second argument and the decided exec state match how WeatherLookupTest builds
        // its context as well.
        mExec = new ClientRecipeExecContext(mContext, null, ContextExecState.decidedContextExecState());
        mListener = new ReverseInvokerListenerImpl(mContext, mHelper);
        // The listener gets the same exec context the test keeps, so history that saveHistory
        // stores is visible to the targets.
        mListener.setClientRecipeExecContext(mExec);
    }

    /**
     * Parses the item string, for example "sagent-recipe-batterycheck-s1p2r2", and passes the
     * input with Locale.US. It returns whatever the chosen target returns, or lets its exception
     * through.
     */
    private Object invoke(String recipeItem, Object input) throws InterruptedException {
        return mListener.onReverseInvoke(ComponentConfigItem.parse(recipeItem), input, Locale.US);
    }

    private void saveHistory(String recipeItem, HistoryItem item) {
        // Wraps one item in a fresh history object and stores it under the parsed item with the
        // current date, so a later read of that item finds exactly this item.
        HistoryObject history = new HistoryObject();
        history.addHistoryItem(item);
        mExec.getHistoryManager().saveHistory(ComponentConfigItem.parse(recipeItem), history, new Date());
    }

    @Test
    public void batteryOfPhoneAndHeadset() throws Exception {
        // A sticky battery broadcast with level 40 and scale 100 is what the phone side reads as
        // its own battery, which is why 40 is expected.
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Headset battery at 70 of 100 is the success case; the second half of the test checks the
        // failure case.
        mHelper.accessoryBattery = new BatteryStatus(70, 100, BatteryStatus.Charging.CHARGING, BatteryStatus.Plugged.AC);

        BatteryCheckReverseInvokerOutput out = (BatteryCheckReverseInvokerOutput) invoke("sagent-recipe-batterycheck-s1p2r2",
                new BatteryCheckReverseInvokerInput(BatteryCheckReverseInvokerCommand.BATTERY_CHECK));
        assertEquals(40, out.getSmartphoneBatteryLevel());
        assertEquals(70, out.getAccessoryBatteryLevel());
        assertEquals(BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS, out.getAccessoryBatteryCheckResult());

        // a headset that answers without a level
        mHelper.accessoryBattery = new BatteryStatus(-1, -1, BatteryStatus.Charging.UNKNOWN, BatteryStatus.Plugged.UNKNOWN);
        out = (BatteryCheckReverseInvokerOutput) invoke("sagent-recipe-batterycheck-s1p2r2",
                new BatteryCheckReverseInvokerInput(BatteryCheckReverseInvokerCommand.BATTERY_CHECK));
        // A headset level of -1 gives the fail-get-data status, the -1 is passed through
        // unchanged, and the phone level of 40 is unaffected.
        assertEquals(BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA, out.getAccessoryBatteryCheckResult());
        assertEquals(-1, out.getAccessoryBatteryLevel());
        assertEquals(40, out.getSmartphoneBatteryLevel());
    }

    @Test
    public void clockSetsTheHeadsetAlarmAndReadsTheLastCheckTime() throws Exception {
        com.draratro.csx.sagent.recipe.clock.reverse_invoker.r1.ClockReverseInvokerInput alarm =
                new com.draratro.csx.sagent.recipe.clock.reverse_invoker.r1.ClockReverseInvokerInput(
                        com.draratro.csx.sagent.recipe.clock.reverse_invoker.r1.ClockReverseInvokerCommand.ALARM_SET_CHECK);
        // The alarm time 3600 must reach setSmartAlarm unchanged, and FAILED_FULL must come back
        // as the full-alarm failure status.
        alarm.setAlarmTimeInMillis(3600L);
        mHelper.smartAlarmResult = SmartAlarmSetResult.FAILED_FULL;
        Object out = invoke("sagent-recipe-clock-s1p1r1", alarm);
        assertEquals(Long.valueOf(3600L), mHelper.smartAlarmTime);
        // The status is read from the private field by reflection.
        assertEquals(ClockSlotCheckResultStatus.CHECK_RESULT_FAIL_FULL_SET_ALARM,
                ReflectionHelpers.getField(out, "mCheckResultStatus"));

        // History is saved under the r2 clock item, the same item the read below uses, so the read
        // returns 1234.
        saveHistory("sagent-recipe-clock-s1p2r2", new ClockCheckTimeHistoryItem(1234L));
        com.draratro.csx.sagent.recipe.clock.reverse_invoker.r2.ClockReverseInvokerOutput read =
                (com.draratro.csx.sagent.recipe.clock.reverse_invoker.r2.ClockReverseInvokerOutput) invoke(
                        "sagent-recipe-clock-s1p2r2", new com.draratro.csx.sagent.recipe.clock.reverse_invoker.r2.ClockReverseInvokerInput(
                                com.draratro.csx.sagent.recipe.clock.reverse_invoker.r2.ClockReverseInvokerCommand.GET_HISTORY_CLOCK_READ_TIME));
        assertEquals(Long.valueOf(1234L), read.getTimeInMillis());
    }

    @Test
    public void appLaunchAndHelp() throws Exception {
        // Only the output type is checked: launching through the r2 app-launch item must return an
        // app-launch output.
        assertTrue(invoke("sagent-recipe-applaunch-s1p2r2",
                new AppLaunchReverseInvokerInput(AppLaunchReverseInvokerCommand.LAUNCH_APP)) instanceof AppLaunchReverseInvokerOutput);

        // Any history item serves here; the help target returns its item's saved history as JSON
        // in mData, which must parse back to exactly one item.
        saveHistory("sagent-recipe-help-s1p2r2", new ClockCheckTimeHistoryItem(99L));
        Object help = invoke("sagent-recipe-help-s1p2r2", new HelpReverseInvokerInput(HelpReverseInvokerCommand.GET_DATA));
        String json = ReflectionHelpers.getField(help, "mData");
        assertEquals(1, HistoryObject.fromJson(json).getHistoryItemList().size());
    }

    @Test
    public void mapReportsTheLastLocationAndTheMapApp() throws Exception {
        // Puts a last known location on the phone at 35.69, 139.69, which the map target must
        // report back with latitude within 1e-6.
        PhoneData.location(mContext, 35.69, 139.69, 50);
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // Installing this package is what makes isUseGoogleMap true in the output.
        shadowOf(mContext.getPackageManager()).installPackage(maps);

        MapReverseInvokerOutput out = (MapReverseInvokerOutput) invoke("sagent-recipe-map-s1p2r2",
                new MapReverseInvokerInput(MapReverseInvokerCommand.GET_LATITUDE_LONGITUDE, "0"));
        assertNotNull(out.getLocationInfo());
        assertEquals(35.69, (double) ReflectionHelpers.getField(out.getLocationInfo(), "mLatitude"), 1e-6);
        assertTrue(out.isUseGoogleMap());
    }

    @Test
    public void musicPlayerTellsTheTrackPlayingAndPicksThePlayer() throws Exception {
        mHelper.musicInfo = new MusicInfo("Blue Song", "Some Band", "First Album", "ext");
        MplayerReverseInvokerOutput out = (MplayerReverseInvokerOutput) invoke("sagent-recipe-mplayer-s1p2r2",
                new MplayerReverseInvokerInput(MplayerReverseInvokerCommand.TELL_TITLE, null, 0));
        // One track from the helper gives exactly one container, and that container carries the
        // track title.
        assertEquals(1, out.getMplayerReverseInvokerContainerList().size());
        assertEquals("Blue Song", out.getMplayerReverseInvokerContainerList().get(0).getTitle());

        // the player that takes the music command: the one known player installed
        PackageInfo player = new PackageInfo();
        player.packageName = "com.google.android.music";
        player.applicationInfo = new android.content.pm.ApplicationInfo();
        player.applicationInfo.packageName = player.packageName;
        // The package is given an enabled application info, so the package manager lists it as an
        // enabled installed app.
        player.applicationInfo.enabled = true;
        shadowOf(mContext.getPackageManager()).installPackage(player);
        out = (MplayerReverseInvokerOutput) invoke("sagent-recipe-mplayer-s1p2r2",
                new MplayerReverseInvokerInput(MplayerReverseInvokerCommand.CHECK_CAPABILITY, null, 0));
        assertEquals("com.google.android.music", out.getMusicPlayerPkgName());
        // With a single known player installed, the output names that package and reports the
        // one-application player type.
        assertEquals(MusicPlayerAppType.ONE_APPLICATION.toValue(), out.getRequestPlayerNum());
    }

    /** An interrupted track query still leaves the thread interrupted for the caller. */
    @Test
    public void interruptedTrackQueryKeepsTheInterrupt() throws Exception {
        mHelper.musicInfoInterrupted = true;
        MplayerReverseInvokerOutput out = (MplayerReverseInvokerOutput) invoke("sagent-recipe-mplayer-s1p2r2",
                new MplayerReverseInvokerInput(MplayerReverseInvokerCommand.TELL_TITLE, null, 0));
        // Thread.interrupted() also clears the flag, so the interrupt does not leak into later
        // tests; the output still comes back, with an empty track list.
        assertTrue("interrupt kept", Thread.interrupted());
        assertEquals(0, out.getMplayerReverseInvokerContainerList().size());
    }

    @Test
    public void newsListsTheFeedArticles() throws Exception {
        NewsStandIn news = new NewsStandIn();
        // A local news server and a proxy in front of it; the phone's Wi-Fi proxy points at the
        // proxy and trusts the server's certificate, so the target's feed request reaches this
        // server.
        news.start();
        NewsProxy proxy = new NewsProxy(news).start();
        PhoneSystem.wifiProxy(proxy.host(), proxy.port(), news.certificate());
        try {
            NewsReverseInvokerOutput out = (NewsReverseInvokerOutput) invoke("sagent-recipe-news-s1p2r2",
                    new NewsReverseInvokerInput(NewsReverseInvokerCommand.NEWS, NewsServiceType.KYODO_NEWS));
            assertEquals(NewsResultStatus.SUCCESS_GET_NEWS, out.getNewsResultStatus());
            List<NewsItem> items = out.getNewsInfo().getNewsItems();
            // The local server's feed has three articles, and the first title is checked to
            // confirm the order is kept.
            assertEquals(3, items.size());
            assertEquals("Rain expected across the region tomorrow", items.get(0).getTitle());
        } finally {
            // Teardown runs in reverse order of setup, so the proxy setting is removed even when
            // an assertion fails.
            PhoneSystem.wifiProxyOff();
            proxy.stop();
            news.stop();
        }
        // the news account goes to no other host's authentication challenge
        assertNull(Authenticator.requestPasswordAuthentication("other.example", null, 443, "https", "other",
                "basic", new URL("https://other.example/"), Authenticator.RequestorType.SERVER));
    }

    @Test
    public void scheduleWritesAndReadsTheCalendar() throws Exception {
        CalendarProviderStandIn.install();
        new ScheduleHandler(mContext.getContentResolver()).createLocalCalendar();
        // The event starts one hour ahead (3600000 ms) and lasts 30 minutes (1800000 ms).
        long start = System.currentTimeMillis() + 3600000L;
        ScheduleItem meeting = new ScheduleItem();
        meeting.setTitle("Dentist");
        meeting.setStartDateInMillis(start);
        meeting.setEndDateInMillis(start + 1800000L);
        ScheduleApiBox box = new ScheduleApiBox();
        box.addScheduleNormalItem(meeting);
        ScheduleReverseInvokerInput create = new ScheduleReverseInvokerInput(ScheduleReverseInvokerCommand.NEW);
        create.setScheduleApiBox(box);
        invoke("sagent-recipe-schedule-s1p2r2", create);
        // NEW writes the new event id back into the same ScheduleItem object, so a positive id
        // shows the insert happened.
        assertTrue(meeting.getEventId() > 0);

        ScheduleReverseInvokerInput read = new ScheduleReverseInvokerInput(ScheduleReverseInvokerCommand.READ);
        // The read window runs from two hours before the start to one day after it, with a limit
        // of 5, so the single event falls inside it.
        read.setReadStartMillis(start - 7200000L);
        read.setReadEndMillis(start + 86400000L);
        read.setmReadLimit(5);
        Object out = invoke("sagent-recipe-schedule-s1p2r2", read);
        ScheduleApiBox found = ReflectionHelpers.getField(out, "mScheduleApiBox");
        assertEquals(1, found.getScheduleNormalItems().size());
        assertEquals("Dentist", found.getScheduleNormalItems().get(0).getTitle());

        // the event's zones are zone ids, as the calendar provider reads them
        try (android.database.Cursor c = mContext.getContentResolver().query(android.provider.CalendarContract.Events.CONTENT_URI,
                new String[] {"eventTimezone", "eventEndTimezone"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Both zone columns must hold the default time zone's id as the provider stores it.
            assertEquals(java.util.TimeZone.getDefault().getID(), c.getString(0));
            assertEquals(java.util.TimeZone.getDefault().getID(), c.getString(1));
        }
    }

    @Test
    public void communicationFindsTheCalleeAndTheMissedCalls() throws Exception {
        ContactsProviderStandIn.install();
        // Two contacts with different first names and numbers, so the keyword "taro" matches only
        // the first.
        contact(mContext, 1, "Taro Yamada", false);
        name(mContext, 1, "Taro Yamada", "Taro", "Yamada");
        phone(mContext, 1, "090-1234-5678", CommonDataKinds.Phone.TYPE_MOBILE);
        contact(mContext, 2, "Hanako Suzuki", false);
        name(mContext, 2, "Hanako Suzuki", "Hanako", "Suzuki");
        phone(mContext, 2, "03-1111-2222", CommonDataKinds.Phone.TYPE_MOBILE);
        long now = System.currentTimeMillis();
        // Outgoing call to the first contact an hour ago, and a missed call from the second two
        // hours ago; only the missed call matches the MISSED_CALL search.
        call(mContext, "090-1234-5678", now - 3600000L, CallLog.Calls.OUTGOING_TYPE);
        call(mContext, "03-1111-2222", now - 7200000L, CallLog.Calls.MISSED_TYPE);

        MessageContactReverseInvokerOutput callee = (MessageContactReverseInvokerOutput) invoke("sagent-recipe-communication-s1p2r2",
                new MessageContactReverseInvokerInput.Builder(MessageContactReverseInvokerCommand.SEARCH_CONTACT)
                        .appendKeyword("taro").build());
        // The lowercase keyword matches the capitalised first name, so the search ignores case
        // here, and a single match is flagged as the only candidate.
        assertEquals(1, callee.getContactItems().size());
        assertEquals("Taro Yamada", callee.getContactItems().get(0).getDispName());
        assertTrue(callee.isOnlyOneCandidate());

        MessageContactReverseInvokerOutput missed = (MessageContactReverseInvokerOutput) invoke("sagent-recipe-communication-s1p2r2",
                new MessageContactReverseInvokerInput.Builder(MessageContactReverseInvokerCommand.SEARCH_CONTACT)
                        .appendHistoryTypeList(Arrays.asList(MessageContactReverseInvokerInput.HistoryType.MISSED_CALL)).build());
        // With only a history type and no keyword, the search returns the caller of the single
        // missed call.
        assertEquals(1, missed.getMissedCallContactItemCount());
        assertEquals("Hanako Suzuki", missed.getMissedCallContactItem().getDispName());
    }

    /** For a message the callee among several of one name is the one most texted, not the one most called. */
    @Test
    public void messageCalleeIsRankedBySentMessages() throws Exception {
        ContactsProviderStandIn.install();
        SmsProviderStandIn.install();
        contact(mContext, 1, "Taro Yamada", false);
        name(mContext, 1, "Taro Yamada", "Taro", "Yamada");
        phone(mContext, 1, "090-1234-5678", CommonDataKinds.Phone.TYPE_MOBILE);
        contact(mContext, 2, "Taro Sato", false);
        name(mContext, 2, "Taro Sato", "Taro", "Sato");
        phone(mContext, 2, "080-2222-3333", CommonDataKinds.Phone.TYPE_MOBILE);
        // One outgoing call goes to the first contact, while the sent SMS are two to the second
        // and one to the first. The ranking must therefore follow the SMS counts, 2 against 1, and
        // not the call.
        call(mContext, "090-1234-5678", System.currentTimeMillis() - 3600000L, CallLog.Calls.OUTGOING_TYPE);
        for (String to : new String[] {"080-2222-3333", "080-2222-3333", "090-1234-5678"}) {
            ContentValues sms = new ContentValues();
            sms.put(Telephony.Sms.ADDRESS, to);
            mContext.getContentResolver().insert(Telephony.Sms.Sent.CONTENT_URI, sms);
        }

        MessageContactReverseInvokerOutput out = (MessageContactReverseInvokerOutput) invoke("sagent-recipe-communication-s1p2r2",
                new MessageContactReverseInvokerInput.Builder(MessageContactReverseInvokerCommand.SEARCH_CONTACT)
                        .appendKeyword("taro")
                        .appendHistoryTypeList(Arrays.asList(MessageContactReverseInvokerInput.HistoryType.OUTGOING_SMS)).build());
        // Both contacts match "taro" and stay in the list, yet the output still flags a single
        // candidate; the most-texted contact is listed first.
        assertTrue(out.isOnlyOneCandidate());
        assertEquals(2, out.getContactItems().size());
        assertEquals("Taro Sato", out.getContactItems().get(0).getDispName());
    }

    @Test
    public void unknownReverseInvokerVersionIsACoordinationError() throws Exception {
        try {
            // No target exists for version r9 of the item, so the listener raises the coordination
            // error code and returns no output.
            invoke("sagent-recipe-batterycheck-s1p2r9",
                    new BatteryCheckReverseInvokerInput(BatteryCheckReverseInvokerCommand.BATTERY_CHECK));
            fail("no target for r9");
        } catch (SAgentException e) {
            assertEquals(SAgentErrorCode.COMPONENT_CONFIG_ITEM_REVERSE_INVOKER_COODINATION_ERROR, e.getErrorcode());
        }
        // A known item with an input of the wrong type returns null, not an exception.
        assertNull(invoke("sagent-recipe-applaunch-s1p2r2", "not an app-launch input"));
    }
}
