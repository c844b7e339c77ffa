package jp.co.draratro.agent.client.model.message;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.utils.EnvironmentUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 送信したメッセージの保持しているクラス
 * Class holding the sent message
 */
public class SAgentMessageManager {

    private final Logger mLogger = LoggerFactory.getLogger(SAgentMessageManager.class);
    private Context mContext;
    private long mLastReplyMessageTime;
    private String mLastReplyMessageToName;
    private PendingIntent.OnFinished mSendFinishedHandler = new PendingIntent.OnFinished() {
        @Override
        public void onSendFinished(PendingIntent pendingIntent, Intent intent, int before, String result, Bundle after) {
            mLogger.debug("finished to send pending intent");
        }
    };

    /**
     * コンストラクタ
     * Constructor
     *
     * @param context Context
     */
    public SAgentMessageManager(Context context) {
        Preconditions.checkNotNull(context);
        this.mContext = context;
    }

    /**
     * 最後にメッセージを返信した時間を返す
     * Return the last time to return the message
     *
     * @return メッセージを送信した時間 Time message was transmitted
     */
    public long getLastReplyMessageTime() {
        return mLastReplyMessageTime;
    }

    /**
     * 最後にメッセージを返信したユーザ名を返す
     * Return the name of the user last reply the message
     *
     * @return メッセージを送信したユーザ名 User name that sent the message
     */
    public String getLastReplyMessageToName() {
        return mLastReplyMessageToName;
    }

    /**
     * メッセージを送る
     * To send a message
     *
     * @param target 送信対象のNotification　Notification the target to send
     * @param contact 送信したユーザの名前 　Name of the user that sent the
     * @param msg    送信するメッセージ Message to send
     * @return 送信成功/失敗 Send success / failure
     */
    public boolean sendMessage(Notification target, String contact, String msg) {
        // Wearable actions are tried first, then notification actions on Lollipop and later. The
        // first free-form remote input whose PendingIntent sends makes this return true. contact
        // is not checked and may be null.
        Preconditions.checkNotNull(target);
        Preconditions.checkNotNull(msg);

        mLogger.debug("sendMessage title:{} body:{}", contact, msg);

        // 送信時間を保持しておく
        // Keep the transmission time
        mLastReplyMessageTime = System.currentTimeMillis();
        // Time and name are recorded before any send attempt, so they change even when this method
        // returns false.
        mLastReplyMessageToName = contact;

        // Wearable Action -> Notification Action の順で実行する。
        // Runs in order Wearable Action -> Notification Action.
        NotificationCompat.WearableExtender wearExtender = new NotificationCompat.WearableExtender(target);
        // Only the first input that accepts free-form text is used. A CanceledException falls
        // through to the next input or action instead of ending the search.
        for (NotificationCompat.Action action : wearExtender.getActions()) {
            mLogger.debug("Wearable Action: " + action.title);
            android.support.v4.app.RemoteInput[] remoteInputs = action.getRemoteInputs();
            if (remoteInputs == null) {
                continue;
            }
            for (android.support.v4.app.RemoteInput remoteInput : remoteInputs) {
                if (!remoteInput.getAllowFreeFormInput()) {
                    continue;
                }

                // Actionと渡されたmsgを設定
                // Set the msg and passed Action
                Bundle data = new Bundle();
                // Only this input's result key gets the message; the other inputs of the same
                // action are passed to addResultsToIntent without a value.
                data.putCharSequence(remoteInput.getResultKey(), msg);
                Intent wearIntent = new Intent();
                android.support.v4.app.RemoteInput.addResultsToIntent(remoteInputs, wearIntent, data);
                try {
                    mLogger.debug("send (Wearable Action)");
                    // The fresh intent carrying the results is filled into the action's
                    // PendingIntent when it is sent; request code 1 is used for every send.
                    action.actionIntent.send(mContext, 1, wearIntent, mSendFinishedHandler, null);
                    return true;
                } catch (PendingIntent.CanceledException ce) {
                    mLogger.debug("CanceledException (Wearable Action)");
                }
            }
        }

        // Lollipop以上で実行可能
        if (EnvironmentUtil.isAfterLollipop() && target.actions != null) {
            // This is reached only when no wearable action took the message. The Lollipop check
            // keeps older platforms away from the framework RemoteInput calls.
            for (Notification.Action notifAction : target.actions) {
                mLogger.debug("Notification Action: " + notifAction.title);
                android.app.RemoteInput[] remoteInputs = notifAction.getRemoteInputs();
                if (remoteInputs == null) {
                    continue;
                }
                for (android.app.RemoteInput remoteInput : remoteInputs) {
                    if (!remoteInput.getAllowFreeFormInput()) {
                        continue;
                    }

                    // Actionと渡されたmsgを設定
                    // Set the msg and passed Action
                    Bundle data = new Bundle();
                    data.putCharSequence(remoteInput.getResultKey(), msg);
                    Intent notifIntent = new Intent();
                    android.app.RemoteInput.addResultsToIntent(remoteInputs, notifIntent, data);
                    try {
                        mLogger.debug("send (Notification Action)");
                        notifAction.actionIntent.send(mContext, 1, notifIntent, mSendFinishedHandler, null);
                        return true;
                    } catch (PendingIntent.CanceledException ce) {
                        mLogger.debug("CanceledException (Notification Action)");
                    }
                }
            }
        }

        // どちらの実行もPendingIntentが取得出来なかった場合、送信エラーになる
        // When both of performing acquired does not PendingIntent, it becomes transmission error
        return false;
    }
}
