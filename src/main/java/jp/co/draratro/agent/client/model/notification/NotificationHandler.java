/*
 * Routes notification events from the model event bus to one of three per-kind handlers. The
 * constructor takes a media handler, a status-bar handler and an intent-action handler from the
 * factory, then registers this object on ModelEventBus. onEvent switches on the event's type and
 * passes the whole event value to the matching handler.
 */
package jp.co.draratro.agent.client.model.notification;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.notification.common.NotificationEventValue;
import jp.co.draratro.agent.client.model.notification.intent.IntentActionNotificationHandler;
import jp.co.draratro.agent.client.model.notification.media.MediaNotificationHandler;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Notificationを処理するに渡す
 * Passed to process the Notification
 */
public class NotificationHandler implements ModelEventObserver {
    private final Logger mLogger = LoggerFactory.getLogger(NotificationHandler.class);

    /** Media関連のNotification Handler Notification Handler of media-related*/
    private MediaNotificationHandler mMediaNotificationHandler;

    /** StatusBar関連のNotification Handler Notification Handler of status bar notifications*/
    private StatusBarNotificationHandler mStatusBarNotificationHandler;

    /** IntentAction関連のNotification Handler Notification Handler of intent actions*/
    private IntentActionNotificationHandler mIntentActionHandler;

    public NotificationHandler(NotificationHandlerFactory handlerFactory) {
        Preconditions.checkNotNull(handlerFactory);

        // getHandler casts unchecked to the type of the field being assigned, so each HandlerType
        // must map to the class stored here; a mismatch throws ClassCastException at this
        // assignment.
        mMediaNotificationHandler = handlerFactory.getHandler(NotificationHandlerFactory.HandlerType.MEDIA);
        mStatusBarNotificationHandler = handlerFactory.getHandler(NotificationHandlerFactory.HandlerType.NOTIFICATION);
        mIntentActionHandler = handlerFactory.getHandler(NotificationHandlerFactory.HandlerType.INTENT_ACTION);
        // Registration comes after all three fields are set, so any event the bus delivers
        // afterward finds every handler assigned.
        ModelEventBus.register(this);
    }

    /**
     * Notificationイベントを受け取るリスナー
     * Listener that receives notification events
     *
     * @param eventValue 受け取ったイベント The received event
     */
    public void onEvent(NotificationEventValue eventValue) {
        Preconditions.checkNotNull(eventValue);
        mLogger.debug("onEvent({}, {})", eventValue.getType(), eventValue.getId());
        // There is no default branch, so a type without a case here is only logged and then
        // dropped.
        switch (eventValue.getType()) {
            case NOTIFICATION:
                // Statusbarに表示されるNotification
                mStatusBarNotificationHandler.onReceiveNotification(eventValue);
                break;
            // Both media event kinds go to the same handler; it gets the event value unchanged, so
            // the original type can still be read from it.
            case MEDIA_METADATA:
            case MEDIA_PLAYBACK_STATE:
                // MediaController経由で取得されるメタデータ
                mMediaNotificationHandler.onReceiveNotification(eventValue);
                break;
            case INTENT_ACTION:
                mIntentActionHandler.onReceiveNotification(eventValue);
                break;
        }
    }
}
