/*
 * Builds and owns the agent client's runtime: its constructor creates the client manager, the
 * model and controller factories, the dialog conductor, and the Bluetooth, accessory and telephone
 * pieces, then wires responder callbacks into the models. Components fetch controllers and models
 * by type through getController and getModel, which delegate to the two factories. It also listens
 * on ModelEventBus, where config, dialog, initialization and voice events drive a cycle: pick a
 * locale, initialize the client manager, fix the voice and its config, then check or install
 * config updates when a dialog finishes or a voice change is requested. close() releases the
 * long-lived resources.
 */
package jp.co.draratro.agent.client.apps;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.client_manager.ClientManager;
import com.draratro.csx.sagent.client.client_manager.ClientManagerFactory;
import com.draratro.csx.sagent.client.client_manager.ClientManagerInitializeParam;
import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;

import java.io.IOException;
import java.util.Locale;

import jp.co.draratro.agent.client.BuildConfig;
import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.controller.ClientAccessoryController;
import jp.co.draratro.agent.client.controller.SAgentController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.Accessory.AccessoryModel;
import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.DialogCoreManagerFactory;
import jp.co.draratro.agent.client.model.ModelFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigEvent;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.dialog.DialogEvent;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManagerMainSync;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorParamImpl;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.init.InitModel;
import jp.co.draratro.agent.client.model.init.InitializeEvent;
import jp.co.draratro.agent.client.model.logger.EventLogger;
import jp.co.draratro.agent.client.model.media_player.SpeechPresentationPlayer;
import jp.co.draratro.agent.client.model.notification.NotificationHandler;
import jp.co.draratro.agent.client.model.notification.NotificationHandlerFactory;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.plugin.PluginManager;
import jp.co.draratro.agent.client.model.responder.ClientResponder;
import jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder;
import jp.co.draratro.agent.client.model.service_info.ServiceInfoModel;
import jp.co.draratro.agent.client.model.telephone.TelephoneModel;
import jp.co.draratro.agent.client.model.telephone.TelephoneStateMonitor;
import jp.co.draratro.agent.client.model.telephone.TelephoneStateMonitorFactory;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceEvent;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.service.AccessoryManager;
import jp.co.draratro.agent.service.PluginMonitor;
import jp.co.draratro.agent.service.smartear.SmartEarBridge;
import jp.co.draratro.agent.service.smartear.SmartEarBridgeImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ApplicationControllerの実装.<br/>
 */
public class ApplicationControllerImpl implements ApplicationController, ClientResponder.AttachListener, ClientResponder.ErrorListener, ModelEventObserver {

    private final Logger mLogger = LoggerFactory.getLogger(ApplicationControllerImpl.class);

    /**
     * Source of every model; assigned in initialize() before any getModel call there, and onError
     * walks all of its models.
     */
    private ModelFactory mModelFactory;

    /**
     * Backs getController; it is set only after the dialog conductor exists, so getController must
     * not be called earlier in initialize().
     */
    private SAgentControllerFactory mControllerFactory;

    private DialogConductorManager mDialogConductorManager;

    private NotificationHandler mNotificationHandler;

    private NotificationModel mNotificationModel;

    private ServiceInfoModel mServiceInfoModel;

    /**
     * Cached by loadModel(); mInitModel, mServiceInfoModel and mConfigModel are also registered as
     * responder listeners in initialize().
     */
    private InitModel mInitModel;

    private VoiceModel mVoiceModel;

    private DialogModel mDialogModel;

    private AccessoryModel mAccessoryModel;

    private ConfigModel mConfigModel;

    private TelephoneStateMonitor mTelephoneStateMonitor;

    private AccessoryManager mAccessoryManager;

    /**
     * Built on the SmartEar bridge's client side and passed to both the dialog conductor
     * parameters and AccessoryManager.
     */
    private BtManager mBtManager;
    private SmartEarBridge mSmartEarBridge;

    /**
     * Stays null until the last step of initialize(); logging() checks for that.
     */
    private EventLogger mEventLogger;

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    public ApplicationControllerImpl(@NonNull Context context) {
        initialize(context);
    }

