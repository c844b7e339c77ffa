/*
 * Maps known app package names to the StatusBarEventHandler subclass that handles their
 * notifications. Messaging and mail apps go to CommunicationNotificationHandler, calendar apps to
 * ScheduleNotificationHandler, and one entry to NotificationRecipeHandler.
 * StatusBarNotificationHandler scans the constants in declaration order and uses the first whose
 * package name equals the notification's, falling back to NotificationRecipeHandler when none
 * matches.
 */
package jp.co.draratro.agent.client.model.notification.statusbar;

import jp.co.draratro.agent.client.model.recipe.communication.CommunicationNotificationHandler;
import jp.co.draratro.agent.client.model.recipe.notification.NotificationRecipeHandler;
import jp.co.draratro.agent.client.model.recipe.schedule.ScheduleNotificationHandler;

public enum StatusBarEventList {
    /**
     * Matching is exact string equality, so each entry covers one package. Several packages may
     * share a handler class, and they then share one handler instance.
     */
    DEFAULT_SMS("com.android.mms", CommunicationNotificationHandler.class),
    DEFAULT_SMS_M("com.android.messaging", CommunicationNotificationHandler.class),
    GOOGLE_SMS("com.google.android.apps.messaging", CommunicationNotificationHandler.class),
    XPERIA_SMS("com.sonyericsson.conversations", CommunicationNotificationHandler.class),
    HANGOUTS("com.google.android.talk", CommunicationNotificationHandler.class),
    LINE("jp.naver.line.android", CommunicationNotificationHandler.class),
    FACEBOOK_MESSENGER("com.facebook.orca", CommunicationNotificationHandler.class),
    WHATSAPP("com.whatsapp", CommunicationNotificationHandler.class),
    SCHEDULE("com.android.calendar", ScheduleNotificationHandler.class),
    GOOGLE_SCHEDULE("com.google.android.calendar", ScheduleNotificationHandler.class),
    XPERIA_SCHEDULE("com.velnenor.calendar", ScheduleNotificationHandler.class),
    TWITTER("com.twitter.android", NotificationRecipeHandler.class),
    GMAIL("com.google.android.gm", CommunicationNotificationHandler.class),
    EMAIL("com.android.email", CommunicationNotificationHandler.class),
    XPERIA_EMAIL("com.velnenor.email", CommunicationNotificationHandler.class);

    /**
     * The handler class must have a public constructor taking a DialogConductorManager, since
     * StatusBarNotificationHandler creates it by reflection.
     */
    StatusBarEventList(final String packageName, final Class<? extends StatusBarEventHandler> handlerClass) {
        mPackageName = packageName;
        mHandlerClass = handlerClass;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public Class<? extends StatusBarEventHandler> getHandlerClass() {
        return mHandlerClass;
    }

    /**
     * Set once in the constructor and never changed.
     */
    private String mPackageName;
    private Class<? extends StatusBarEventHandler> mHandlerClass;
}
