package jp.co.draratro.agent.client.model.notification;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.google.common.reflect.TypeToken;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.notification.common.NotificationCondition;
import jp.co.draratro.agent.client.model.notification.common.NotificationEventValue;
import jp.co.draratro.agent.client.model.notification.common.NotificationObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Notificationを保持するModel
 * Model to keep the notification
 */
public class NotificationModel extends BaseModel {
    private final Logger mLogger = LoggerFactory.getLogger(NotificationModel.class);

    /** NotificationObjectを保持するContainer Containers that hold the NotificationObject per type*/
    private Map<NotificationType, NotificationContainer> mNotificationContainers;

    /** ModelProvider */
    private ModelProvider mModelProvider;

    /** 設定値を保持しているPreference Preferences that hold the settings*/
    private NotificationPreference mNotificationPreference;

    /**
     * This caps both history lists, and it is also the maximum character length kept for a mail
     * text.
     */
    private static final int MAX_HISTORY_NUMBER = 50;

    /**
     * コンストラクタ
     * Constructor
     *
     * @param context       ApplicationContext
     * @param modelProvider ModelProvider
     */
    public NotificationModel(Context context, ModelProvider modelProvider) {
        super(context);
        // Every type gets its container below, so getNotificationContainer never returns null for
        // a non-null type.
        mNotificationContainers = new HashMap<NotificationType, NotificationContainer>();

        Preconditions.checkNotNull(modelProvider);
        mModelProvider = modelProvider;

        mNotificationPreference = (NotificationPreference)
                PreferenceFactory.createFactory(context, context.getPackageName())
                        .getPreference(NotificationPreference.class);

        for (NotificationType type : NotificationType.values()) {
            mNotificationContainers.put(type, new NotificationContainer(type));
        }
    }

    /**
     * NotificationObjectを追加する
     * Add NotificationObject
     *
     * @param obj 追加対象の NotificationObject Add target NotificationObject
     */
    public void add(NotificationObject obj) {
        Preconditions.checkNotNull(obj);
        mLogger.debug("add");

        // An object may be stored in several containers. One event is posted per matching type,
        // after storing, so listeners can already fetch the object by id.
        for (NotificationType type : NotificationType.values()) {
            // 条件に一致した場合だけModelに格納する
            // Store it in Model only when you match the conditions
            if (checkCondition(type, obj)) {
                mLogger.debug("add {} Notification Object", type);
                getNotificationContainer(type).add(obj);
                postEvent(new NotificationEventValue(type, obj.getId()));
            }
        }
    }

    /**
     * NotificationObjectを削除する
     *
     * @param obj NotificationObject
     */
    public void delete(NotificationObject obj) {
        Preconditions.checkNotNull(obj);
    }

    /**
     * 指定したtypeのNotificationObjectを削除する
     * Remove the specified type of NotificationObject
     *
     * @param type 削除対象のタイプ To delete type
     * @param name 削除対象のId Id to delete
     */
    public void deleteNotificationObject(NotificationType type, String name) {
        Preconditions.checkNotNull(type);
        // name is matched against object ids; the container rejects a null name with
        // NullPointerException.
        mNotificationContainers.get(type).remove(name);
    }

    /**
     * 保持しているNotificationのうち最後に格納されたものを返す。
     * NotificationTypeを指定する。
     * 登録されていないとnull
     * Among Notification holding and returns a value stored in the last.
     * And specifies the Notification Type.
     * Returns null if nothing is registered for the Type.
     *
     * @param type NotificationType
     * @param <T>  型 NotificationObject
     * @return 指定したTypeのNotificationObject
     */
    public <T extends NotificationObject> T getLastNotificationObject(NotificationType type) {
        Preconditions.checkNotNull(type);
        // The cast is unchecked; a wrong T fails only where the caller uses the result.
        return (T) getNotificationContainer(type).getLast();
    }

