package com.velnenor.hostapp.xer10.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.speech.RecognitionService;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.view.KeyEvent;

import com.draratro.csx.sagent.PhoneData;
import com.draratro.csx.sagent.client.service.lib.sound.SoundPlay;

import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorFactory;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The parts of the phone's system that the app relies on and Robolectric does not play: the
 * Bluetooth manager turning the adapter on (the profile proxies connect), SCO audio routing while
 * the headset profile's audio is connected, a speech recognition service, load-complete reports of
 * SoundPool, the text-to-speech engine and its init report, and the notification listener the user
 * gave notification access, bound, with the notifications that other apps post. The start (Phone)
 * and the test rigs play the phone with these.
 */
public final class PhoneSystem implements AutoCloseable {
    private final Application mApp;
    private final BroadcastReceiver mScoRouting;
    private final Thread mSoundLoader = new Thread(this::loadSounds, "phone-sound-loader");
    private volatile boolean mRunning = true;
    private static TextToSpeech sInitializedTts;
    /** The phone's TLS before its owner installed a certificate. */
    private static SSLSocketFactory sSystemTls;
    /** Every TextToSpeech the app made, and how many of its utterances were already reported. */
    private final Map<TextToSpeech, Integer> mSpoken = new java.util.LinkedHashMap<>();
    /** The last calendar event and SMS that doneSinceLastCall() reported. */
    private long mLastEventId;
    private int mBroadcasts;
    private ShadowSmsManager.TextSmsParams mLastSms;
    /** The app's notification listener, bound once the user gave it notification access. */
    private NotificationListenerService mListener;
    private int mNotificationId;

