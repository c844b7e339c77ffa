package jp.co.draratro.agent.client.utils;

/**
 * Notification機能メソッド
 */
public interface NotificationRemovable {

    /**
     * 設定されているclientUpdate を削除する。
     */
    void removeClientUpdate();

    /**
     * 設定されているserviceStatus を削除する。
     */
    void removeServiceStatus();

    /**
     * 設定されているttsUpdate を削除する。
     */
    void removeTtsUpdate();

}