    /**
     * Construction order matters: each object is built from ones made before it, models are loaded
     * before PluginManager and the listeners need them, and getModel and getController are called
     * only after their factories are assigned.
     */
    private void initialize(@NonNull Context context) {
        mLogger.trace("initialize() : sagent-library BUILD_TYPE={}, FLAVOR={}, VERSION_CODE={}, VERSION_NAME={}"
                , BuildConfig.BUILD_TYPE, BuildConfig.FLAVOR, BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME);
        // Registered first, so event callbacks can fire while the rest of this method is still
        // running.
        ModelEventBus.register(this);
        ComponentConfigId componentConfigId = getComponentConfigId(context);
        ClientResponder clientResponder = new ClientResponder();
        ConfigUpdateResponder configUpdateResponder = new ConfigUpdateResponder();
        // The ClientResponder is handed to the client manager here, but its listeners are attached
        // only near the end of this method.
        ClientManager clientManager = createClientManager(context, componentConfigId, clientResponder);
        DialogCoreManagerFactory dialogCoreManagerFactory = DialogCoreManagerFactory.createFactory(
                clientManager, configUpdateResponder, context);

        mModelFactory = ModelFactory.createFactory(context, dialogCoreManagerFactory);
        // Fills the cached model fields; mVoiceModel is needed just below by PluginManager.
        loadModel(mModelFactory);

        // Plugin event monitoring is switched on or off by a boolean resource.
        if (context.getResources().getBoolean(R.bool.plugin_event_monitoring_enabled)) {
            new PluginMonitor(context, new PluginManager(context, mVoiceModel));
        }

        mSmartEarBridge = new SmartEarBridgeImpl();

        // The Bluetooth manager works with the bridge's client side, so the bridge has to be
        // created first.
        mBtManager = new BtManager(context, mSmartEarBridge.getClientSide());

        DialogConductorParamImpl dialogConductorParam = new DialogConductorParamImpl(context, componentConfigId, mModelFactory, mBtManager);
        mDialogConductorManager = new DialogConductorManagerMainSync(context, dialogConductorParam);

        mControllerFactory = SAgentControllerFactory.createFactory(
                mDialogConductorManager,
                dialogCoreManagerFactory,
                mModelFactory);

        NotificationHandlerFactory notificationHandlerFactory = NotificationHandlerFactory.createFactory(mDialogConductorManager);
        mNotificationHandler = new NotificationHandler(notificationHandlerFactory);

        // Safe here only because mModelFactory was assigned above; the result is cast explicitly
        // to TelephoneModel.
        TelephoneModel telephoneModel = TelephoneModel.class.cast(getModel(ModelType.TELEPHONE));

        mTelephoneStateMonitor = new TelephoneStateMonitorFactory(context, telephoneModel).createTelephoneStateMonitor();

        ((ClientAccessoryController) getController(SAgentControllerFactory.ControllerType.ACCESSORY))
                .setSmartEarBridge(mSmartEarBridge);

        // Last of the resources that close() releases; close() shuts them down in the reverse of
        // their creation order.
        mAccessoryManager = new AccessoryManager(this, mBtManager);

        // Attach, initialize-completed, error and service-info callbacks are routed to this object
        // and to the init and service-info models.
        clientResponder.setOnAttachListener(this);
        clientResponder.setOnInitializeCompletedListener(mInitModel);
        clientResponder.addErrorListener(this);
        clientResponder.addServiceInfoListener(mServiceInfoModel);

        configUpdateResponder.addConfigDataInstallListener(mConfigModel);
        // Both the config model and the dialog conductor receive config-data-install
        // notifications, registered in that order.
        configUpdateResponder.addConfigDataInstallListener(mDialogConductorManager.getConfigDataInstallListener());

        // Clears the converted-sentence cache directory each time a controller is built.
        SpeechPresentationPlayer.deleteSentenceConvertedCacheDir(context);

        mEventLogger = dialogCoreManagerFactory.createEventLogger();
    }

    @Override
    public void close() {
        // Unregistered first so no model event reaches this object while its resources are torn
        // down.
        ModelEventBus.unregister(this);
        // An IOException logs only its class name and teardown continues; the order is telephone
        // monitor, accessory manager, Bluetooth manager, then the bridge whose client side the
        // Bluetooth manager holds.
        try {
            mTelephoneStateMonitor.close();
        } catch (IOException e) {
            mLogger.debug("mTelephoneStateMonitor.close() {}", e.getClass().getSimpleName());
        }
        mAccessoryManager.close();
        mBtManager.close();
        try {
            mSmartEarBridge.close();
        } catch (IOException e) {
            mLogger.debug("mSmartEarBridge.close() {}", e.getClass().getSimpleName());
        }
    }

    /**
     * Each assignment infers the model subtype from the field's declared type.
     */
    private void loadModel(@NonNull ModelFactory modelFactory) {
        mInitModel = modelFactory.getModel(ModelType.INITIALIZE);
        mNotificationModel = modelFactory.getModel(ModelType.NOTIFICATION);
        mServiceInfoModel = modelFactory.getModel(ModelType.SERVICE_INFO);
        mConfigModel = modelFactory.getModel(ModelType.CONFIG);
        mVoiceModel = modelFactory.getModel(ModelType.VOICE);
        mDialogModel = modelFactory.getModel(ModelType.DIALOG);
        mAccessoryModel = modelFactory.getModel(ModelType.ACCESSORY);
    }

    @NonNull
    private ComponentConfigId getComponentConfigId(@NonNull Context context) {
        // Runs before the name lookup below; the component config name itself comes from a string
        // resource.
        RecipeComponentConfigItemId.initialize();
        String componentConfigName = context.getResources().getString(R.string.sagent_main_default_component_config_name);
        return ComponentConfigId.fromName(componentConfigName);
    }

