/*
 * Runs the presentation step for read-aloud notifications. It looks up the notification behind a
 * NotificationPresentation by its event id. If the package is the NewsSuite one, it queues a sound
 * effect and acquires Bluetooth audio output first; failing to acquire ends the presentation with
 * a disconnect error. Otherwise the work list handed to the inherited doPresenterWorkItems stays
 * empty.
 */
package jp.co.draratro.agent.client.model.recipe.notification;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.audio.bt.BtAudioUsage;
import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationContext;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterSoundWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterWorkItem;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;
import jp.co.draratro.agent.recipe.notification.presentation.p2.NotificationPresentation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通知のプレゼンテーション機能を処理するクラス
 */
public class NotificationPresenterItem extends BasePresenterItem {

    private final Logger mLogger = LoggerFactory.getLogger(NotificationPresenterItem.class);

    /**
     * Bluetoothマネージャ
     */
    private final BtManager mBtManager;

    /**
     * 通知モデル
     */
    private final NotificationModel mNotificationModel;

    public NotificationPresenterItem(PresenterParam presenterParam) {
        super(presenterParam);
        mBtManager = presenterParam.getBtManager();
        // The model registered for NOTIFICATION is cast directly, so it must be a
        // NotificationModel or construction throws ClassCastException.
        mNotificationModel = (NotificationModel) presenterParam.getModel(ModelType.NOTIFICATION);
    }

    @Override
    public void runPresentation(Presentation presentation, PresentationContext pc, PresenterItemListener listener) throws InterruptedException {
        // Stays empty for non-NewsSuite presentations, so doPresenterWorkItems then receives no
        // work items.
        List<PresenterWorkItem> presenterWorkItems = new ArrayList<PresenterWorkItem>();

        // Presentationの種類が「NewsSuite」の場合効果音を鳴らす
        if (isNewsSuiteNotification(presentation)) {
            // 効果音出力
            presenterWorkItems.add(new PresenterSoundWorkItem(R.raw.sagent_summaryinfo));
            // Bluetoothの接続確認
            if (!mBtManager.acquireAudio(BtAudioUsage.OUT_DEFAULT)) {
                // The error is reported through the listener, and the return skips
                // doPresenterWorkItems, so the sound item already queued is never played.
                listener.onCompletedPresentation(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
                return;
            }
        }

        // WorkItemのプレゼンテーションを実行
        doPresenterWorkItems(pc, presenterWorkItems, listener);
    }

    /**
     * 引数のPresentationの種類が「NewsSuite」かどうかを判定する
     *
     * @param presentation Presetation
     * @return Presentationの種類は「NewsSuite」の場合trueを返す。それ以外の場合false
     */
    private boolean isNewsSuiteNotification(Presentation presentation) {
        // Null means "not NewsSuite"; it stays null for other Presentation types and for event ids
        // with no stored notification.
        NotificationMessageAnalyzer.MsgType newsSuitePackType = null;
        if (presentation instanceof NotificationPresentation) {
            NotificationPresentation notificationPresentation = (NotificationPresentation) presentation;
            // イベントIDからNotificationObject取得
            String eventId = notificationPresentation.getEventId();
            // The event id serves as the lookup key in the NOTIFICATION list, and the cast assumes
            // the stored object is a status-bar notification.
            StatusBarNotificationObject notification = (StatusBarNotificationObject) mNotificationModel.getNotificationObject(NotificationType
                    .NOTIFICATION, eventId);
            // NotificationObjectからPackType取得
            if (notification != null) {
                // Reuses the analyzer's package-name lookup, so NewsSuite detection here matches
                // the classification used when the notification was accepted.
                newsSuitePackType = new NotificationMessageAnalyzer().getMsgType(notification.getPackageName());
            }
        }

        // packTypeがNEWS_SUITEかどうか
        return newsSuitePackType == NotificationMessageAnalyzer.MsgType.NEWS_SUITE;
    }
}
