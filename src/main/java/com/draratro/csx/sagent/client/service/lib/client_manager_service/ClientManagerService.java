/*
 * Implements the binder side of the client manager interface. Each named session gets its own
 * HandlerThread, preferences, logging service and exception helper, all kept in a concurrent map
 * keyed by session name. Binder calls check their arguments, return an error code at once and post
 * the real work to the session thread; results reach the client later through the session's
 * callback. The expected order is attach, initialize, then info requests, with terminate and
 * detach undoing them, and the four info requests do nothing when they find the session not
 * initialized. Preference getters and setters open a per-call factory rather than using the
 * session's own.
 */
package com.draratro.csx.sagent.client.service.lib.client_manager_service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.draratro.csx.sagent.client.aidl.BooleanParcelable;
import com.draratro.csx.sagent.client.aidl.ComponentConfigParcelable;
import com.draratro.csx.sagent.client.aidl.IClientManagerService;
import com.draratro.csx.sagent.client.aidl.IClientManagerServiceCallback;
import com.draratro.csx.sagent.client.aidl.IntParcelable;
import com.draratro.csx.sagent.client.aidl.JsonParcelable;
import com.draratro.csx.sagent.client.aidl.SAgentErrorCodeParcelable;
import com.draratro.csx.sagent.client.aidl.ServiceInitParmParcelable;
import com.draratro.csx.sagent.client.aidl.StringParcelable;
import com.draratro.csx.sagent.client.api.dialog_type.DialogTypeDebugSetting;
import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.client.service.lib.exception.ClientServiceExceptionUtil;
import com.draratro.csx.sagent.client.service.lib.log.ClientLoggingHelper;
import com.draratro.csx.sagent.client.service.lib.net.NetworkWarmingUp;
import com.draratro.csx.sagent.client.service.lib.net.ServerAccessInfo;
import com.draratro.csx.sagent.client.service.lib.presentation_listener.PresentationListParcelableWithDialogInfo;
import com.draratro.csx.sagent.client.service.lib.presentation_listener.PresentationListener;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ClientRecipeExecContext;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ContextExecState;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.LocalClientLoggingService;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.RecipeManagerInvoker;
import com.draratro.csx.sagent.common.util.SystemContextAndroid;
import com.draratro.csx.sagent.logging.exception.ExceptionLog;
import com.draratro.csx.sagent.logging.log.SAgentClientErrorReport;
import com.draratro.csx.sagent.logging.log.SAgentClientLog;
import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.draratro.csx.sagent.recipe.common.contact.CachedContactItem;
import com.draratro.csx.sagent.recipe.core.reverse_invoker.ReverseInvokerListener;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfo;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfoRequest;
import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.common.ClientAppConfig;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;
import com.draratro.csx.sagent.util.common.ConfirmType;
import com.draratro.csx.sagent.util.common.CurrentTime;
import com.draratro.csx.sagent.util.common.DialogType;
import com.draratro.csx.sagent.util.common.LanguageSupport;
import com.draratro.csx.sagent.util.common.ReadType;
import com.draratro.csx.sagent.util.common.RecognizerSelectSetting;
import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentClientUpdateInfo;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.common.TransitTimeClientKey;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.log.LogWriter;
import com.draratro.csx.sagent.util.net.NetworkHelper;
import com.draratro.csx.sagent.util.preference.Preference;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SAgentとのシナリオを実現するインターフェースのクラス
 */
public class ClientManagerService extends IClientManagerService.Stub {

    /**
     * Shared by all sessions and by the static helpers below.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(ClientManagerService.class.getSimpleName());

    /**
     * Sessions by name. It is concurrent because binder calls from several threads read it while
     * attach and detach add and remove entries. A name maps to at most one context, since attach
     * first detaches any existing one.
     */
    protected final Map<String, SessionContext> mScMap = new ConcurrentHashMap<>();

    private final Context mContext;

    /**
     * One network helper for every session, passed to each logging service, each recipe invoker
     * and the warm-up step.
     */
    private final NetworkHelper mNetworkHelper;

    /**
     * Loaded once in the constructor and shared by every session. applyPreferencesSetting writes
     * debug host settings into it, so the session that applied its preferences last sets them for
     * all sessions.
     */
    private final SAgentConfig mSAgentConfig;

    /**
     * Receives results from the session's RecipeManagerInvoker. It forwards them to the client
     * callback only while the session is initialized, so results that arrive after terminate or
     * during a failed init are dropped.
     */
    protected final class PresentationListenerImpl implements PresentationListener {

        private final SessionContext mSc;

        public PresentationListenerImpl(SessionContext sc) {
            mSc = sc;
        }

        @Override
        public void onResult(PresentationListParcelableWithDialogInfo presentationListWithDialogInfoParcelable) {
            // The list-result path is not supported here, because the helper throws a
            // RuntimeException unconditionally.
            throwExceptionLegacyClientManagerServiceUsed();
        }

        @Override
        public void onResult(SAgentException ex, ServiceStatus status) {
            // The status goes out before the error, so the client sees the service condition
            // first. The true argument marks the error as raised during speech recognition, a flag
            // that error() only logs.
            if (mSc.mSessionStateManager.isInitialized()) {
                onServiceStatus(mSc, status);
                error(mSc, ex, true);
            }
        }

        @Override
        public void onRecipeServiceInfo(RecipeServiceInfoRequest req, RecipeServiceInfo info, SAgentException ex, ServiceStatus status) {
            // A null ex, or one carrying NO_ERROR, counts as success downstream; any other code
            // makes the client receive fallback payloads instead.
            if (mSc.mSessionStateManager.isInitialized()) {
                onServiceStatus(mSc, status);
                onRecipeServiceInfoInternal(mSc, req, info, ex);
            }
        }
    }

    /**
     * Per-session state. The attaching binder thread sets most fields before the context enters
     * mScMap; later writes come from the session thread or its init worker.
     */
    protected final class SessionContext {

        /**
         * release() sets this to null, after which error() skips notifying the client.
         */
        private IClientManagerServiceCallback mCallback;

        private HandlerThread mSessionThread;

        /**
         * Serialises all work for the session: posted runnables run in order, except the reset
         * that terminate puts at the front of the queue.
         */
        public Handler mHandlerForSessionThread;

        /**
         * The init runnable sets this so that terminate() on a binder thread can cancel it. It is
         * volatile for that cross-thread read and is reset to null under the context's lock.
         */
        private volatile Future<Void> mSessionFuture;

