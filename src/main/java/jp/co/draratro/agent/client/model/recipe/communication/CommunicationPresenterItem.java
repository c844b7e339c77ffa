/*
 * Carries out a communication presentation: it speaks the presentation, then places a phone call,
 * sends an SMS or replies to a notified message, depending on the function state. runPresentation
 * needs output audio from BtManager first, then copies the current function and state from the
 * presentation set into fields. It builds TTS work items, adds a custom work item for the call or
 * send, and hands the list to doPresenterWorkItems. The custom items run after the speech and read
 * the stored presentation and function fields when they execute.
 */
package jp.co.draratro.agent.client.model.recipe.communication;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.common.api.contact.PhoneNumberItem;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationFunction;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationFunctionState;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationPresentation;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationUiDoc;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.audio.bt.BtAudioUsage;
import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationContext;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationSet;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterCustomWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterWorkItem;
import jp.co.draratro.agent.client.model.message.SAgentMessageManager;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenterの処理項目のうち、メッセージ・通話に関する処理を行う。
 */
public final class CommunicationPresenterItem extends BasePresenterItem {

    private final Logger mLogger = LoggerFactory.getLogger(CommunicationPresenterItem.class);

    private Context mContext;

    private BtManager mBtManager;

    private SAgentMessageManager mMessageManager;

    private NotificationModel mNotificationModel;

    /**
     * These fields persist across calls; analyzePresentation overwrites them only when the new set
     * carries a communication type, so any other value leaves the previous one in place.
     */
    private CommunicationFunction mCurrentFunction;

    private CommunicationFunctionState mCurrentFunctionState;

    private CommunicationPresentation mCurrentPresentation;

