package jp.co.draratro.agent.client.model.notification;

import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.LinkedList;

import jp.co.draratro.agent.client.model.notification.common.NotificationObject;

/**
 * Notification格納用Class
 * Class for storing the Notification
 */
public class NotificationContainer {
    /** 管理しているType Managing types*/
    private final NotificationType mType;

    /** Objectを格納する場所 Where to store the Object*/
    private final LinkedList<NotificationObject> mObjects;

    /** Objectを保持できる最大サイズ The maximum size that can hold the Object*/
    private final int mMaxObjectsSize;

    /**
     * コンストラクタ
     * @param type NotificationTypeのType
     */
    public NotificationContainer(NotificationType type) {
        // The list is kept newest first: index 0 is the latest object and index 1 the previous
        // one.
        this.mObjects = new LinkedList<>();
        Preconditions.checkNotNull(type);
        mType = type;
        // The cap is read once from the type. With a cap of 0, every add is trimmed away at once.
        mMaxObjectsSize = mType.getMaxObjectsSize();
    }

    /**
     * NotificationTypeのTypeを返す
     * @return NotificationType
     */
    public NotificationType getType() {
        return mType;
    }

    /**
     * 格納場所にObjectを追加する
     * @param obj 送信先のObject Object to send to
     */
    public void add(NotificationObject obj) {
        Preconditions.checkNotNull(obj);

        // 追加時に表示したい要素が先頭に来る。
        // 要素数が MaxObject を超えた場合、末尾(古いNotificationObject)を消す。
        // Element you want to show at the time of the addition comes at the head.
        // When the number exceeds mMaxObject, and deletes the end (old NotificationObject).
        mObjects.addFirst(obj);
        // Example: with a cap of 3 and 3 stored, the new object goes to the head and the oldest
        // tail element is dropped.
        while (mObjects.size() > mMaxObjectsSize) {
            mObjects.removeLast();
        }
    }

    /**
     * 格納されたObjectを返す
     * @return 格納しているobject リスト Storing the object list
     */
    public LinkedList<NotificationObject> getObjects() {
        // This returns the live list, so changes made by callers alter this container.
        return mObjects;
    }

    /**
     * 1つ前のObjectを返す
     * @return objects未満の場合 null
     */
    public NotificationObject getPrev() {
        // This is the second-newest entry; it stays null while fewer than two objects are held.
        if (mObjects.size() < 2) {
            return null;
        }

        return mObjects.get(1);
    }

    /**
     * 最後に格納されたObjectを返す
     * @return 最後に格納された要素 element stored in the last
     */
    public NotificationObject getLast() {
        // The head of the list is the newest object; this is null when the container is empty.
        return mObjects.peekFirst();
    }

    /**
     * 指定したものを取得
     * @param id 引数に渡されたもの Those passed to the argument
     * @return ヒットした場合 値が返る　Value is returned when a hit
     */
    public NotificationObject get(String id) {
        Preconditions.checkNotNull(id);

        // The search runs from the newest entry, so with duplicate ids the newest one wins.
        for (NotificationObject obj : mObjects) {
            if (id.equals(obj.getId())) {
                return obj;
            }
        }
        return null;
    }

    /**
     * 指定した項目を削除
     * @param id 削除対象のId Id of the delete
     */
    public void remove(String id) {
        Preconditions.checkNotNull(id);

        for (Iterator<NotificationObject> itr = mObjects.iterator(); itr.hasNext(); ) {
            if (id.equals(itr.next().getId())) {
                itr.remove();
                // Only the first (newest) match is removed; older entries with the same id stay.
                break;
            }
        }
    }
}