        private RecipeManagerInvoker mRecipeManagerInvoker;

        private ClientServiceExceptionUtil mExUtil;

        private final String mSessionName;

        private LocalClientLoggingService mLoggingService;

        private ClientAppInfo mClientAppInfo;

        private boolean mIsDeveloper;

        /**
         * Moves through ATTACHING, ATTACHED, INITIALIZING, INITIALIZED, TERMINATING, DETACHING and
         * DETACHED. Every request runnable checks isInitialized() before acting.
         */
        private final SessionStateManager mSessionStateManager = new SessionStateManager();

        private PreferenceFactory mPreferenceFactory;

        private DebugPreference mDebugPreference;

        private ClientManagerServicePreference mClientManagerServicePreference;

        /**
         * Stays the default until applyPreferencesSetting reads the debug setting, and is sent in
         * every ClientServiceInfo built afterwards.
         */
        private DialogType mDialogType = DialogType.FULL_DISP;

        /**
         * The recipe invoker receives this in initialize.
         */
        private ReverseInvokerListener mReverseInvokerListener = new ReverseInvokerListenerImpl();

        private SessionContext(String session, IClientManagerServiceCallback callback) {
            mSessionName = session;
            mCallback = callback;
        }

        /**
         * detach calls this after the session thread has ended and the context has left the map.
         * It drops the callback binder and the invoker references.
         */
        private void release() {
            mCallback = null;
            mReverseInvokerListener = null;
            mRecipeManagerInvoker = null;
        }

        private Context getContext() {
            return mContext;
        }

        /**
         * Reverse invocation from recipes is not supported: onReverseInvoke throws before its
         * return statement is reached.
         */
        protected final class ReverseInvokerListenerImpl implements ReverseInvokerListener {

            @Override
            public Object onReverseInvoke(ComponentConfigItem item, Object input, Locale agentLocale) throws InterruptedException {
                throwExceptionLegacyClientManagerServiceUsed();
                return null;
            }
        }
    }

    /**
     * Builds only service-wide helpers; sessions are created by attach. The contact cache build
     * starts on a separate thread, so the constructor does not wait for it.
     */
    public ClientManagerService(final Context context, Handler mainHandler) {
        LOGGER.debug("<{}>ctor() enter", Thread.currentThread().getId());
        mContext = context;
        mNetworkHelper = new NetworkHelper(new SystemContextAndroid(mContext));
        mSAgentConfig = SAgentConfigLoader.loadProperties(context);
        LOGGER.debug("<{}>ctor() leave", Thread.currentThread().getId());

        // 初回起動時のコンタクト情報の事前読み込み
        startBuildInitialCacheContact(context);
    }

    @Override
    public SAgentErrorCodeParcelable attach(final String sessionName, IBinder remote, IClientManagerServiceCallback callback) throws RemoteException {
        LOGGER.debug("<{}>attach(session:{}) enter", Thread.currentThread().getId(), sessionName);
        LogWriter.writePerformanceLog(TransitTimeClientKey.C_SERVICE_ATTACH_START);

        // Callback接続・Thread生成・ExUtil生成
        detach(sessionName);
        final SessionContext sc = new SessionContext(sessionName, callback);
        sc.mSessionStateManager.updateState(SessionState.ATTACHING);
        sc.mSessionThread = new HandlerThread(sessionName);
        // Code on this thread that loads classes through the thread context class loader then
        // resolves them with the loader of this class.
        sc.mSessionThread.setContextClassLoader(ClientManagerService.class.getClassLoader());
        sc.mSessionThread.start();
        // getLooper() waits until the started thread has prepared its looper, so the handler is
        // bound to a live queue.
        sc.mHandlerForSessionThread = new Handler(sc.mSessionThread.getLooper());
        sc.mPreferenceFactory = PreferenceFactory.createFactory(mContext, sessionName);
        sc.mDebugPreference = (DebugPreference) sc.mPreferenceFactory.getPreference(DebugPreference.class);
        sc.mClientManagerServicePreference = (ClientManagerServicePreference) sc.mPreferenceFactory.getPreference(ClientManagerServicePreference.class);
        // Fills defaults into both preferences before any value is read from them below.
        PreferenceInitializer.initialize(mContext, sc.mClientManagerServicePreference, sc.mDebugPreference, mSAgentConfig);
        sc.mIsDeveloper = ClientManagerServiceUtil.checkDeveloper();
        int loggingLevel = sc.mDebugPreference.getIntValue("output_log_level_key");
        // The user id comes from the developer flag and the stored id. The same value goes to both
        // the exception helper and the logging service.
        String userId = ClientManagerServiceUtil.getUserId(sc.mIsDeveloper, sc.mClientManagerServicePreference.getStringValue("user_id_string_key"));
        sc.mExUtil = new ClientServiceExceptionUtil(mContext, userId, sc.mIsDeveloper);
        sc.mLoggingService = new LocalClientLoggingService(loggingLevel, userId, sc.mIsDeveloper, sessionName, sc.mExUtil, mNetworkHelper,
                new ServerAccessInfo(sc.mDebugPreference, mSAgentConfig));
        sc.mLoggingService.init();
        // Installed on the session thread only; the init worker created later in initialize is a
        // different thread.
        sc.mExUtil.setupUncaughtExceptionHandler(sc.mSessionThread);
        LogWriter.init(sc.mDebugPreference.getIntValue("output_log_level_key"));
        // The context is put into the map before the state becomes ATTACHED, making it reachable
        // by other calls. attach reports NO_ERROR on every path.
        mScMap.put(sessionName, sc);
        sc.mSessionStateManager.updateState(SessionState.ATTACHED);

        LogWriter.writePerformanceLog(TransitTimeClientKey.C_SERVICE_ATTACH_END);
        LOGGER.debug("<{}>attach() leave", Thread.currentThread().getId());
        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    @Override
    public SAgentErrorCodeParcelable detach(String session) throws RemoteException {
        LOGGER.debug("<{}>detach(session:{}) enter", Thread.currentThread().getId(), session);
        // An unknown name is a no-op that still returns NO_ERROR.
        final SessionContext sc = mScMap.get(session);

        if (null != sc) {
            // Runs first to cancel any running initialize and reset the state, so teardown never
            // overlaps an init in progress.
            terminate(session);
            final String sessionName = session;
            // Teardown runs on the session thread after whatever is already queued there, so the
            // logging service is destroyed on the thread that uses it.
            sc.mHandlerForSessionThread.post(new Runnable() {

                @Override
                public void run() {
                    LOGGER.debug("detach(session:{}) run enter TID:{}", sessionName, Thread.currentThread().getId());
                    sc.mSessionStateManager.updateState(SessionState.DETACHING);
                    // loggingService を破棄
                    if (sc.mLoggingService != null) {
                        sc.mLoggingService.destory();
                        sc.mLoggingService = null;
                    }
                    PreferenceFactory.destroyFactory();
                    // Ends the looper once this runnable returns, which lets the join below
                    // complete.
                    sc.mSessionThread.quit();
                    sc.mSessionStateManager.updateState(SessionState.DETACHED);
                    LOGGER.debug("detach(session:{}) run leave TID:{}", sessionName, Thread.currentThread().getId());
                }
            });
            // If the join is interrupted, the context is still removed from the map and released.
            try {
                // セッションスレッドの終了を待ってから解放する
                sc.mSessionThread.join();
            } catch (InterruptedException ex) {
                LOGGER.debug("detach(): mSessionThread.join() interrupted");
            }

            mScMap.remove(session);
            sc.release();
        }

        LOGGER.debug("<{}>detach() leave", Thread.currentThread().getId());
        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    @Override
    public SAgentErrorCodeParcelable isInitialized(String session, BooleanParcelable initialized) throws RemoteException {
        LOGGER.debug("<{}>isInitialized(session:{})", Thread.currentThread().getId(), session);
        SessionContext sc = mScMap.get(session);
        // The state is read on the binder thread while the session thread may be changing it, so
        // the answer holds only for the moment of the call.
        if (null == sc) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_SESSION_NAME_INVALID);
        }

        initialized.setBoolean(sc.mSessionStateManager.isInitialized());
        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    @Override
    public SAgentErrorCodeParcelable initialize(String session, final ServiceInitParmParcelable initParmParcelable) throws RemoteException {
        LogWriter.writePerformanceLog(TransitTimeClientKey.C_SERVICE_INIT_START);
        LOGGER.debug("<{}>initialize(session:{}) enter", Thread.currentThread().getId(), session);
        // Runs before the lookup to cancel a previous init and return the state to ATTACHED. For
        // an unknown name it does nothing, and the name is then rejected below.
        terminate(session);
        final SessionContext sc = mScMap.get(session);
        if (null == sc) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_SESSION_NAME_INVALID);
        }

