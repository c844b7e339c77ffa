package jp.co.draratro.agent.client.model.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.AlarmClock;
import android.service.notification.StatusBarNotification;

import com.draratro.csx.sagent.client.api.dialog_param.DialogParam;
import com.draratro.csx.sagent.recipe.alarmevent.api.a1.Events;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.velnenor.hostapp.xer10.start.PhoneSystem;
import com.draratro.csx.sagent.util.common.TemperatureUnit;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.client.ClientRig;
import jp.co.draratro.agent.client.DialogRig;
import jp.co.draratro.agent.client.activities.FindphoneAlertActivity;
import jp.co.draratro.agent.client.apps.SAgentNotificationListenerService;
import jp.co.draratro.agent.client.controller.ClientAccessoryController;
import jp.co.draratro.agent.client.controller.ClientDialogController;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.service.smartear.SmartEarBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import remote.news.NewsProxy;
import remote.news.NewsStandIn;

/** The recipes' commands, typed as the history screen's send button does, and what each does on the phone. */
@RunWith(RobolectricTestRunner.class)
public class RecipeCommandsTest {

    private DialogRig mRig;
    private ClientDialogController mDialog;

    @Before
    public void setUp() throws Exception {
        mRig = new DialogRig().start();
        mDialog = mRig.client.getController(SAgentControllerFactory.ControllerType.DIALOG);
    }

    @After
    public void tearDown() {
        mRig.close();
    }

    /** Clock: the date is said; an alarm at the spoken time and a timer for the spoken length are set on the phone. */
    @Test
    public void clockSaysTheDateAndSetsAlarmAndTimer() throws Exception {
        assertTrue(say("what is the date today").matches("Today is \\w+, \\w+ \\d+\\."));

        assertEquals("The alarm is set for 19:30.", say("set an alarm for 7:30 pm"));
        Intent alarm = started(AlarmClock.ACTION_SET_ALARM);
        assertEquals(19, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(30, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));

        assertEquals("The timer is set for 5 minutes.", say("set a timer for 5 minutes"));
        assertEquals(300, started(AlarmClock.ACTION_SET_TIMER).getIntExtra(AlarmClock.EXTRA_LENGTH, -1));
    }

    /** Battery: the phone's level and the headset's, which the headset's host reports when the app asks. */
    @Test
    public void batteryTellsPhoneAndHeadsetLevels() throws Exception {
        ClientRig.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        final SmartEarBridge.ServiceSide headset = ((ClientAccessoryController) mRig.client.getController(
                SAgentControllerFactory.ControllerType.ACCESSORY)).getSmartEarBridge().getServiceSide();
        headset.setSAgentEventListener(new SmartEarBridge.ServiceSide.SAgentEventListener() {
            @Override
            public void onQueryBatteryStatus() {
                headset.notifyBatteryStatus(new BatteryStatus(80, 100, BatteryStatus.Charging.UNKNOWN, BatteryStatus.Plugged.UNKNOWN));
            }

            @Override
            public void onDialogStateChanged(boolean dialogActive) {
            }

            @Override
            public void onConfirmationStateChanged(boolean confirming) {
            }
        });

        assertEquals("The phone battery is at 40 percent and the headset battery at 80 percent.",
                say("how much battery is left"));
    }

    /** Weather: the day asked at the phone's place (Tokyo), and a named place, from the weather host. */
    @Test
    public void weatherOfTheDayAndPlaceAsked() throws Exception {
        assertEquals("Weather in Tokyo tomorrow: sunny, high 14, low 5 degrees.", say("will it rain tomorrow"));
        assertEquals("Weather in Osaka today: cloudy, high 12, low 6 degrees.", say("forecast for Osaka"));
    }

    /** Weather: in the temperature unit chosen in the app's settings. */
    @Test
    public void weatherInTheChosenUnit() throws Exception {
        settings().setTemperatureUnit(TemperatureUnit.FAHRENHEIT);
        assertEquals("Weather in Tokyo today: sunny, high 55, low 39 degrees.", say("what is the weather"));
    }