    @NonNull
    private ClientManager createClientManager(Context context,
                                              ComponentConfigId componentConfigId,
                                              ClientResponder clientManagerResponder) {
        // The app's package name and the responder that will receive the manager's callbacks are
        // passed along with the config id.
        return ClientManagerFactory.createClientManager(
                context,
                context.getPackageName(),
                componentConfigId,
                clientManagerResponder);
    }

    @Override
    @NonNull
    public <T extends SAgentController> T getController(SAgentControllerFactory.ControllerType type) {
        // A null type fails fast with NullPointerException; T is inferred from the caller's target
        // type and is not matched against type here.
        Preconditions.checkNotNull(type);
        return mControllerFactory.getController(type);
    }

    @Override
    @NonNull
    public <T extends BaseModel> T getModel(ModelType type) {
        Preconditions.checkNotNull(type);
        return mModelFactory.getModel(type);
    }

    @Override
    public void onAttached() {
        mLogger.debug("onAttached");
        // Initialization starts right away only when a voice is already selected; otherwise
        // nothing happens here, and the READY config event handler also calls initialize(Locale).
        if (mVoiceModel.isVoiceSelected()) {
            initialize(mVoiceModel.getCurrentLocale());
        } else {
            mLogger.debug("onAttached() : Locale is not selected.");
        }
    }

    @Override
    public void onError(SAgentErrorCode errorCode) {
        // The error code is only logged; every model from the factory is notified through
        // onError().
        mLogger.debug("onError :{}", errorCode);
        for (BaseModel model : mModelFactory.getAllModels()) {
            model.onError();
        }
    }

    private void initialize(@NonNull Locale locale) {
        mLogger.debug("initialize locale:{}", locale);
        // The one locale fills all three locale arguments, and both string arguments are the
        // literal "unknown".
        ClientManagerInitializeParam param = new ClientManagerInitializeParam(locale, locale, locale, "unknown", "unknown");
        mInitModel.initialize(param);
    }

    public void onEvent(@NonNull ConfigEvent configEvent) {
        mLogger.trace("onEvent ConfigEvent:{}", configEvent);
        Preconditions.checkNotNull(configEvent);
        // Event types without a case fall through the switch and are ignored.
        switch (configEvent.getEventType()) {
            case READY:
                // With a voice change pending, the current locale is first set from property,
                // before it is read just below.
                if (mVoiceModel.getPendingVoice() != null) {
                    mVoiceModel.setCurrentLocaleFromProperty();
                }
                Locale locale = mVoiceModel.getCurrentLocale();
                initialize(locale);
                break;
            case CONFIG_UPDATE_CHECK:
                // Update checks need a selected voice, since they use its archive name.
                if (mVoiceModel.isVoiceSelected()) {
                    mConfigModel.checkCurrentConfigUpdate(mVoiceModel.getCurrentArchiveName());
                }
                break;
        }
    }

    public void onEvent(@NonNull DialogEvent dialogEvent) {
        mLogger.trace("onEvent DialogEvent:{}", dialogEvent);
        Preconditions.checkNotNull(dialogEvent);
        switch (dialogEvent.getEventType()) {
            case DIALOG_STATE_CHANGED:
                // Config updates run only once the dialog context reaches DIALOG_CONTEXT_DONE and
                // no voice change is pending.
                if (mDialogModel.getDialogContextState() == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE) {
                    if (mVoiceModel.getPendingVoice() == null) {
                        mConfigModel.runConfigUpdateWhenNecessary();
                    }
                }
                break;
        }
    }

    public void onEvent(@NonNull InitializeEvent initializeEvent) {
        Preconditions.checkNotNull(initializeEvent);
        switch (initializeEvent.getEventType()) {
            case COMPLETED:
                // fixVoice() runs before the archive name is read, so the config set next reflects
                // any change it makes; cached system resource data is then cleared and an
                // app-start event is logged with an empty message.
                mVoiceModel.fixVoice();
                mConfigModel.setCurrentConfig(mVoiceModel.getCurrentArchiveName());
                mConfigModel.removeCashedSysResData();
                logging("CLIENT_APP_START", "");
                break;
            default:
                break;
        }
    }

    public void onEvent(@NonNull VoiceEvent voiceEvent) {
        Preconditions.checkNotNull(voiceEvent);
        switch (voiceEvent.getEventType()) {
            case REQUEST_CHANGE:
                Voice voice = mVoiceModel.getPendingVoice();
                // A change request with no pending voice is ignored; otherwise the new voice's
                // archive is checked for install, with both flags set to true.
                if (voice != null) {
                    mLogger.debug("onVoiceChange {}", voice);
                    mConfigModel.checkConfigInstall(voice.getArchiveName(), true, true);
                }
                break;
        }
    }

    private void logging(@NonNull String logType, @NonNull String msg) {
        Preconditions.checkNotNull(logType);
        Preconditions.checkNotNull(msg);
        // mEventLogger is assigned at the end of initialize() while bus events may already arrive,
        // so an early call is dropped with a warning instead of throwing.
        if (mEventLogger == null) {
            mLogger.warn("must initialize before logging");
            return;
        }
        mEventLogger.logging(new SAgentClientLoggingLog(logType, msg));
    }
}
