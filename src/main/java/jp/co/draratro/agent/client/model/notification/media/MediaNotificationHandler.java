/*
 * Speaks the title of newly playing media by sending the latest track details to the music player
 * as an event. Metadata and playback state notifications both lead to a check: is playback active,
 * is the spoken title setting on, and is the title different from the last one announced. If all
 * hold, it builds a container item, serializes it and posts it on a background thread. Two
 * volatile fields, guarded by this object's monitor, limit posting to one active event plus one
 * waiting. Each post then keeps its slot for about three seconds before the next can go.
 */
package jp.co.draratro.agent.client.model.notification.media;

import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerEvents;

import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.notification.NotificationContainer;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.common.BaseNotificationHandler;
import jp.co.draratro.agent.client.model.notification.common.NotificationEventValue;
import jp.co.draratro.agent.client.model.recipe.mplayer.MplayerModel;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaNotificationHandler extends BaseNotificationHandler {
    private final Logger mLogger = LoggerFactory.getLogger(MediaNotificationHandler.class);
    /**
     * Counts events posted or waiting: 0 means idle, 1 means one is posting, 2 means one more is
     * waiting. It is raised in putEventAsync and lowered in putEventWait.
     */
    private volatile int mBusyCounter;
    /**
     * Counts the 100 ms ticks left before the active post gives up its slot. 30 ticks make about
     * three seconds.
     */
    private volatile int mCountdownTimer;

    public MediaNotificationHandler(final DialogConductorManager manager) {
        super(manager);
    }

    public void onReceiveNotification(final NotificationEventValue eventValue) {
        mLogger.debug("onReceiveNotification");
        mLogger.debug("eventValue.getType() = {}", eventValue.getType().name());

        // A playback state change can also trigger speech, but the details are always read from
        // the metadata container.
        if (eventValue.getType() != NotificationType.MEDIA_METADATA
                && eventValue.getType() != NotificationType.MEDIA_PLAYBACK_STATE) {
            return;
        }

        NotificationContainer container = ((NotificationModel)getModel(ModelType.NOTIFICATION))
                .getNotificationContainer(NotificationType.MEDIA_METADATA);

        // This call also records the title as the previous one, so the same title is not spoken
        // twice in a row.
        if (!isSongTitleSpeak(container)) {
            return;
        }

        MediaMetadataNotificationObject mediaMetadata = (MediaMetadataNotificationObject) container.getLast();
        // Double quotes are removed so the quotes added below stay balanced. A title of He said
        // "hi" becomes He said hi.
        String mediaTitle  = mediaMetadata.getTitle().replaceAll("\"", "");
        String mediaArtist = mediaMetadata.getArtist().replaceAll("\"", "");
        String mediaAlbum  = mediaMetadata.getAlbum().replaceAll("\"", "");

        // With title T and artist A, this gives "T". "A", with each name in quotes.
        String musicDisplayText = "\"" + mediaTitle + "\". " + "\"" + mediaArtist + "\"";
        // The ten slots hold the title twice, then the album, the artist, an empty string and the
        // display text, and four empty strings at the end.
        MplayerContainerItem containerItem = new MplayerContainerItem(new String[]{
                mediaTitle, mediaTitle, mediaAlbum, mediaArtist, "", musicDisplayText, "", "", "", ""});
        containerItem.setAttribute(musicDisplayText);

        mLogger.debug("title = {}, artist = {}, album = {}", mediaTitle, mediaArtist, mediaAlbum);
        EventBuilder eventBuilder = new EventBuilder(MplayerEvents.MPLAYER_READ_MUSIC_INFO_TYPE);
        eventBuilder.appendOption(MplayerEvents.MUSIC_INFO_DATA_KEY, serializeToString(containerItem));
        putEventAsync(eventBuilder.build());
    }

    private boolean isSongTitleSpeak(final NotificationContainer container) {

        mLogger.debug("isSongTitleSpeak");

        NotificationModel notificationModel = (NotificationModel) getModel(ModelType.NOTIFICATION);
        MplayerModel mplayerModel = (MplayerModel) getModel(ModelType.MPLAYER);
        MediaPlaybackStatusNotificationObject mediaPlaybackStatus = (MediaPlaybackStatusNotificationObject)
                notificationModel.getLastNotificationObject(NotificationType.MEDIA_PLAYBACK_STATE);

        // No playback state has been received yet, so nothing is spoken.
        if (mediaPlaybackStatus == null) {
            return  false;
        }

        // 3: playing
        if (mediaPlaybackStatus.getPlaybackState() != 3) {
            mLogger.debug("Not playing");
            return  false;
        }

        UserSettingModel userSettingModel = (UserSettingModel) getModel(ModelType.USER_SETTING);
        if (userSettingModel.isSongTitleSpeak() == false) {
            mLogger.debug("Not speak song title setting");
            return false;
        }

        // This reads the same container that onReceiveNotification reads afterwards, so both see
        // the same last metadata object.
        MediaMetadataNotificationObject mediaMetadata = (MediaMetadataNotificationObject) container.getLast();
        String prevMusicTitle = mplayerModel.getPrevMusicTitle();

        String title = mediaMetadata.getTitle();
        if (prevMusicTitle.equals(title)) {
            mLogger.debug("Equals song title previous");
            return false;
        }
        // The title is stored before the event is sent, so a later notification for the same track
        // returns false even if this post is never sent.
        mplayerModel.setPrevMusicTitle(title);
        mLogger.debug("isSongTitleSpeak return=true");
        return true;
    }

    private void putEventAsync(final Event event) {

        final boolean idle;
        synchronized (this) {
            // When an event is already active and another is waiting, this new event is not
            // posted. The countdown is reset instead, which keeps the active post's slot for
            // another three seconds.
            if (mBusyCounter == 2) {
                // There is already an event standby.
                mCountdownTimer = 30;
                return;
            }
            // The idle value must be taken inside the lock, together with the increment. Two
            // callers then cannot both see 0 and both post at once.
            idle = mBusyCounter == 0;
            mBusyCounter++;
        }

        Thread thread = new Thread(new Runnable() {
            public void run() {
                if (idle) {
                    putEventWait(event);
                    return;
                }

                // The waiting thread checks every 100 ms until the active post lowers the counter
                // from 2 to 1. After 600 checks it posts anyway.
                int timeOut = 600;  // Total maximum 60 seconds
                while (mBusyCounter == 2 && timeOut > 0) {
                    try {
                        Thread.sleep(100);  // Stand by for 100ms.
                        timeOut--;
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                putEventWait(event);
            }
        });
        thread.start();
    }

    private void putEventWait(final Event event) {
        putEvent(event);

        // Resetting the countdown to 30 at this point gives each post its own three second hold,
        // even if a dropped event reset it earlier.
        mCountdownTimer = 30;
        while (mCountdownTimer > 0) {
            try {
                Thread.sleep(100);  // Stand by for 100ms.
                synchronized (this) {
                    mCountdownTimer--;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Lowering the counter only after the countdown ends is what releases a thread that is
        // waiting in putEventAsync.
        synchronized (this) {
            mBusyCounter--;
        }
    }
}