    /**
     * Weather: of the area chosen on the location screen when the sentence names no place; a named
     * place still wins, and the current location (no area) gives the phone's place again.
     */
    @Test
    public void weatherOfTheChosenArea() throws Exception {
        settings().setWeatherLocation("106770", "Osaka");
        assertEquals("Weather in Osaka today: cloudy, high 12, low 6 degrees.", say("what is the weather"));
        assertEquals("Weather in Paris today: mostly cloudy, high 11, low 5 degrees.", say("forecast for Paris"));
        settings().setWeatherLocation("", "");
        assertEquals("Weather in Tokyo today: sunny, high 13, low 4 degrees.", say("what is the weather"));
    }

    private ClientSettingController settings() {
        return mRig.client.getController(SAgentControllerFactory.ControllerType.SETTING);
    }

    /**
     * News: through the phone's proxy (as the start sets it) the stories of the news host at the app's
     * own feed address are read out, each title with its text, and none is read twice.
     */
    @Test
    public void newsReadsTheHostsStoriesThroughThePhonesProxy() throws Exception {
        NewsStandIn news = new NewsStandIn();
        news.start();
        NewsProxy proxy = new NewsProxy(news).start();
        PhoneSystem.wifiProxy(proxy.host(), proxy.port(), news.certificate());
        try {
            assertEquals("Here are 3 stories.", say("read the news"));
            ClientRig.await("stories read", () -> DialogRig.spoken().contains("The home team won the final two to one."));
            List<String> spoken = DialogRig.spoken();
            assertEquals("Rain expected across the region tomorrow",
                    spoken.get(spoken.indexOf("Forecasters expect rain from the morning on.") - 1));
            assertEquals("There is no news right now.", say("read the news"));
        } finally {
            PhoneSystem.wifiProxyOff();
            proxy.stop();
            news.stop();
        }
    }

    /**
     * Music: tell-info with nothing playing; the song of the phone's library is played. (Pause and next
     * press media keys, whose two quick ordered broadcasts race in Robolectric's delivery to the app's
     * own receiver on its handler thread: RecipeDialogTest checks their commands.)
     */
    @Test
    public void musicTellsAndPlays() throws Exception {
        assertEquals("I found no music.", say("what song is playing"));
        assertEquals("Playing Blue Train by John Coltrane.", say("play some music"));
        ClientRig.await("player started", () -> {
            Intent next = shadowOf(ClientRig.app()).peekNextStartedActivity();
            return next != null && "Blue Train".equals(next.getStringExtra("query"));
        });
    }

    /**
     * Find my phone starts the alert screen; the greeting follows the time of day and the user's
     * nickname; help gives the tip after the one the phone's help data names.
     */
    @Test
    public void findPhoneGreetingAndHelp() throws Exception {
        assertEquals("Ringing your phone.", say("find my phone"));
        ClientRig.await("alert shown", () -> {
            Intent next = shadowOf(ClientRig.app()).peekNextStartedActivity();
            return next != null && FindphoneAlertActivity.class.getName().equals(next.getComponent().getClassName());
        });

        ((ClientSettingController) mRig.client.getController(SAgentControllerFactory.ControllerType.SETTING))
                .setPhoneOwnerName("Taro");
        assertTrue(say("hello").matches("Good (morning|afternoon|evening), Taro\\."));

        assertEquals("You can ask me the time or the date.", say("help"));
        assertEquals("You can ask me the weather in a city.", say("what can you do"));
    }

