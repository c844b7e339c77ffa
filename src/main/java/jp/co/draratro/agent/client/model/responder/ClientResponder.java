/*
 * Relays the callbacks that ClientManager delivers through ClientManagerNotifyListener to the
 * listeners registered on this object. Attach, initialize-completed and error callbacks each go to
 * their own list. The six service-information callbacks all go to the single ServiceInfoListener
 * list, so one ServiceInfoListener receives every kind of them. Dispatch runs synchronously on the
 * caller's thread, in registration order, after a debug log of the callback. Listeners can only be
 * added through this class and nothing is replayed, so a listener added after an event has fired
 * does not see that event.
 */
package jp.co.draratro.agent.client.model.responder;

import com.draratro.csx.sagent.client.client_manager.ClientManager;
import com.draratro.csx.sagent.client.client_manager.ClientManagerNotifyListener;
import com.draratro.csx.sagent.util.common.ClientAppConfig;
import com.draratro.csx.sagent.util.common.CurrentTime;
import com.draratro.csx.sagent.util.common.LanguageSupport;
import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClientManagerNotifyListenerを実装するクラス。
 * 各プロバイダはこのクラスにあるインターフェースを実装し、レスポンスを受け取る。
 */
public class ClientResponder implements ClientManagerNotifyListener {

    /**
     * Logs the name of each incoming callback at debug level; onError also logs the error code.
     */
    private final Logger mLogger = LoggerFactory.getLogger(ClientResponder.class);

    /**
     * Four independent lists, one per listener kind. A listener added twice sits twice in its list
     * and is called twice per event. Adding to a list from inside a callback that is iterating it
     * makes the for-each loop throw ConcurrentModificationException, so registration has to happen
     * outside dispatch.
     */
    private List<AttachListener> mAttachListener = new ArrayList<>();
    private List<InitializeCompletedListener> mInitListener = new ArrayList<>();
    private List<ErrorListener> mErrorListeners = new ArrayList<>();
    private List<ServiceInfoListener> mServiceInfoListeners = new ArrayList<>();

    /**
     * サービス利用準備のリスナを設定する。
     * @param listener リスナ
     */
    public void setOnAttachListener(AttachListener listener) {
        // Despite the set prefix this appends: earlier attach listeners stay registered and all of
        // them are called.
        mAttachListener.add(listener);
    }

    /**
     * サービス利用準備のリスナを設定する。
     * @param listener リスナ
     */
    public void setOnInitializeCompletedListener(InitializeCompletedListener listener) {
        // Also appends rather than replaces, so every registered initialize listener is notified.
        mInitListener.add(listener);
    }

    /**
     * エラーのリスナを設定する。
     * @param listener リスナ
     */
    public void addErrorListener(ErrorListener listener) {
        mErrorListeners.add(listener);
    }

    /**
     * サービスに関する情報のリスナを設定する。
     * @param listener リスナ
     */
    public void addServiceInfoListener(ServiceInfoListener listener) {
        mServiceInfoListeners.add(listener);
    }

    /**
     * Only the fact of attachment is forwarded; the ClientManager argument is neither logged nor
     * passed on, since AttachListener takes no arguments.
     */
    @Override
    public void onAttached(ClientManager clientManager) {
        mLogger.debug("onAttached");
        // If a listener throws, the exception leaves this loop and listeners later in the list
        // miss this event; the same holds for every dispatch loop in this class.
        for (AttachListener listener : mAttachListener) {
            listener.onAttached();
        }
    }

    @Override
    public void onError(SAgentErrorCode saErrorCode) {
        mLogger.debug("onError {}", saErrorCode);
        // The same error code instance is handed to every ErrorListener in turn.
        for (ErrorListener listener : mErrorListeners) {
            listener.onError(saErrorCode);
        }
    }

    @Override
    public void onInitializeCompleted() {
        mLogger.debug("onInitializeCompleted");
        // Listeners are told only that initialization finished; no data accompanies the event.
        for (InitializeCompletedListener listener : mInitListener) {
            listener.onInitializeCompleted();
        }

    }

    /**
     * Each service-info callback from here on forwards its one payload to every
     * ServiceInfoListener, so a listener must implement all six methods even if it needs only one.
     */
    @Override
    public void onClientUpdateInfo(SAgentClientUpdate saClientUpdate) {
        mLogger.debug("onClientUpdateInfo");
        for (ServiceInfoListener listener : mServiceInfoListeners) {
            listener.onClientUpdateInfo(saClientUpdate);
        }
    }