    /**
     * 保持しているNotificationObjectのうち指定されたものを返す。
     * NotificationTypeとidを指定することを許可する。
     * 登録されていないとnullを返す。
     * Returns those specified of the held NotificationObject.
     * And allows to specify the Type and id.
     * It returns null if no object with the id is registered for the Type.
     *
     * @param type NotificationType
     * @param id   NotificationObjectのID ID of the NotificationObject
     * @param <T>  型 NotificationObject
     * @return 指定したIdのNotificationObject
     */
    public <T extends NotificationObject> T getNotificationObject(NotificationType type, String id) {
        Preconditions.checkNotNull(type);
        return (T) getNotificationContainer(type).get(id);
    }

    /**
     * 保持しているNotificationObjectのうち指定されたものを返す。
     * NotificationEventValueを指定することを許可する
     * It returns those specified of NotificationObject that holds.
     * And allows to specify the NotificationEventValue
     *
     * @param eventValue NotificationEventValue
     * @param <T>        NotificationObject型
     * @return 指定したIdのNotificationObject
     */
    public <T extends NotificationObject> T getNotificationObject(NotificationEventValue eventValue) {
        Preconditions.checkNotNull(eventValue);
        return (T) getNotificationContainer(eventValue.getType()).get(eventValue.getId());
    }

    /**
     * 保持しているNotificationのうち指定されたものを返す。
     * It returns those specified out of Notification that you are holding.
     *
     * @param type NotificationType
     * @param <T>  NotificationObject型
     * @return 指定したTypeのNotificationObjectリスト List NotificationObject type specified
     */
    public <T extends NotificationObject> List<T> getNotificationObjects(NotificationType type) {
        Preconditions.checkNotNull(type);
        // This is the container's live list, so edits through it change the model.
        return (List<T>) getNotificationContainer(type).getObjects();
    }

    /**
     * 保持しているNotificationContainerを返す。
     * Returns the NotificationContainer that holds a
     *
     * @param type NotificationType
     * @return 指定したTypeのNotificationContainer
     */
    public NotificationContainer getNotificationContainer(NotificationType type) {
        Preconditions.checkNotNull(type);
        return mNotificationContainers.get(type);
    }


    /**
     * Typeの条件に一致するか確認する
     * Check whether the object matches the condition of the type
     *
     * @param type NotificationType
     * @param obj  NotificationObject
     * @return true:条件を満たしている false:条件を満たしていない true: condition is met false: condition is not met
     */
    private boolean checkCondition(NotificationType type, NotificationObject obj) {
        NotificationCondition condition = null;

        try {
            // A new condition is built by reflection on every check. The condition class needs a
            // public constructor taking ModelProvider, and failures surface as RuntimeException.
            @SuppressWarnings("unchecked")
            Constructor<NotificationCondition> constructor = (Constructor<NotificationCondition>) type.getCondition().getConstructor(ModelProvider.class);
            condition = constructor.newInstance(mModelProvider);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        return condition.isMatch(obj);
    }

    /**
     * メールの宛先履歴一覧
     * History list of mail names
     *
     * @return 宛先履歴のリスト Address list of history
     */
    public List<String> getMailNameHistoryList() {
        String serializedTargetList = mNotificationPreference.getStringValue(NotificationPreference.NOTIFICATION_MAIL_NAME_LIST_KEY);

        List<String> targetList = (List<String>) SAgentSerialization.createCharacterBasedSerializer(
                DefaultSpec.SIMPLEJSON_1).deserialize(serializedTargetList, new TypeToken<List<String>>() {
        }.getType());

        // A null result becomes a new mutable list, so callers can add to it.
        if (targetList == null) {
            return new ArrayList<>();
        }

        return targetList;
    }

    /**
     * 表示リストにセットする
     * Set to the list of display
     *
     * @param targetList 設定するリスト To be set
     */
    public void setMailNameHistoryList(List<String> targetList) {
        // The caller's list is trimmed in place. Example: 53 entries lose indices 50 to 52,
        // keeping the first 50.
        while (targetList.size() > MAX_HISTORY_NUMBER) {
            targetList.remove(MAX_HISTORY_NUMBER);
        }

        SAgentCharacterBasedSerializer serializer = (SAgentCharacterBasedSerializer) SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1);
        String serializeList = serializer.serializeToString(targetList);
        // A null on either side compares as empty, so the preference is written only when the
        // serialized text differs.
        String cacheList = mNotificationPreference.getStringValue(NotificationPreference.NOTIFICATION_MAIL_NAME_LIST_KEY);

        // 設定する内容が現状設定されている内容と同一またはセットする内容等しい場合はセットしない
        // If you set the contents that are set currently the same or if the set contents equally not set
        if ((serializeList == null ? "" : serializeList).equals(cacheList == null ? "" : cacheList)) {
            return;
        }

        // A null serialization is stored as an empty value.
        mNotificationPreference.setStringValue(NotificationPreference.NOTIFICATION_MAIL_NAME_LIST_KEY, serializeList == null ? "" : serializeList);
    }