    /** The alarm's stop event: the day's events, with the weather of the alarm's place when the event names one. */
    @Test
    public void alarmStopReadsTheDay() throws Exception {
        mDialog.startEvent(new EventBuilder(Events.STOP_ALARM_TYPE).build());
        ClientRig.await("morning read", () -> DialogRig.spoken().contains("Good morning. You have 0 events today."));

        mDialog.startEvent(new EventBuilder(Events.STOP_ALARM_TYPE).appendOption(Events.WEATHER_LOCATION_KEY, "106770").build());
        ClientRig.await("weather read", () -> DialogRig.spoken().contains(
                "Good morning. Osaka: high 12, low 6 degrees. You have 0 events today."));
    }

    /**
     * Notifications posted on the phone of the apps the user chose to hear reach the app's listener
     * and are read out: a WhatsApp message (communication), another app's notice (notification).
     */
    @Test
    public void postedNotificationsAreReadOut() throws Exception {
        Map<String, String> apps = new HashMap<>();
        apps.put("com.whatsapp", "WhatsApp");
        apps.put("com.example.shop", "Shop");
        ((ClientSettingController) mRig.client.getController(SAgentControllerFactory.ControllerType.SETTING))
                .setNotificationAppList(apps);
        SAgentNotificationListenerService listener = Robolectric.buildService(SAgentNotificationListenerService.class).create().get();

        post(listener, "com.whatsapp", 7, "Hanako", "See you at six");
        ClientRig.await("message read", () -> DialogRig.spoken().contains("Message from Hanako: See you at six"));
        post(listener, "com.example.shop", 8, "Parcel", "Your parcel has shipped");
        ClientRig.await("notice read", () -> DialogRig.spoken().contains("Parcel: Your parcel has shipped"));
    }

    /** A message longer than 2048 bytes is read cut short with an ellipsis; an emoji at the cut goes whole. */
    @Test
    public void longMessageIsCutBeforeAnEmojiAtTheLimit() throws Exception {
        ((ClientSettingController) mRig.client.getController(SAgentControllerFactory.ControllerType.SETTING))
                .setNotificationAppList(Collections.singletonMap("com.whatsapp", "WhatsApp"));
        SAgentNotificationListenerService listener = Robolectric.buildService(SAgentNotificationListenerService.class).create().get();
        // 680 three-byte characters and "ok" fill 2042 bytes, so the emoji ends at the 2046-byte cut
        String words = new String(new char[680]).replace('\0', '\u3042') + "ok";

        post(listener, "com.whatsapp", 7, "Hanako", words + "\uD83D\uDE00 \u307E\u305F\u306D");
        ClientRig.await("message read", () -> DialogRig.spoken().stream().anyMatch(s -> s.startsWith("Message from Hanako: ")));
        assertEquals("Message from Hanako: " + words + "…",
                DialogRig.spoken().stream().filter(s -> s.startsWith("Message from Hanako: ")).findFirst().get());
    }

    /** Posts a notification of the app on the phone, as the system hands it to the app's listener. */
    static void post(SAgentNotificationListenerService listener, String app, int id, String title, String text) {
        long now = System.currentTimeMillis();
        Notification notification = new Notification.Builder(ClientRig.app(), "messages").setContentTitle(title)
                .setContentText(text).setSortKey("1").setWhen(now).build();
        listener.onNotificationPosted(new StatusBarNotification(app, app, id, null, 10000 + id, 0, 0, notification,
                Process.myUserHandle(), now));
    }

    /** Types the sentence and returns what the agent says to it. */
    private String say(String sentence) throws Exception {
        final int before = DialogRig.spoken().size();
        mDialog.putSentence(sentence, new DialogParam());
        ClientRig.await("answer to " + sentence, () -> DialogRig.spoken().size() > before);
        final DialogModel model = mRig.model(ModelType.DIALOG);
        ClientRig.await("dialog done", () -> model.getDialogContextState() == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE);
        return DialogRig.spoken().get(before);
    }

    /** The last activity the app started with the action, e.g. the clock app's. */
    private static Intent started(String action) {
        for (Intent intent; (intent = shadowOf(ClientRig.app()).getNextStartedActivity()) != null; ) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no " + action);
    }
}
