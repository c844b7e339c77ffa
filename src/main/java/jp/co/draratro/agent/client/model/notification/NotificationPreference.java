/*
 * Declares the two preference keys under which NotificationModel stores its serialized mail-name
 * and mail-text history lists, and registers both keys when constructed.
 */
package jp.co.draratro.agent.client.model.notification;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.Preference;

/**
 * Notificationで使われる各種設定値を管理するPreference Class
 *
 * Preferences for managing various settings used for notifications
 */
public class NotificationPreference extends Preference {

    /** Mailの宛先履歴List key*/
    public static final String NOTIFICATION_MAIL_NAME_LIST_KEY = "notification_mail_name_list_key";

    /** Mailのメール内容履歴List key*/
    public static final String NOTIFICATION_MAIL_TEXT_LIST_KEY = "notification_mail_text_list_key";

    /**
     * Both settings are registered with an empty-string default. NotificationModel's setters treat
     * a null serialized list or stored value as that same empty text when deciding whether to skip
     * an unchanged write.
     */
    public NotificationPreference(String familyName, Context context) {
        super(familyName, context);
        registerSetting(new PreferenceSetting<>(NOTIFICATION_MAIL_NAME_LIST_KEY, ""));
        registerSetting(new PreferenceSetting<>(NOTIFICATION_MAIL_TEXT_LIST_KEY, ""));
    }
}