        final String sessionName = session;
        // The call returns NO_ERROR at once. The outcome arrives later as onInitializeCompleted or
        // onError on the callback.
        sc.mHandlerForSessionThread.post(new Runnable() {

            @Override
            public void run() {
                LOGGER.debug("<{}>initialize(session:{}) run enter", Thread.currentThread().getId(), sessionName);
                final long startTime = System.currentTimeMillis();

                // 初期化処理ここから
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                try {
                    // 下記の処理を30秒でタイムアウトさせる
                    sc.mSessionFuture = executorService.submit(new Callable<Void>() {

                        @Override
                        public Void call() throws Exception {
                            LOGGER.debug("<{}>initialize(session:{}) run call enter", Thread.currentThread().getId(), sessionName);
                            sc.mSessionStateManager.updateState(SessionState.INITIALIZING);
                            // 内部情報を更新する
                            sc.mClientAppInfo = initParmParcelable.getAppInfo().getClientAppInfo();
                            LOGGER.debug("<{}>initialize() run call localeForUserSpeech:{}, localeForAgentSpeech:{}, localeForService:{}, deviceType:{}, bdAddress:{}", Thread
                                    .currentThread().getId(), sc.mClientAppInfo.getLocaleForUserSpeech(), sc.mClientAppInfo.getLocaleForAgentSpeech(),
                                    sc.mClientAppInfo.getLocaleForService(), sc.mClientAppInfo.getDeviceType(), sc.mClientAppInfo.getBDAddress());
                            // The logging service needs the client info before the pending
                            // exception report is sent with it. The ClientServiceInfo built here
                            // carries the dialog type from before the applyPreferencesSetting call
                            // below.
                            sc.mLoggingService.setClientInfo(sc.mClientAppInfo, getClientServiceInfo(sc));
                            sc.mExUtil.sendExceptionLogReport(sc.mLoggingService);

                            PresentationListener presentationListenerImpl = new PresentationListenerImpl(sc);
                            ClientRecipeExecContext initContext = new ClientRecipeExecContext(mContext, null,
                                    new ContextExecState(ContextExecState.ExecState.DECIDED));
                            int loggingLevel = sc.mDebugPreference.getIntValue("output_log_level_key");
                            // The invoker is built with this session's listener, reverse-invoker
                            // listener and logging service, so its results come back through
                            // PresentationListenerImpl for this session.
                            sc.mRecipeManagerInvoker = new RecipeManagerInvoker(initContext, presentationListenerImpl, sc.mReverseInvokerListener, loggingLevel,
                                    sc.mLoggingService, sc.mExUtil, mNetworkHelper, new ServerAccessInfo(sc.mDebugPreference, mSAgentConfig));
                            applyPreferencesSetting(sc);
                            // network warming up, after the debug AccuWeather host is applied
                            NetworkWarmingUp.warmUP(mNetworkHelper, mSAgentConfig);
                            // Abandoned by a timeout or terminate(): the session thread has already reset the state.
                            if (Thread.currentThread().isInterrupted()) {
                                // Returning here leaves the state as the session thread set it, so
                                // a cancelled or timed-out init never reaches INITIALIZED.
                                return null;
                            }
                            sc.mSessionStateManager.updateState(SessionState.INITIALIZED);

                            try {
                                LOGGER.debug("<{}>initialize() run call mCallback.onInitializeCompleted()", Thread.currentThread().getId());
                                // A failing callback is only logged, and the session stays
                                // INITIALIZED.
                                sc.mCallback.onInitializeCompleted();
                            } catch (RemoteException ex) {
                                LOGGER.error("<{}>initialize() run call mCallback.onInitializeCompleted() failed.", Thread.currentThread().getId(), ex);
                            }
                            LogWriter.writePerformanceLog(TransitTimeClientKey.C_SERVICE_INIT_END);
                            LOGGER.debug("<{}>initialize() run call leave", Thread.currentThread().getId());
                            return null;
                        }
                    });

                    // Blocks the session thread for up to 30 seconds, so anything posted
                    // meanwhile, such as getServiceNotice, waits and then sees the final state.
                    // For example, an init that would take 31 s ends here with a TimeoutException
                    // after 30 s.
                    sc.mSessionFuture.get(30L, TimeUnit.SECONDS);
                    // Uses the same lock as terminate, so terminate sees either the live future or
                    // null and never cancels while this reset is happening.
                    synchronized (sc) {
                        sc.mSessionFuture = null;
                    }
                } catch (SAgentException ex) {
                    LOGGER.debug("<{}>initialize() run future threw SAgentException", Thread.currentThread().getId());
                    // Every failure path returns the state to ATTACHED, so initialize can be
                    // called again.
                    sc.mSessionStateManager.updateState(SessionState.ATTACHED);
                    error(sc, ex, false);
                } catch (InterruptedException ex) {
                    // Interruption and cancellation send no onError. Cancellation comes from
                    // terminate's cancel(true).
                    LOGGER.debug("<{}>initialize() run future threw InterruptedException", Thread.currentThread().getId());
                    sc.mSessionStateManager.updateState(SessionState.ATTACHED);
                } catch (CancellationException ex) {
                    LOGGER.debug("<{}>initialize() run future threw CancellationException", Thread.currentThread().getId());
                    sc.mSessionStateManager.updateState(SessionState.ATTACHED);
                } catch (TimeoutException ex) {
                    LOGGER.debug("<{}>initialize() run future threw TimeoutException", Thread.currentThread().getId());
                    sc.mSessionStateManager.updateState(SessionState.ATTACHED);
                    // The client receives a timeout as SERVICE_TIMEOUT.
                    error(sc, new SAgentException(SAgentErrorCode.SERVICE_TIMEOUT, ex), false);
                } catch (ExecutionException ex) {
                    // Exceptions thrown by the Callable arrive wrapped. An SAgentException cause
                    // keeps its own code; any other cause becomes UNKNOWN_ERROR, which error()
                    // also reports to the logging server.
                    Throwable cause = ex.getCause();
                    if (!(cause instanceof SAgentException)) {
                        LOGGER.debug("<{}>initialize() run future threw ExecutionException cause:Unexpected", Thread.currentThread().getId());
                        sc.mSessionStateManager.updateState(SessionState.ATTACHED);
                        error(sc, new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, ex), false);
                        // The return skips the lines below, but the finally block still runs.
                        return;
                    }
                    SAgentException sagentEx = SAgentException.class.cast(cause);
                    LOGGER.debug("<{}>initialize() run future threw ExecutionException cause:SAgentException({})", Thread.currentThread().getId(), sagentEx.getErrorcode());
                    sc.mSessionStateManager.updateState(SessionState.ATTACHED);
                    error(sc, sagentEx, false);
                } finally {
                    // Interrupts the worker if it is still running, for example after a timeout,
                    // and the isInterrupted check in call() detects this.
                    executorService.shutdownNow();
                    final long endTime = System.currentTimeMillis();
                    LOGGER.debug("<{}>initialize() run leave {}ms", Thread.currentThread().getId(), endTime - startTime);
                }
                // 初期化処理ここまで
            }
        });

        LOGGER.debug("<{}>initialize() leave", Thread.currentThread().getId());
        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    @Override
    public SAgentErrorCodeParcelable terminate(final String session) throws RemoteException {
        LOGGER.debug("<{}>terminate(session:{}) enter", Thread.currentThread().getId(), session);
        // An unknown name is a no-op that returns NO_ERROR.
        final SessionContext sc = mScMap.get(session);
        if (null != sc) {
            synchronized (sc) {
                // Drops every queued but unstarted runnable for this session, such as pending
                // requests, queued logs or an initialize that has not begun.
                sc.mHandlerForSessionThread.removeCallbacksAndMessages(null);
                if (sc.mSessionFuture != null) {
                    LOGGER.debug("<{}>terminate() sc.mSessionFuture.cancel(true) execute", Thread.currentThread().getId(), session);
                    // cancel(true) interrupts the worker and makes the init runnable's get() throw
                    // CancellationException, which frees the session thread.
                    sc.mSessionFuture.cancel(true);
                } else {
                    LOGGER.debug("<{}>terminate() sc.mSessionFuture.cancel(true) skip", Thread.currentThread().getId(), session);
                }
            }

            final CountDownLatch latch = new CountDownLatch(1);
            final String sessionName = session;
            // Placed ahead of everything queued, but it still waits for the runnable currently
            // running. If that runnable is the init runnable, the cancel above has already
            // unblocked it.
            sc.mHandlerForSessionThread.postAtFrontOfQueue(new Runnable() {

                @Override
                public void run() {
                    LOGGER.debug("<{}>terminate(session:{}) run enter", Thread.currentThread().getId(), sessionName);
                    // 初期化済みの場合のみ、終了処理中へ遷移する
                    if (sc.mSessionStateManager.isInitialized()) {
                        sc.mSessionStateManager.updateState(SessionState.TERMINATING);
                    }
                    // 未初期化でも、terminate() APIは呼ばれてくるのでstateは進める
                    sc.mSessionStateManager.updateState(SessionState.ATTACHED);
                    LOGGER.debug("<{}>terminate() run leave", Thread.currentThread().getId());
                    latch.countDown();
                }
            });

            try {
                // Waits at most 10 seconds for the reset. On timeout or interruption the call
                // still returns NO_ERROR, and the reset may run later.
                if (latch.await(10L, TimeUnit.SECONDS)) {
                    LOGGER.debug("<{}>terminate() latch.await(10, TimeUnit.SECONDS) succeeded", Thread.currentThread().getId());
                } else {
                    LOGGER.debug("<{}>terminate() latch.await(10, TimeUnit.SECONDS) timeout", Thread.currentThread().getId());
                }
            } catch (InterruptedException ex) {
                LOGGER.debug("<{}>terminate() latch.await(10, TimeUnit.SECONDS) interrupted", Thread.currentThread().getId());
            }
        }
        LOGGER.debug("<{}>terminate() leave", Thread.currentThread().getId());
        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    @Override
    public SAgentErrorCodeParcelable getClientUpdateInfo(String session) throws RemoteException {
        final SessionContext sc = mScMap.get(session);
        if (null == sc) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_SESSION_NAME_INVALID);
        }

        // Requests client version, recognizer selection and language support in one call, with
        // results coming through PresentationListenerImpl.onRecipeServiceInfo. If the session is
        // not initialized when the runnable runs, nothing is sent and no callback follows.
        sc.mHandlerForSessionThread.post(new Runnable() {

            @Override
            public void run() {
                if (sc.mSessionStateManager.isInitialized()) {
                    LogWriter.writePerformanceLog(TransitTimeClientKey.C_CLIENT_UPDATE_INFO_START);
                    sc.mRecipeManagerInvoker.getRecipeServiceInfo(new RecipeServiceInfoRequest(sc.mClientAppInfo, getClientServiceInfo(sc),
                            RecipeServiceInfoRequest.RequestType.REQUEST_CLIENT_VERSION, RecipeServiceInfoRequest.RequestType.REQUEST_RECOGNIZER_SELECT,
                            RecipeServiceInfoRequest.RequestType.REQUEST_LANGUAGE_SUPPORT));
                }
            }
        });

        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    @Override
    public SAgentErrorCodeParcelable getServiceNotice(String session) throws RemoteException {
        final SessionContext sc = mScMap.get(session);
        if (null == sc) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_SESSION_NAME_INVALID);
        }

        // Same pattern for the notice alone. On failure the client gets a FAILED ServiceNotice
        // from onRecipeServiceInfoError.
        sc.mHandlerForSessionThread.post(new Runnable() {

            @Override
            public void run() {
                if (sc.mSessionStateManager.isInitialized()) {
                    LogWriter.writePerformanceLog(TransitTimeClientKey.C_SERVICE_NOTICE_START);
                    sc.mRecipeManagerInvoker.getRecipeServiceInfo(new RecipeServiceInfoRequest(sc.mClientAppInfo, getClientServiceInfo(sc),
                            RecipeServiceInfoRequest.RequestType.REQUEST_NOTICE));
                }
            }
        });

        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    @Override
    public SAgentErrorCodeParcelable getClientAppConfig(String session) throws RemoteException {
        final SessionContext sc = mScMap.get(session);
        if (null == sc) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_SESSION_NAME_INVALID);
        }

        // Same pattern for the client app config. On failure the client gets an empty
        // ClientAppConfig.
        sc.mHandlerForSessionThread.post(new Runnable() {

            @Override
            public void run() {
                if (sc.mSessionStateManager.isInitialized()) {
                    LogWriter.writePerformanceLog(TransitTimeClientKey.C_CLIENT_APP_CONFIG_START);
                    sc.mRecipeManagerInvoker.getRecipeServiceInfo(new RecipeServiceInfoRequest(sc.mClientAppInfo, getClientServiceInfo(sc),
                            RecipeServiceInfoRequest.RequestType.REQUEST_CLIENT_APP_CONFIG));
                }
            }
        });

        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    @Override
    public SAgentErrorCodeParcelable getCurrentTime(String session) throws RemoteException {
        final SessionContext sc = mScMap.get(session);
        if (null == sc) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_SESSION_NAME_INVALID);
        }

        // Same pattern for the current time. On failure the client gets a default CurrentTime.
        sc.mHandlerForSessionThread.post(new Runnable() {

            @Override
            public void run() {
                if (sc.mSessionStateManager.isInitialized()) {
                    LogWriter.writePerformanceLog(TransitTimeClientKey.C_CURRENT_TIME_START);
                    sc.mRecipeManagerInvoker.getRecipeServiceInfo(new RecipeServiceInfoRequest(sc.mClientAppInfo, getClientServiceInfo(sc),
                            RecipeServiceInfoRequest.RequestType.REQUEST_CURRENT_TIME));
                }
            }
        });

        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    @Override
    public SAgentErrorCodeParcelable logging(String session, JsonParcelable obj) throws RemoteException {
        SessionContext sc = mScMap.get(session);
        if (null == sc) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_SESSION_NAME_INVALID);
        } else if (null == obj) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_OUTPUT_PARAMETER_NULL);
        }

        final SAgentClientLoggingLog logObj = (SAgentClientLoggingLog) obj.getObject();
        ClientLoggingHelper.addDeviceInfo(logObj, "");
        // Only queued here: the log is sent from the session thread, and it is dropped if the
        // session has no logging service or handler.
        logging(sc, logObj);

        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    @Override
    public SAgentErrorCodeParcelable getUserId(String session, StringParcelable userId) throws RemoteException {
        // Works without attach. It reads the stored id from a factory opened for this name and
        // returns it as stored, without the developer-based derivation used in attach.
        if (null == userId) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_OUTPUT_PARAMETER_NULL);
        }
        PreferenceFactory preferenceFactory = PreferenceFactory.createFactory(mContext, session);
        ClientManagerServicePreference clientManagerServicePreference = (ClientManagerServicePreference) preferenceFactory
                .getPreference(ClientManagerServicePreference.class);
        String storedUserId = clientManagerServicePreference.getStringValue("user_id_string_key");
        userId.setString(storedUserId);
        PreferenceFactory.destroyFactory();
        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    @Override
    public SAgentErrorCodeParcelable getComponentConfig(final ComponentConfigParcelable configuration) throws RemoteException {
        // Not tied to any session: ComponentConfigManager fills the parcelable using the service
        // context.
        if (null == configuration) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_OUTPUT_PARAMETER_NULL);
        }

        configuration.setComponentConfig(ComponentConfigManager.getComponentConfig(mContext));
        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    @Override
    public SAgentErrorCodeParcelable getPrefBooleanValue(String session, String preferenceName, String key, BooleanParcelable value) throws RemoteException {
        // The three getters share this shape. A null output fails first. An unknown preference
        // name leaves the output untouched and returns SERVICE_PREFERENCE_NAME_INVALID. The
        // factory is destroyed before returning.
        if (null == value) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_OUTPUT_PARAMETER_NULL);
        }

        PreferenceFactory preferenceFactory = PreferenceFactory.createFactory(mContext, session);
        Preference preference = preferenceFactory.getPreference(preferenceName);
        if (null != preference) {
            value.setBoolean(preference.getBooleanValue(key));
        }
        PreferenceFactory.destroyFactory();

        return new SAgentErrorCodeParcelable(preference != null ? SAgentErrorCode.NO_ERROR : SAgentErrorCode.SERVICE_PREFERENCE_NAME_INVALID);
    }

    @Override
    public SAgentErrorCodeParcelable getPrefIntValue(String session, String preferenceName, String key, IntParcelable value) throws RemoteException {
        // Same flow as the boolean getter, for int values.
        if (null == value) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_OUTPUT_PARAMETER_NULL);
        }

        PreferenceFactory preferenceFactory = PreferenceFactory.createFactory(mContext, session);
        Preference preference = preferenceFactory.getPreference(preferenceName);
        if (null != preference) {
            value.setInt(preference.getIntValue(key));
        }
        PreferenceFactory.destroyFactory();

        return new SAgentErrorCodeParcelable(preference != null ? SAgentErrorCode.NO_ERROR : SAgentErrorCode.SERVICE_PREFERENCE_NAME_INVALID);
    }

    @Override
    public SAgentErrorCodeParcelable getPrefStringValue(String session, String preferenceName, String key, StringParcelable value) throws RemoteException {
        // Same flow as the boolean getter, for string values.
        if (null == value) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_OUTPUT_PARAMETER_NULL);
        }

        PreferenceFactory preferenceFactory = PreferenceFactory.createFactory(mContext, session);
        Preference preference = preferenceFactory.getPreference(preferenceName);
        if (null != preference) {
            value.setString(preference.getStringValue(key));
        }
        PreferenceFactory.destroyFactory();

        return new SAgentErrorCodeParcelable(preference != null ? SAgentErrorCode.NO_ERROR : SAgentErrorCode.SERVICE_PREFERENCE_NAME_INVALID);
    }

    @Override
    public SAgentErrorCodeParcelable setPrefBooleanValue(final String session, final String preferenceName, final String key, final boolean value) throws RemoteException {
        // The value is written through a per-call factory. If the session is attached,
        // applyPreferencesSetting is then queued on its thread so values derived from preferences,
        // such as mDialogType, follow the change. The apply is queued even when the preference
        // name was unknown.
        LOGGER.debug("setPrefBooleanValue(" + session + ") enter");
        PreferenceFactory preferenceFactory = PreferenceFactory.createFactory(mContext, session);
        Preference preference = preferenceFactory.getPreference(preferenceName);
        if (null != preference) {
            preference.setBooleanValue(key, value);
        }
        PreferenceFactory.destroyFactory();

        final SessionContext sc = mScMap.get(session);
        if (null != sc) {
            // Queued behind pending work, and discarded if terminate runs before it starts.
            sc.mHandlerForSessionThread.post(new Runnable() {

                @Override
                public void run() {
                    LOGGER.debug("setPrefBooleanValue(" + session + ") run enter");

                    applyPreferencesSetting(sc);

                    LOGGER.debug("setPrefBooleanValue(" + session + ") run leave");
                }
            });
        }
        LOGGER.debug("setPrefBooleanValue(" + session + ") leave");
        return new SAgentErrorCodeParcelable(preference != null ? SAgentErrorCode.NO_ERROR : SAgentErrorCode.SERVICE_PREFERENCE_NAME_INVALID);
    }

    @Override
    public SAgentErrorCodeParcelable setPrefIntValue(final String session, final String preferenceName, final String key, final int value) throws RemoteException {
        // Same flow as setPrefBooleanValue, for int values.
        LOGGER.debug("setPrefIntValue(" + session + ") enter");
        PreferenceFactory preferenceFactory = PreferenceFactory.createFactory(mContext, session);
        Preference preference = preferenceFactory.getPreference(preferenceName);
        if (null != preference) {
            preference.setIntValue(key, value);
        }
        PreferenceFactory.destroyFactory();

        final SessionContext sc = mScMap.get(session);
        if (null != sc) {
            sc.mHandlerForSessionThread.post(new Runnable() {

                @Override
                public void run() {
                    LOGGER.debug("setPrefIntValue(" + session + ") run enter");

                    // 以降、sc をプライベートスレッドの文脈で更新
                    applyPreferencesSetting(sc);
                    LOGGER.debug("setPrefIntValue(" + session + ") run leave");
                }
            });
        }
        LOGGER.debug("setPrefIntValue(" + session + ") leave");
        return new SAgentErrorCodeParcelable(preference != null ? SAgentErrorCode.NO_ERROR : SAgentErrorCode.SERVICE_PREFERENCE_NAME_INVALID);
    }

    @Override
    public SAgentErrorCodeParcelable setPrefStringValue(final String session, final String preferenceName, final String key, final String value) throws RemoteException {
        // Same flow as setPrefBooleanValue, for string values.
        LOGGER.debug("setPrefStringValue(" + session + ") enter");
        PreferenceFactory preferenceFactory = PreferenceFactory.createFactory(mContext, session);
        Preference preference = preferenceFactory.getPreference(preferenceName);
        if (null != preference) {
            preference.setStringValue(key, value);
        }
        PreferenceFactory.destroyFactory();

        final SessionContext sc = mScMap.get(session);
        if (null != sc) {
            sc.mHandlerForSessionThread.post(new Runnable() {

                @Override
                public void run() {
                    LOGGER.debug("setPrefStringValue(" + session + ") run enter");

                    applyPreferencesSetting(sc);
                    LOGGER.debug("setPrefStringValue(" + session + ") run leave");
                }
            });
        }
        LOGGER.debug("setPrefStringValue(" + session + ") leave");
        return new SAgentErrorCodeParcelable(preference != null ? SAgentErrorCode.NO_ERROR : SAgentErrorCode.SERVICE_PREFERENCE_NAME_INVALID);
    }

    // 設定の変更にともなう、session単位の設定の適用
    private void applyPreferencesSetting(final SessionContext sc) {
        // Maps the debug int to a DialogType through its name. If either lookup returns null, the
        // type falls back to FULL_DISP.
        DialogTypeDebugSetting debugSettings = DialogTypeDebugSetting.fromInt(sc.mDebugPreference.getIntValue("dialog_type_debug_setting_key"));
        DialogType dialogType = debugSettings != null ? DialogType.fromName(debugSettings.getName()) : null;
        sc.mDialogType = dialogType != null ? dialogType : DialogType.FULL_DISP;
        // These debug settings go into the single SAgentConfig shared by all sessions.
        mSAgentConfig.setDbgAccuWeatherHost(sc.mDebugPreference.getStringValue("accuweather_host_key"));
        mSAgentConfig.setDbgAccuWeatherProtocol(sc.mDebugPreference.getStringValue("accuweather_protocol_key"));
        mSAgentConfig.setDbgKnowledgeHost(sc.mDebugPreference.getStringValue("knowledge_host_key"));
    }

    /**
     * 毎回同じではないデータ。
     */
    private ClientServiceInfo getClientServiceInfo(final SessionContext sc) {
        int versionCode;
        String versionName;
        String packageName;
        // Rebuilt on every request from the package manager and the current preferences, so
        // changes to the user id, confirm type or read type apply to the next request. Failures
        // become an unchecked SAgentException with CLIENT_PACKAGE_NAME_GET_EXCEPTION; inside
        // initialize's worker this ends the init through the ExecutionException path.
        try {
            packageName = mContext.getPackageName();
            PackageManager packageManager = mContext.getPackageManager();
            if (null == packageManager) {
                throw new SAgentException(SAgentErrorCode.CLIENT_PACKAGE_NAME_GET_EXCEPTION);
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            throw new SAgentException(SAgentErrorCode.CLIENT_PACKAGE_NAME_GET_EXCEPTION, ex);
        }
        // Same user id derivation as in attach, re-read on each call.
        String userId = ClientManagerServiceUtil.getUserId(sc.mIsDeveloper, sc.mClientManagerServicePreference.getStringValue("user_id_string_key"));
        int confirmTypeInt = sc.mDebugPreference.getIntValue("confirm_type_key");
        ConfirmType confirmTypeFromInt = ConfirmType.fromInt(confirmTypeInt);
        int readTypeInt = sc.mDebugPreference.getIntValue("read_type_key");
        ReadType readTypeFromInt = ReadType.valueOf(readTypeInt);
        return new ClientServiceInfo(versionCode, versionName, packageName, userId, sc.mDialogType, confirmTypeFromInt, readTypeFromInt);
    }

    /**
     * Sends a fallback payload for each requested type, so the client still gets a reply for it. A
     * RemoteException from one callback stops the rest, and REQUEST_RECOGNIZER_SELECT has no
     * fallback. For example, a failed getClientUpdateInfo yields one empty SAgentClientUpdateInfo
     * and an UNKNOWN language support.
     */
    private static void onRecipeServiceInfoError(SessionContext sc, RecipeServiceInfoRequest req) {
        try {
            if (req.contains(RecipeServiceInfoRequest.RequestType.REQUEST_CLIENT_VERSION)) {
                sc.mCallback.onClientUpdateInfo(new JsonParcelable(new SAgentClientUpdate(Arrays.asList(new SAgentClientUpdateInfo()))));
                LogWriter.writePerformanceLog(TransitTimeClientKey.C_CLIENT_UPDATE_INFO_END);
            }
            if (req.contains(RecipeServiceInfoRequest.RequestType.REQUEST_LANGUAGE_SUPPORT)) {
                sc.mCallback.onLanguageSupport(new JsonParcelable(new LanguageSupport(LanguageSupport.SupportType.UNKNOWN)));
            }
            if (req.contains(RecipeServiceInfoRequest.RequestType.REQUEST_NOTICE)) {
                sc.mCallback.onServiceNotice(new JsonParcelable(new ServiceNotice(ServiceNotice.ResultType.FAILED, null)));
                LogWriter.writePerformanceLog(TransitTimeClientKey.C_SERVICE_NOTICE_END);
            }
            if (req.contains(RecipeServiceInfoRequest.RequestType.REQUEST_CLIENT_APP_CONFIG)) {
                sc.mCallback.onClientAppConfig(new JsonParcelable(new ClientAppConfig()));
                LogWriter.writePerformanceLog(TransitTimeClientKey.C_CLIENT_APP_CONFIG_END);
            }
            if (req.contains(RecipeServiceInfoRequest.RequestType.REQUEST_CURRENT_TIME)) {
                sc.mCallback.onCurrentTime(new JsonParcelable(new CurrentTime()));
                LogWriter.writePerformanceLog(TransitTimeClientKey.C_CURRENT_TIME_END);
            }
        } catch (RemoteException ex) {
            LOGGER.error("mCallback.onClientUpdateInfo() failed.", ex);
        }
    }

    /**
     * Forwards the update info and returns whether an update is required. The caller uses that
     * flag to withhold the language support callback.
     */
    private static boolean onClientUpdate(SessionContext sc, SAgentClientUpdate updateInfo) {
        LOGGER.debug("<{}>onClientUpdate(updateInfo:{})", Thread.currentThread().getId(), updateInfo.toString());
        JsonParcelable jParcelable = new JsonParcelable(updateInfo);
        try {
            sc.mCallback.onClientUpdateInfo(jParcelable);
            LogWriter.writePerformanceLog(TransitTimeClientKey.C_CLIENT_UPDATE_INFO_END);
        } catch (RemoteException ex) {
            LOGGER.error("<{}>mCallback.onClientUpdateInfo() failed.", Thread.currentThread().getId(), ex);
        }
        return updateInfo.hasRquireUpdate();
    }

    private static void onRecognizerSelectSetting(SessionContext sc, RecognizerSelectSetting recognizerSelect) {
        LOGGER.debug("<{}>onRecognizerSelectSetting(recognizerSelect.isForceChange():{}, recognizerSelect.getSelectedType():{})", Thread.currentThread()
                .getId(), recognizerSelect.isForceChange(), recognizerSelect.getSelectedType());
        // A forced selection always overwrites the stored recognizer. Otherwise the new one is
        // stored only while the stored choice is still the default, which keeps a user's own
        // selection.
        if (recognizerSelect.isForceChange()) {
            ClientManagerServiceUtil.setSelectedRecognizer(sc.mClientManagerServicePreference, recognizerSelect.getSelectedType());
        } else if (ClientManagerServiceUtil.isSelectedDefaultRecognizer(sc.mClientManagerServicePreference)) {
            ClientManagerServiceUtil.setSelectedRecognizer(sc.mClientManagerServicePreference, recognizerSelect.getSelectedType());
        }
    }

    private static void onRecipeServiceInfoInternal(SessionContext sc, RecipeServiceInfoRequest req, RecipeServiceInfo info, SAgentException ex) {
        // Any code other than NO_ERROR takes the error path. On the success path, info must be
        // non-null.
        if (null != ex && SAgentErrorCode.NO_ERROR != ex.getErrorcode()) {
            // error で返す
            onRecipeServiceInfoError(sc, req);
            return;
        }

        boolean requiresReboot = false;
        SAgentClientUpdate clientUpdateInfo = info.getClientUpdate();
        if (null != clientUpdateInfo) {
            requiresReboot = onClientUpdate(sc, clientUpdateInfo);
        }

        RecognizerSelectSetting recoginizerSelect = info.getRecoginizerSelect();
        if (null != recoginizerSelect) {
            onRecognizerSelectSetting(sc, recoginizerSelect);
        }

        LanguageSupport languageSupport = info.getLanguageSupport();
        // When an update is required, language support is not sent, although the recognizer
        // selection has already been stored. For example, a client update flagged as required
        // yields onClientUpdateInfo but no onLanguageSupport.
        if (false == requiresReboot && null != languageSupport) {
            try {
                sc.mCallback.onLanguageSupport(new JsonParcelable(languageSupport));
            } catch (RemoteException ex2) {
                LOGGER.error("mCallback.onLanguageSupport() failed.", ex2);
            }
        }

        // The remaining parts are each sent when present, whatever requiresReboot says. Each has
        // its own try, so one failed callback does not block the others.
        ServiceNotice serviceNotice = info.getServiceNotice();
        if (null != serviceNotice) {
            try {
                sc.mCallback.onServiceNotice(new JsonParcelable(serviceNotice));
                LogWriter.writePerformanceLog(TransitTimeClientKey.C_SERVICE_NOTICE_END);
            } catch (RemoteException ex2) {
                LOGGER.error("mCallback.onServiceNotice() failed.", ex2);
            }
        }

        ClientAppConfig clientAppConfig = info.getClientAppConfig();
        if (null != clientAppConfig) {
            try {
                sc.mCallback.onClientAppConfig(new JsonParcelable(clientAppConfig));
                LogWriter.writePerformanceLog(TransitTimeClientKey.C_CLIENT_APP_CONFIG_END);
            } catch (RemoteException ex2) {
                LOGGER.error("mCallback.onClientAppConfig() failed.", ex2);
            }
        }

        CurrentTime currentTime = info.getCurrentTime();
        if (null != currentTime) {
            try {
                sc.mCallback.onCurrentTime(new JsonParcelable(currentTime));
                LogWriter.writePerformanceLog(TransitTimeClientKey.C_CURRENT_TIME_END);
            } catch (RemoteException ex2) {
                LOGGER.error("mCallback.onCurrentTime() failed.", ex2);
            }
        }
    }

    private static void onServiceStatus(SessionContext sc, ServiceStatus status) {
        // A null or NO_ISSUES status is not forwarded; any other status goes to the client.
        if (status == null || status.getStatusType() == ServiceStatus.StatusType.NO_ISSUES) {
            return;
        }

        try {
            sc.mCallback.onServiceStatus(new JsonParcelable(status));
        } catch (RemoteException ex) {
            LOGGER.error("mCallback.onServiceStatus() failed.", ex);
        }
    }

    /**
     * Shared error path for init failures and listener errors. isUserSpeechRecognitionInprocessing
     * is only logged here.
     */
    protected static void error(SessionContext sc, SAgentException error, boolean isUserSpeechRecognitionInprocessing) {
        SAgentErrorCode errorcode = error.getErrorcode();
        LOGGER.debug("<{}>error(SAgentErrorCode:{}, sound:{})", Thread.currentThread().getId(), errorcode, isUserSpeechRecognitionInprocessing);

        // 非想定エラーの場合:
        // ログサーバへエラーレポートを飛ばす
        if (SAgentErrorCode.UNKNOWN_ERROR == errorcode || SAgentErrorCode.COMMUNICATION_SERIALIZE_TYPEVARIABLE_EXCEPTION == errorcode) {
            // The exception is logged with its original code, before the remapping below.
            loggingUnexpectedError(sc, error);
        }

        // エラーコードの置き換え
        if (SAgentErrorCode.COMMUNICATION_SERIALIZE_TYPEVARIABLE_EXCEPTION == errorcode) {
            // The client sees a serialization error as a server response timeout.
            errorcode = SAgentErrorCode.COMMUNICATION_SERVER_RESPONSE_TIMEOUT_EXCEPTION;
        }
        // After release() the callback is null, and the error is dropped.
        if (null != sc.mCallback) {
            try {
                sc.mCallback.onError(new SAgentErrorCodeParcelable(errorcode));
            } catch (RemoteException ex) {
                LOGGER.error("mCallback.onError() failed.", ex);
            }
        }
    }

    private static void loggingUnexpectedError(final SessionContext sc, SAgentException ex) {
        // Wraps the exception in an error report and queues it like any other client log.
        ExceptionLog exLog = new ExceptionLog(ex);
        SAgentClientLog report = new SAgentClientErrorReport(exLog);
        logging(sc, report);
    }

    private static void logging(final SessionContext sc, final SAgentClientLog log) {
        // The handler and service are read once, so a runnable already queued keeps its service
        // reference even after detach sets the field to null.
        final Handler handler = sc.mHandlerForSessionThread;
        final LocalClientLoggingService service = sc.mLoggingService;
        if (null == service || null == handler) {
            return;
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                service.logging(log);
            }
        });
    }

    /**
     * Runs on a thread made by a throwaway exception helper with a fixed user id string, separate
     * from any session. Nothing waits for the cache.
     */
    private static void startBuildInitialCacheContact(final Context context) {
        boolean isDeveloper = ClientManagerServiceUtil.checkDeveloper();
        ClientServiceExceptionUtil exUtil = new ClientServiceExceptionUtil(context, "buildInitialCacheContact", isDeveloper);
        exUtil.newThreadWithLogging(new Runnable() {

            @Override
            public void run() {
                // Only SecurityException is caught here; any other exception leaves run().
                try {
                    // CachedContactItemの内部でcache作成されるので実行のみ
                    CachedContactItem.buildInitialCacheContact(context, Locale.getDefault());
                } catch (SecurityException e) {
                    // 起動時は許可されていない場合があるので、無視します
                    LOGGER.debug("Ignored java.lang.SecurityException to access contact list due to initial start ");
                }
            }
        }).start();
    }

    /**
     * Throws on every call, so each caller ends with this RuntimeException.
     */
    private static void throwExceptionLegacyClientManagerServiceUsed() {
        throw new RuntimeException("don't use legacy ClientManagerService code.");
    }
}