    /**
     * PresenterItem生成.
     *
     * @param param Presenterの起動パラメータ
     */
    public CommunicationPresenterItem(PresenterParam param) {
        super(param);
        mContext = param.getContext();
        mMessageManager = param.getMessageManager();
        mNotificationModel = (NotificationModel) param.getModel(ModelType.NOTIFICATION);
        mBtManager = param.getBtManager();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void runPresentation(Presentation presentation, PresentationContext presentationContext,
            PresenterItemListener presenterItemListener) throws InterruptedException {

        List<PresenterWorkItem> workItems;
        List<Presentation> presentations;

        // オーディオを取得できない場合は読み上げない
        if (!mBtManager.acquireAudio(BtAudioUsage.OUT_DEFAULT)) {
            // 完了通知投げる
            presenterItemListener.onCompletedPresentation(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
            // Without output audio the presentation is completed at once with this error, and no
            // speech, call or send runs.
            return;
        }

        // Presentation処理解析
        analyzePresentation(presentationContext);

        // Null when the presentation is not a CommunicationPresentation.
        mCurrentPresentation = getCommunicationPresentation(presentation);

        // PresentationLayout処理
        presentations = Collections.<Presentation>singletonList(presentation);
        // The TTS items are built from a one-element list that holds only this presentation.
        List<PresenterWorkItem> ttsItems = createPresenterTtsWorkItem(presentations);

        workItems = new ArrayList<>();

        // If no function state has ever been set, the list stays empty and doPresenterWorkItems
        // gets nothing to run; otherwise speech always comes first and the call or send item
        // follows it.
        if (mCurrentFunctionState != null) {
            switch (mCurrentFunctionState) {
                case CALLING: {
                    workItems.addAll(ttsItems);

                    workItems.add(new PresenterCustomWorkItem(new PresenterCustomWorkItem.PresenterRunnable() {
                        @Override
                        public void run() {
                            phoneCall(mContext, mCurrentPresentation);
                        }
                    }));
                    break;
                }
                case SENDING_SMS: {
                    workItems.addAll(ttsItems);

                    workItems.add(new PresenterCustomWorkItem(new PresenterCustomWorkItem.PresenterRunnable() {
                        @Override
                        public void run() {
                            // MESSAGE_CHECK_EVENT and MESSAGE_REPLY reply through the original
                            // notification; any other function sends a plain SMS to a contact
                            // number from the UI doc.
                            if (mCurrentFunction == CommunicationFunction.MESSAGE_CHECK_EVENT
                                    || mCurrentFunction == CommunicationFunction.MESSAGE_REPLY) {
                                replyMessage(mCurrentPresentation);
                            } else {
                                sendSMS(mCurrentPresentation);
                            }
                        }
                    }));
                    break;
                }
                default: {
                    workItems.addAll(ttsItems);
                    break;
                }
            }
        }

        doPresenterWorkItems(presentationContext, workItems, presenterItemListener);
    }

    private void analyzePresentation(PresentationContext presentationContext) {
        PresentationSet presentationSet = presentationContext.getPresentationSet();

        // ユーザの要求を取得
        RecipeFunctionInfo recipeFunctionInfo = presentationSet.getRecipeFunction();
        RecipeFunctionStateInfo recipeFunctionStateInfo = presentationSet.getRecipeFunctionStateInfo();
        RecipeFunction recipeFunction = recipeFunctionInfo.getRecipeFunction();
        RecipeFunctionState recipeFunctionState = recipeFunctionStateInfo.getRecipeFunctionState();
        if (recipeFunction != null && recipeFunction instanceof CommunicationFunction) {
            mCurrentFunction = (CommunicationFunction) recipeFunction;
        }
        if (recipeFunctionState != null && recipeFunctionState instanceof CommunicationFunctionState) {
            mCurrentFunctionState = (CommunicationFunctionState) recipeFunctionState;
        }
        mLogger.debug("function {}, state {}", mCurrentFunction, mCurrentFunctionState);
    }

    /**
     * 通話をする。
     *
     * @param context      画面のコンテキスト
     * @param presentation 通話のUi情報
     */
    private void phoneCall(Context context, CommunicationPresentation presentation) {
        // Audio is released before the checks below, so it is given up even when no call is
        // placed.
        mBtManager.releaseAudio(false);

        CommunicationUiDoc uiDoc = presentation.getCommunicationUiDoc();
        if (uiDoc == null) {
            return;
        }
        String phoneNumber = getPhoneNumber(uiDoc);
        if (StringUtil.isEmpty(phoneNumber)) {
            return;
        }

        mLogger.debug("phoneCall");
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        // Starting an activity from a context that is not an Activity requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * SMSを送信する。
     *
     * @param presentation SMSのUi情報
     */
    private void sendSMS(CommunicationPresentation presentation) {
        CommunicationUiDoc uiDoc = presentation.getCommunicationUiDoc();
        if (uiDoc == null) {
            return;
        }
        String phoneNumber = getPhoneNumber(uiDoc);
        if (StringUtil.isEmpty(phoneNumber)) {
            return;
        }
        SmsManager smsManager = SmsManager.getDefault();
        if (smsManager != null) {
            mLogger.debug("sendSMS");
            // A null service-center address uses the default one, and null sent and delivery
            // intents mean no success or failure is reported back.
            smsManager.sendTextMessage(phoneNumber, null, uiDoc.getMessageBody(), null, null);
        }
    }

    /**
     * メッセージ返信をする。
     *
     * @param presentation メッセージ返信のUi情報
     */
    private void replyMessage(CommunicationPresentation presentation) {
        CommunicationUiDoc uiDoc = presentation.getCommunicationUiDoc();
        if (uiDoc == null) {
            return;
        }
        // 送信に必要な情報を取得
        String id = uiDoc.getNotificationId();
        // The notification id from the UI doc selects the stored status-bar notification; the
        // reply goes through the message manager using that notification and its title, and a
        // missing notification or a false result is only logged.
        NotificationType type = NotificationType.NOTIFICATION;
        StatusBarNotificationObject sbnObject = (StatusBarNotificationObject) mNotificationModel.getNotificationObject(type, id);
        if (sbnObject != null) {
            if (mMessageManager.sendMessage(sbnObject.getNotification(), sbnObject.getTitle(), uiDoc.getMessageBody())) {
                mLogger.debug("replyMessage Complete id:{}", id);
            } else {
                mLogger.debug("replyMessage Failed id:{}", id);
            }
        } else {
            mLogger.debug("replyMessage Failed id:{}", id);
        }
    }

    private CommunicationPresentation getCommunicationPresentation(Presentation presentation) {
        return presentation instanceof CommunicationPresentation
                ? (CommunicationPresentation) presentation
                : null;
    }

    private String getPhoneNumber(CommunicationUiDoc uiDoc) {
        String phoneNumber = null;
        // The break leaves only the inner loop, so the scan goes on over later contacts, and the
        // result is the first non-empty number of the last contact that has one. Example: contacts
        // A with "111" and B with "222" give "222". The result is null when no number is found.
        for (ContactItem contactItem : uiDoc.getContactItems()) {
            for (PhoneNumberItem phone : contactItem.getPhoneNumbers()) {
                if (StringUtil.isNotEmpty(phone.getNumber())) {
                    phoneNumber = phone.getNumber();
                    break;
                }
            }
        }
        return phoneNumber;
    }
}
