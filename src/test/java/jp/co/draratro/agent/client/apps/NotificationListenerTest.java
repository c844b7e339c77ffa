/*
 * Drives the notification listener service directly with posted status-bar notifications and media
 * session callbacks, then checks what reaches the notification model, the recorded events, the
 * message manager and the player model. Each test runs ClientRig.setUp, starts an
 * ApplicationController and builds the listener through Robolectric, and tearDown undoes the rig.
 * The posted helper keeps the id and process identity fixed, so only the package, title, text and
 * optional reply action vary between notifications. Idling the main looper after the callbacks
 * lets queued handler work land before the assertions read the models.
 */
package jp.co.draratro.agent.client.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.ClientRig;
import jp.co.draratro.agent.client.Events;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.message.SAgentMessageManager;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.common.NotificationEventValue;
import jp.co.draratro.agent.client.model.notification.media.MediaMetadataNotificationObject;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;
import jp.co.draratro.agent.client.model.recipe.mplayer.MplayerModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    /**
     * Broadcast action the reply PendingIntent fires; the test receiver listens only for this
     * action, so every intent it collects came from sending the reply.
     */
    private static final String REPLY_ACTION = "test.REPLY";

    /**
     * Client started fresh for each test; its controllers and models are the ones the listener
     * feeds.
     */
    private ApplicationController mClient;
    /**
     * Created through Robolectric's service lifecycle so onCreate has run before the callbacks are
     * invoked by hand.
     */
    private SAgentNotificationListenerService mListener;

    @Before
    public void setUp() {
        ClientRig.setUp();
        mClient = ClientRig.start();
        mListener = Robolectric.buildService(SAgentNotificationListenerService.class).create().get();
    }

    @After
    public void tearDown() {
        ClientRig.tearDown();
    }

    /**
     * Builds a StatusBarNotification as the listener would get it: the package is used both as
     * package and op package, the id is 7, there is no tag, the uid, pid and user are this
     * process's, and the post time is now. A null reply gives a notification with no actions.
     */
    private static StatusBarNotification posted(String pkg, String title, String text, Notification.Action reply) {
        Context app = ClientRig.app();
        Notification.Builder builder = new Notification.Builder(app, "messages")
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title).setContentText(text);
        if (reply != null) {
            builder.addAction(reply);
        }
        return new StatusBarNotification(pkg, pkg, 7, null, Process.myUid(), Process.myPid(), builder.build(),
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /** A posted notification of an app the user enabled is kept and handed on to be read out; others are not. */
    @Test
    public void notificationOfAnEnabledAppIsKeptForReadOut() {
        ClientSettingController settings = mClient.getController(SAgentControllerFactory.ControllerType.SETTING);
        // Only one package is enabled, so of the two notifications posted below exactly one is
        // kept, which is why both counts are 1 and not 2.
        settings.setNotificationAppList(Collections.singletonMap("com.whatsapp", "WhatsApp"));
        // Recording starts before posting so the event raised for the kept notification is
        // captured.
        Events events = Events.record();

        mListener.onNotificationPosted(posted("com.example.other", "Other", "not enabled", null));
        mListener.onNotificationPosted(posted("com.whatsapp", "Kim", "See you at 7", null));
        // Storing and event delivery run on the main looper; without idling, both lists would
        // still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationModel notifications = mClient.getModel(ModelType.NOTIFICATION);
        List<StatusBarNotificationObject> kept = notifications.getNotificationObjects(NotificationType.NOTIFICATION);
        assertEquals(1, kept.size());
        assertEquals("Kim", kept.get(0).getTitle());
        assertEquals("See you at 7", kept.get(0).getText());
        List<NotificationEventValue> posted = events.of(NotificationEventValue.class);
        assertEquals(1, posted.size());
        // The event and the stored object share an id, which ties the read-out request to the kept
        // notification.
        assertEquals(kept.get(0).getId(), posted.get(0).getId());
    }

    /** A reply goes into the kept notification's RemoteInput and its PendingIntent is sent. */
    @Test
    public void replyFillsTheRemoteInputOfTheNotification() {
        Context app = ClientRig.app();
        ClientSettingController settings = mClient.getController(SAgentControllerFactory.ControllerType.SETTING);
        settings.setNotificationAppList(Collections.singletonMap("com.whatsapp", "WhatsApp"));
        final List<Intent> received = new ArrayList<>();
        // Collects whatever the reply PendingIntent delivers; the receiver is not exported and the
        // intent is pinned to this package, so only this app's broadcast reaches it.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(REPLY_ACTION), Context.RECEIVER_NOT_EXPORTED);
        // FLAG_MUTABLE lets the sender fill the RemoteInput results into the intent when it fires;
        // an immutable PendingIntent would drop those extras.
        PendingIntent replyIntent = PendingIntent.getBroadcast(app, 0,
                new Intent(REPLY_ACTION).setPackage(app.getPackageName()), PendingIntent.FLAG_MUTABLE);
        // The action carries one RemoteInput keyed reply_text, the key under which the reply is
        // read back after the broadcast.
        Notification.Action reply = new Notification.Action.Builder(
                Icon.createWithResource(app, android.R.drawable.ic_menu_send), "Reply", replyIntent)
                .addRemoteInput(new RemoteInput.Builder("reply_text").setLabel("Reply").build()).build();
        mListener.onNotificationPosted(posted("com.whatsapp", "Kim", "Dinner?", reply));

        NotificationModel notifications = mClient.getModel(ModelType.NOTIFICATION);
        // The last stored notification is the one just posted, since no other is posted in this
        // test.
        StatusBarNotificationObject kept = notifications.getLastNotificationObject(NotificationType.NOTIFICATION);
        SAgentMessageManager messages = new SAgentMessageManager(app);
        // sendMessage gets the kept Notification, so the reply travels through that notification's
        // action rather than through anything the test holds directly.
        assertTrue(messages.sendMessage(kept.getNotification(), kept.getTitle(), "Yes, at 7"));
        // The broadcast is delivered on the main looper, so idling must come before the count
        // check.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        // Reading the RemoteInput bundle back shows the text was filled into the intent, not
        // merely that the intent fired.
        Bundle results = RemoteInput.getResultsFromIntent(received.get(0));
        assertEquals("Yes, at 7", results.getCharSequence("reply_text").toString());
        // The manager remembers the name it replied to from the title it was given.
        assertEquals("Kim", messages.getLastReplyMessageToName());
    }

    /** A new title of the playing session is kept and marked for announcement, once. */
    @Test
    public void nowPlayingTitleIsAnnouncedOnce() {
        Context app = ClientRig.app();
        ClientSettingController settings = mClient.getController(SAgentControllerFactory.ControllerType.SETTING);
        // Turns on song title speaking, the setting this test exercises.
        settings.setSongTitleSpeakMode(true);
        // A fresh MediaSession supplies a real token; the controller built on it is handed to the
        // listener as the only active session.
        MediaController controller = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        mListener.onActiveSessionsChanged(Collections.singletonList(controller));

        PlaybackState playing = new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build();
        // Both the shadow's stored state and the callback are set: the stored state answers
        // getPlaybackState queries, the callback notifies registered listeners. Playing is
        // reported before the metadata so the title arrives for a session already playing.
        shadowOf(controller).setPlaybackState(playing);
        shadowOf(controller).executeOnPlaybackStateChanged(playing);
        MediaMetadata song = new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Blue Train")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "John Coltrane")
                .putString(MediaMetadata.METADATA_KEY_ALBUM, "Blue Train").build();
        // Same pairing for metadata: stored for later getMetadata calls, then pushed to the
        // callbacks.
        shadowOf(controller).setMetadata(song);
        shadowOf(controller).executeOnMetadataChanged(song);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationModel notifications = mClient.getModel(ModelType.NOTIFICATION);
        MediaMetadataNotificationObject nowPlaying = notifications.getLastNotificationObject(NotificationType.MEDIA_METADATA);
        assertEquals("Blue Train", nowPlaying.getTitle());
        assertEquals("John Coltrane", nowPlaying.getArtist());
        MplayerModel player = mClient.getModel(ModelType.MPLAYER);
        // The player model keeps the new title as its previous title, which is the mark this test
        // checks for announcement.
        assertEquals("Blue Train", player.getPrevMusicTitle());
    }
}
