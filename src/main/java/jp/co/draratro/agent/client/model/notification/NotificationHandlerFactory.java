package jp.co.draratro.agent.client.model.notification;

import com.google.common.base.Preconditions;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.notification.common.BaseNotificationHandler;
import jp.co.draratro.agent.client.model.notification.intent.IntentActionNotificationHandler;
import jp.co.draratro.agent.client.model.notification.media.MediaNotificationHandler;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationHandler;

/**
 * Notificationハンドラーを生成するためのFactory
 * Factory for generating Notification handler
 */
public class NotificationHandlerFactory {
    /**
     * createFactory sets this shared instance; calling the constructor directly builds separate
     * factories that are not shared.
     */
    private static NotificationHandlerFactory sInstance;

    /**
     * 生成するhandlerタイプ
     * Handler type to be generated
     */
    public enum HandlerType {
        /**
         * Mediaの通知系のハンドラ
         * Handler for media notification
         */
        MEDIA(MediaNotificationHandler.class),
        /**
         * ステータスバーに依存する通知系のハンドラ
         * Handler for notifications that depend on the status bar
         */
        NOTIFICATION(StatusBarNotificationHandler.class),
        /**
         * IntentActionの通知系のハンドラ
         * Notification handler of IntentAction
         */
        INTENT_ACTION(IntentActionNotificationHandler.class);

        private Class<? extends BaseNotificationHandler> mClazz;

        private HandlerType(Class<? extends BaseNotificationHandler> clazz) {
            this.mClazz = clazz;
        }

        /**
         * 該当のhandler Classを取得する
         *
         * @return 該当のハンドラーのClass
         */
        public Class<? extends BaseNotificationHandler> getHandlerClass() {
            return mClazz;
        }
    }

    /**
     * Handler を管理するMap
     * Map to manage the Handler
     */
    private Map<HandlerType, BaseNotificationHandler> mHandlerMap;

    /**
     * コンストラクタ
     *
     * @param dialogConductorManager 各Handlerに渡すDialogConductorManager
     */
    public NotificationHandlerFactory(DialogConductorManager dialogConductorManager) {
        createHandler(dialogConductorManager);
    }

    /**
     * HandlerFactoryの作成
     *
     * @param manager ConductorManager
     * @return HandlerFactory
     */
    public static NotificationHandlerFactory createFactory(DialogConductorManager manager) {
        // Only the first call builds the factory. Later calls return it and ignore their manager
        // argument.
        if (sInstance == null) {
            sInstance = new NotificationHandlerFactory(manager);
        }
        return sInstance;
    }

    /**
     * Handlerの生成
     * @param dialogConductorManager 各Handlerに渡すDialogConductorManager
     */
    private void createHandler(DialogConductorManager dialogConductorManager) {
        mHandlerMap = new HashMap<HandlerType, BaseNotificationHandler>();

        // One handler is built per enum constant. A new constant needs a class with a public
        // constructor taking DialogConductorManager, since getConstructor finds only public
        // constructors.
        for (HandlerType type : HandlerType.values()) {
            Class<? extends BaseNotificationHandler> clazz = type.getHandlerClass();

            try {
                @SuppressWarnings("unchecked")
                Constructor<BaseNotificationHandler> constructor = (Constructor<BaseNotificationHandler>) clazz.getConstructor(DialogConductorManager.class);
                BaseNotificationHandler obj = constructor.newInstance(dialogConductorManager);
                mHandlerMap.put(type, obj);
            } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e) {
                // Any reflection failure aborts construction as an unchecked exception, so no
                // factory with a partial map is returned.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Handlerの取得
     * Get Handler
     * @param handlerType 取得するHandlerのタイプ Types of Handler to get
     * @param <T> 型 type Type of BaseNotificationHandler
     * @return 指定したタイプのHandler Handler of the specified type
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseNotificationHandler> T getHandler(HandlerType handlerType) {
        Preconditions.checkNotNull(handlerType);
        // This cast is unchecked: assigning the result to the wrong handler class fails with
        // ClassCastException at the caller.
        return (T) mHandlerMap.get(handlerType);
    }
}