    private PhoneSystem(Application app) {
        mApp = app;
        // The phone's speech recognition service.
        ComponentName recognizer = new ComponentName("com.example.asr", "com.example.asr.RecognitionService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer,
                new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        // The phone's text-to-speech engine, its default one (TextToSpeech.getDefaultEngine names it).
        ComponentName tts = new ComponentName("com.example.tts", "com.example.tts.TtsService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(tts);
        IntentFilter ttsFilter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        ttsFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForService(tts, ttsFilter);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, tts.getPackageName());
        // While the headset profile's audio is connected the platform routes audio over SCO.
        mScoRouting = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
                ((AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE))
                        .setBluetoothScoOn(state == BluetoothHeadset.STATE_AUDIO_CONNECTED);
            }
        };
        app.registerReceiver(mScoRouting, new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED),
                Context.RECEIVER_EXPORTED);
        mSoundLoader.setDaemon(true);
        mSoundLoader.start();
    }

    /**
     * Installs the phone's contacts and call log, calendar, SMS and media providers and the owner's
     * data on the phone: a calendar, two contacts and a missed call, a song, four apps (Calculator,
     * Maps, WhatsApp, Messages), the phone's position (and its time zone) and its battery.
     */
    public static void install(Application app) {
        device.provider.ContactsProviderStandIn.install();
        device.provider.CalendarProviderStandIn.install();
        device.provider.SmsProviderStandIn.install();
        device.provider.MediaProviderStandIn.install();
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "owner@example.com");
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "owner@example.com");
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        PhoneData.contact(app, 1, "Taro Yamada", false);
        PhoneData.name(app, 1, "Taro Yamada", "Taro", "Yamada");
        PhoneData.phone(app, 1, "090-1234-5678", CommonDataKinds.Phone.TYPE_MOBILE);
        PhoneData.contact(app, 2, "Hanako Suzuki", false);
        PhoneData.name(app, 2, "Hanako Suzuki", "Hanako", "Suzuki");
        PhoneData.phone(app, 2, "03-1111-2222", CommonDataKinds.Phone.TYPE_MOBILE);
        PhoneData.call(app, "03-1111-2222", System.currentTimeMillis() - 3600000L, CallLog.Calls.MISSED_TYPE);
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.TITLE, "Blue Train");
        song.put(MediaStore.Audio.Media.ARTIST, "John Coltrane");
        song.put(MediaStore.Audio.Media.ALBUM, "Blue Train");
        song.put(MediaStore.Audio.Media.ARTIST_ID, 1);
        song.put(MediaStore.Audio.Media.ALBUM_ID, 1);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        installApp(app, "com.android.calculator2", "Calculator");
        installApp(app, "com.google.android.apps.maps", "Maps");
        installApp(app, "com.whatsapp", "WhatsApp");
        installApp(app, "com.google.android.apps.messaging", "Messages");
        // WhatsApp and Messages take shared text; Messages writes SMS (smsto:) and is the default SMS app.
        takes(app, "com.whatsapp", new IntentFilter(Intent.ACTION_SEND), "text/plain");
        takes(app, "com.google.android.apps.messaging", new IntentFilter(Intent.ACTION_SEND), "text/plain");
        IntentFilter smsto = new IntentFilter(Intent.ACTION_SENDTO);
        smsto.addDataScheme("smsto");
        takes(app, "com.google.android.apps.messaging", smsto, null);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.google.android.apps.messaging");
        PhoneData.location(app, 35.6812, 139.7671, 20f);
        // the phone keeps the zone of its position, as its network sets it (undone after each test)
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).setTimeZone("Asia/Tokyo");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 65).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** An installed app with a launcher activity and the given label. */
    private static void installApp(Application app, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.signatures = new Signature[] {new Signature((pkg + " signing certificate").getBytes(StandardCharsets.UTF_8))};
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** The installed app's main activity takes intents of that filter (and MIME type, if any). */
    private static void takes(Application app, String pkg, IntentFilter filter, String type) {
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            if (type != null) {
                filter.addDataType(type);
            }
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalArgumentException(type, e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"), filter);
    }

    /** Starts the phone's system parts for the app; close() stops them. */
    public static PhoneSystem start(Application app) {
        return new PhoneSystem(app);
    }

    /**
     * Turns Bluetooth on as the phone's Bluetooth manager does: the adapter is on, the manager tells
     * the adapter (whose profile proxies then connect) and the system announces the new state.
     */
    public static void bluetoothOn(Application app) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(adapter, "mManagerCallback"), "onBluetoothOn");
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
    }

    /**
     * The owner sets the Wi-Fi proxy (the JVM's https.proxyHost/https.proxyPort; local addresses stay
     * direct) and installs the certificate a host there presents, trusted besides the system's.
     */
    public static void wifiProxy(String host, int port, Certificate installed) throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(System.getProperty("java.home"), "lib/security/cacerts"))) {
            trusted.load(in, null);
        }
        trusted.setCertificateEntry("user-installed", installed);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        if (sSystemTls == null) {
            sSystemTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    /** The owner clears the Wi-Fi proxy and the installed certificate. */
    public static void wifiProxyOff() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        if (sSystemTls != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(sSystemTls);
        }
    }

    /**
     * The user gives the app notification access in the system's settings: the system records the
     * app's notification listener as enabled and binds it (created, then connected).
     */
    public void grantNotificationAccess() {
        Intent bind = new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(mApp.getPackageName());
        for (ResolveInfo info : mApp.getPackageManager().queryIntentServices(bind, 0)) {
            ComponentName listener = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            Settings.Secure.putString(mApp.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
            shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                    .setNotificationListenerAccessGranted(listener, true);
            if (mListener == null) {
                try {
                    mListener = Robolectric.buildService(Class.forName(listener.getClassName())
                            .asSubclass(NotificationListenerService.class)).create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                mListener.onListenerConnected();
            }
        }
    }

    /**
     * The installed app posts a message notification (title: the sender) with a reply action, as
     * messaging apps do; the system hands it to the bound notification listener.
     */
    public void postNotification(String pkg, String sender, String text) throws PackageManager.NameNotFoundException {
        int uid = mApp.getPackageManager().getApplicationInfo(pkg, 0).uid;
        PendingIntent reply = PendingIntent.getBroadcast(mApp, ++mNotificationId,
                new Intent(pkg + ".REPLY").setPackage(pkg), PendingIntent.FLAG_MUTABLE);
        long now = System.currentTimeMillis();
        Notification message = new Notification.Builder(mApp, "messages").setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(sender).setContentText(text).setWhen(now).setSortKey("1")
                .addAction(new Notification.Action.Builder(null, "Reply", reply)
                        .addRemoteInput(new RemoteInput.Builder("reply").build()).build()).build();
        StatusBarNotification posted = new StatusBarNotification(pkg, pkg, mNotificationId, null, uid, 0, 0, message,
                Process.myUserHandle(), now);
        if (mListener == null) {
            System.out.println("(no notification listener has access: the notification is only shown)");
            return;
        }
        shadowOf(mListener).addActiveNotification(posted);
        mListener.onNotificationPosted(posted);
    }

    /** The text-to-speech service reports each new TextToSpeech initialized (call on the main thread). */
    public static void reportTtsInit() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && tts != sInitializedTts && shadowOf(tts).getOnInitListener() != null) {
            sInitializedTts = tts;
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
    }

    /** Reports new TextToSpeech instances initialized and keeps them for spokenSinceLastCall(). */
    void follow() {
        reportTtsInit();
        TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (last != null && !mSpoken.containsKey(last)) {
            mSpoken.put(last, 0);
        }
    }

    /** What the app handed to text-to-speech since the last call, in order per engine instance. */
    List<String> spokenSinceLastCall() {
        follow();
        List<String> out = new ArrayList<>();
        for (Map.Entry<TextToSpeech, Integer> e : mSpoken.entrySet()) {
            List<String> spoken = shadowOf(e.getKey()).getSpokenTextList();
            out.addAll(spoken.subList(e.getValue(), spoken.size()));
            e.setValue(spoken.size());
        }
        return out;
    }

    /**
     * What landed on the phone since the last call: new calendar events, media keys, replies sent
     * through a notification's reply action, what the microphone recorded and the recordings played
     * back, and the SMS sent.
     */
    List<String> doneSinceLastCall() {
        List<String> out = new ArrayList<>();
        try (Cursor events = mApp.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] {CalendarContract.Events._ID, CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART},
                CalendarContract.Events._ID + " > ?", new String[] {String.valueOf(mLastEventId)}, CalendarContract.Events._ID)) {
            while (events != null && events.moveToNext()) {
                mLastEventId = events.getLong(0);
                out.add(String.format("calendar event \"%s\" at %tF %<tH:%<tM", events.getString(1), events.getLong(2)));
            }
        }
        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        Intent previous = null;
        for (Intent sent : broadcasts.subList(Math.min(mBroadcasts, broadcasts.size()), broadcasts.size())) {
            KeyEvent key = sent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // a press is the key down, then up (one intent may be sent for both, holding the up)
            if (Intent.ACTION_MEDIA_BUTTON.equals(sent.getAction()) && key != null
                    && key.getAction() == KeyEvent.ACTION_UP && sent != previous) {
                out.add("media key " + keyName(key.getKeyCode()) + " to the music player");
            }
            android.os.Bundle reply = RemoteInput.getResultsFromIntent(sent);
            if (reply != null) {
                for (String input : reply.keySet()) {
                    out.add("reply to " + sent.getPackage() + ": " + reply.getCharSequence(input));
                }
            }
            previous = sent;
        }
        mBroadcasts = broadcasts.size();
        out.addAll(PhoneMicrophone.doneSinceLastCall());
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        if (sms != null && sms != mLastSms) {
            mLastSms = sms;
            out.add("SMS to " + sms.getDestinationAddress() + ": " + sms.getText());
        }
        return out;
    }

    /** The name of the key code's KeyEvent constant. */
    private static String keyName(int code) {
        for (java.lang.reflect.Field field : KeyEvent.class.getFields()) {
            if (field.getName().startsWith("KEYCODE_") && field.getType() == int.class
                    && code == (int) ReflectionHelpers.getStaticField(KeyEvent.class, field.getName())) {
                return field.getName();
            }
        }
        return String.valueOf(code);
    }

    /**
     * SoundPool reports no load completion under Robolectric: the phone reports it for the sounds
     * the app's dialog conductor loads (it waits for the report on the thread that loads).
     */
    private void loadSounds() {
        while (mRunning) {
            Object conductor = ReflectionHelpers.getStaticField(DialogConductorFactory.class, "sInstance");
            Object manager = conductor == null ? null : ReflectionHelpers.getField(conductor, "mSoundPlayManager");
            if (manager != null) {
                Map<String, ?> plays = ReflectionHelpers.getField(manager, "mSoundPlays");
                synchronized (plays) {
                    for (Object play : plays.values()) {
                        int resId = ((SoundPlay) play).getSoundDescription().getResourceId();
                        for (String field : new String[] {"mSoundPoolForMusic", "mSoundPoolForVoiceCall"}) {
                            try {
                                shadowOf((SoundPool) ReflectionHelpers.getField(play, field)).notifyResourceLoaded(resId, true);
                            } catch (IllegalArgumentException notLoadedYet) {
                                // nothing asked for this sound yet
                            }
                        }
                    }
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void close() {
        mRunning = false;
        try {
            mSoundLoader.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            mApp.unregisterReceiver(mScoRouting);
        } catch (IllegalArgumentException alreadyGone) {
            // the application was torn down first
        }
    }
}