    @Override
    public void onLanguageSupport(LanguageSupport saSupportedLanguage) {
        mLogger.debug("onLanguageSupport");
        for (ServiceInfoListener listener : mServiceInfoListeners) {
            listener.onLanguageSupport(saSupportedLanguage);
        }
    }

    @Override
    public void onServiceNotice(ServiceNotice saNotice) {
        mLogger.debug("onServiceNotice");
        for (ServiceInfoListener listener : mServiceInfoListeners) {
            listener.onServiceNotice(saNotice);
        }
    }

    @Override
    public void onClientAppConfig(ClientAppConfig clientAppConfig) {
        mLogger.debug("onClientAppConfig");
        for (ServiceInfoListener listener : mServiceInfoListeners) {
            listener.onClientAppConfig(clientAppConfig);
        }
    }

    @Override
    public void onServiceStatus(ServiceStatus saServiceStatus) {
        mLogger.debug("onServiceStatus");
        for (ServiceInfoListener listener : mServiceInfoListeners) {
            listener.onServiceStatus(saServiceStatus);
        }
    }

    @Override
    public void onCurrentTime(CurrentTime saCurrentTime) {
        mLogger.debug("onCurrentTime");
        for (ServiceInfoListener listener : mServiceInfoListeners) {
            listener.onCurrentTime(saCurrentTime);
        }
    }

    /**
     * クライアント生成完了後のイベントをリスンするリスナ。
     * イベントは {@link ClientResponder#onAttached(ClientManager)} メソッドによって通知される。
     */
    public interface AttachListener {
        /**
         * クライアント生成完了後のイベント。
         */
        void onAttached();
    }

    /**
     * SAgent利用準備完了後のイベントをリスンするリスナー。
     * イベントは {@link ClientResponder#onInitializeCompleted()} メソッドによって通知される。
     */
    public interface InitializeCompletedListener {
        /**
         * SAgent利用準備完了後のイベント。
         */
        void onInitializeCompleted();
    }

    /**
     * エラーのリスナー。
     * イベントは {@link ClientResponder#onError(SAgentErrorCode)} メソッドによって通知される。
     */
    public interface ErrorListener {
        /**
         * エラーコードを受け取るイベント。
         * @param code 受け取ったエラーコード。
         */
        void onError(SAgentErrorCode code);
    }

    /**
     * サービスに関する情報のリスナー。
     * イベントは以下のメソッドによって通知される。
     * <ul>
     *     <li>{@link ClientResponder#onClientUpdateInfo(SAgentClientUpdate)}</li>
     *     <li>{@link ClientResponder#onLanguageSupport(LanguageSupport)}</li>
     *     <li>{@link ClientResponder#onServiceNotice(ServiceNotice)}</li>
     *     <li>{@link ClientResponder#onClientAppConfig(ClientAppConfig)}</li>
     *     <li>{@link ClientResponder#onServiceStatus(ServiceStatus)}</li>
     *     <li>{@link ClientResponder#onCurrentTime(CurrentTime)}</li>
     * </ul>
     *
     */
    public interface ServiceInfoListener {
        /**
         * 対応バージョンに関する情報を通知するイベント
         *
         * @param saClientUpdate 対応バージョンの情報
         */
        void onClientUpdateInfo(SAgentClientUpdate saClientUpdate);

        /**
         * 対応言語に関する情報を通知するイベント
         *
         * @param saSupportedLanguage 対応言語の情報
         */
        void onLanguageSupport(LanguageSupport saSupportedLanguage);

        /**
         * サービスNoticeに関する情報を通知するイベント。
         *
         * @param serviceNotice サービスNoticeの情報
         */
        void onServiceNotice(ServiceNotice serviceNotice);

        /**
         * SAgentClient のアプリ設定通知
         *
         * @param clientAppConfig アプリ設定の情報
         */
        void onClientAppConfig(ClientAppConfig clientAppConfig);

        /**
         * サービスステータスに関する情報通知イベント。
         *
         * @param saServiceStatus サービスステータスの情報
         */
        void onServiceStatus(ServiceStatus saServiceStatus);


        /**
         * サービスから{@link CurrentTime}を受け取ったイベント。
         * @param saCurrentTime サービスからの受信したCurrentTime
         */
        void onCurrentTime(CurrentTime saCurrentTime);
    }
}
