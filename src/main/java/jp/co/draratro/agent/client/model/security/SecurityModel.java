/*
 * Holds in memory whether notification access is granted, written through setNotificationAccess,
 * which also logs the value, and read through isNotificationAccess; the flag starts false until
 * set.
 */
package jp.co.draratro.agent.client.model.security;

import android.content.Context;

import jp.co.draratro.agent.client.model.BaseModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * セキュリティに対する情報を保持するクラス。
 */
public class SecurityModel extends BaseModel {

    private final Logger mLogger = LoggerFactory.getLogger(SecurityModel.class);

    /**
     * Package-private, so code in the same package can change it without going through the
     * setter's debug log.
     */
    boolean mNotificationAccess;

    /**
     * コンストラクタ。
     * @param context コンテキスト
     */
    public SecurityModel(Context context) {
        super(context);
    }

    /**
     * 通知へのアクセス権限を設定する。
     * @param notificationAccess 値がtrueの場合、アクセス権限あり。false、アクセス権限なし。
     */
    public void setNotificationAccess(boolean notificationAccess) {
        mLogger.debug("setNotificationAccess {}", notificationAccess);
        mNotificationAccess = notificationAccess;
    }

    /**
     * 通知へのアクセス権限を確認する。
     * @return 値がtrueの場合、アクセス権限あり。false、アクセス権限なし。
     */
    public boolean isNotificationAccess() {
        return mNotificationAccess;
    }

}