    /**
     * 宛先履歴に指定されたものを追加する
     * Add those specified in the destination address history
     *
     * @param name 追加する名前 Name to add
     */
    public void addMailNameHistory(String name) {
        List<String> addressList = getMailNameHistoryList();

        // 同じものがあった場合消して先頭に追加する
        // Remove the same entry if present and add it at the head
        addressList.remove(name);
        addressList.add(0, name);

        setMailNameHistoryList(addressList);
    }

    /**
     * メールの返信文履歴一覧
     * History list of mail texts
     *
     * @return 返信文履歴のリスト List of mail text history
     */
    public List<String> getMailTextHistoryList() {
        String serializedTargetList = mNotificationPreference.getStringValue(NotificationPreference.NOTIFICATION_MAIL_TEXT_LIST_KEY);
        List<String> targetList = (List<String>) SAgentSerialization.createCharacterBasedSerializer(
                DefaultSpec.SIMPLEJSON_1).deserialize(serializedTargetList, new TypeToken<List<String>>() {
        }.getType());

        if (targetList == null) {
            return new ArrayList<>();
        }

        return targetList;
    }

    /**
     * 返信履歴に指定されたものを追加する
     * Add those specified in the mail text history
     *
     * @param text メールメッセージ Mail message
     */
    public void addMailTextHistory(String text) {
        List<String> targetList = getMailTextHistoryList();


        // Longer texts are cut before deduplication. Example: a 60-character reply is stored as
        // its first 50 and replaces any entry equal to those 50.
        if (text.length() > MAX_HISTORY_NUMBER) {
            text = text.subSequence(0, MAX_HISTORY_NUMBER).toString();
        }

        // 同じものがあった場合消して先頭に追加する
        // Remove the same entry if present and add it at the head
        targetList.remove(text);
        targetList.add(0, text);

        setMailTextHistoryList(targetList);
    }

    /**
     * 表示リストにセットする
     * Set to the list of display
     *
     * @param targetList 設定するリスト To be set
     */
    public void setMailTextHistoryList(List<String> targetList) {
        // This trims the caller's list in place to the first 50 entries, as in
        // setMailNameHistoryList.
        while (targetList.size() > MAX_HISTORY_NUMBER) {
            targetList.remove(MAX_HISTORY_NUMBER);
        }

        SAgentCharacterBasedSerializer serializer = (SAgentCharacterBasedSerializer) SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1);
        String serializeList = serializer.serializeToString(targetList);
        // The write is skipped when the serialized list equals the stored one, with null on either
        // side counted as empty.
        String cacheList = mNotificationPreference.getStringValue(NotificationPreference.NOTIFICATION_MAIL_TEXT_LIST_KEY);

        // 設定する内容が現状設定されている内容と同一またはセットする内容等しい場合はセットしない
        // If you set the contents that are set currently the same or if the set contents equally not set
        if ((serializeList == null ? "" : serializeList).equals(cacheList == null ? "" : cacheList)) {
            return;
        }

        mNotificationPreference.setStringValue(NotificationPreference.NOTIFICATION_MAIL_TEXT_LIST_KEY, serializeList == null ? "" : serializeList);
    }
}
