/*
 * Tests that post model events on ModelEventBus and check the notifications NotificationService
 * posts, looked up by id in the NotificationManager shadow: 1001 for a service outage and 1003 for
 * a voice-data download request. setUp builds the main SAgentActivity to obtain the dialog model
 * and creates NotificationService itself. The outage test also follows the notification's content
 * intent through NotificationForwardService into the dialog history.
 */
package jp.co.draratro.agent.kizi.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.draratro.csx.sagent.util.common.ServiceStatus;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigEvent;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.client.model.history.item.NotifyDialogItem;
import jp.co.draratro.agent.client.model.service_info.ServiceInfoEvent;
import jp.co.draratro.agent.kizi.AgentUiTestSupport;
import jp.co.draratro.agent.kizi.model.dialog.KiziDialogModel;

/**
 * The agent's status-bar notifications: the notification service posts them for the model
 * events, and a tapped one is forwarded into the chat history.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentNotificationTest {

    private Application mApp;
    private NotificationManager mNotifications;
    /**
     * Dialog model taken from the main activity; its flow history is where a forwarded
     * notification is expected to appear.
     */
    private KiziDialogModel mDialog;

    @Before
    public void setUp() {
        mApp = AgentUiTestSupport.preparePhone();
        SAgentActivity main = Robolectric.buildActivity(SAgentActivity.class).setup().get();
        mDialog = main.getModel(ModelType.DIALOG);
        // The shadow of this manager records posted notifications by id and returns null for an id
        // that is not showing.
        mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // the app binds it as it starts; Robolectric creates bound services only on request
        Robolectric.buildService(NotificationService.class).create();
    }

    @After
    public void tearDown() {
        AgentUiTestSupport.tearDown();
    }

    @Test
    public void outageIsPostedAndTappingItForwardsItIntoTheHistory() throws Exception {
        ModelEventBus.post(new ServiceInfoEvent(new ServiceStatus(ServiceStatus.StatusType.SERVICE_OUTAGE,
                "Maintenance", "The agent is offline tonight.", "https://status.example/")));
        AgentUiTestSupport.idle();

        // The outage is expected under id 1001, and the forwarded history item must carry the same
        // id.
        Notification outage = shadowOf(mNotifications).getNotification(1001);
        assertNotNull(outage);
        assertEquals("Maintenance", shadowOf(outage).getContentTitle().toString());

        // The shadow of the content PendingIntent gives back the intent it wraps, which must
        // target the forward service.
        Intent tap = shadowOf(outage.contentIntent).getSavedIntent();
        assertEquals(NotificationForwardService.class.getName(), tap.getComponent().getClassName());
        // The service is built with the tapped intent and started by hand, with flags 0 and start
        // id 1, as if the notification had been tapped.
        Robolectric.buildService(NotificationForwardService.class, tap).create().startCommand(0, 1);
        // Advancing the main looper's clock by 600 ms runs tasks posted with delays inside that
        // span, and the forward into the history is expected to land within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        List<DialogFlow> flows = mDialog.getDialogFlowHistory();
        // The forwarded notify item is expected in the second-newest flow; with five flows, that
        // is index 3. Its first dialog item is cast to NotifyDialogItem.
        NotifyDialogItem item = (NotifyDialogItem) flows.get(flows.size() - 2).getDialogItemList().get(0);
        assertEquals(1001, item.getNotifyId());
        assertEquals("Maintenance", item.getCaptionText());
        assertEquals("The agent is offline tonight.", item.getForwardText());
        assertEquals("https://status.example/", item.getForwardUrl());

        // A NO_ISSUES status with no texts must cancel the outage notification.
        ModelEventBus.post(new ServiceInfoEvent(new ServiceStatus(ServiceStatus.StatusType.NO_ISSUES, null, null, null)));
        AgentUiTestSupport.idle();
        assertNull(shadowOf(mNotifications).getNotification(1001));
    }

    @Test
    public void voiceDataUpdateIsPostedUntilTheDataIsReady() {
        ModelEventBus.post(new ConfigEvent(ConfigEvent.ConfigEventType.REQUEST_DOWNLOAD_NEW_DATA));
        AgentUiTestSupport.idle();
        Notification update = shadowOf(mNotifications).getNotification(1003);
        assertNotNull(update);
        // The ongoing flag must be set, so the update notice stays until the data is ready.
        assertTrue((update.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // READY is the event that removes notification 1003.
        ModelEventBus.post(new ConfigEvent(ConfigEvent.ConfigEventType.READY));
        AgentUiTestSupport.idle();
        assertNull(shadowOf(mNotifications).getNotification(1003));
    }
}
