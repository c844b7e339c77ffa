/*
 * Builds one controller for each ControllerType and holds them in a map owned by a single shared
 * instance. The first createFactory call constructs that instance, and every later call returns it
 * and ignores its arguments. During construction the code walks all the enum values. Each
 * controller is built from the model factory, the dialog objects, or both, so every controller
 * exists before getController is first used. getController then hands back the stored controller,
 * cast to whatever type the caller expects.
 */
package jp.co.draratro.agent.client.controller;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.agent.client.model.DialogCoreManagerFactory;
import jp.co.draratro.agent.client.model.ModelFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.debug.DebugSettingModel;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.oobe.OobeModel;
import jp.co.draratro.agent.client.model.security.SecurityModel;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

/**
 * This class is factory class for getting controllers.
 */
public final class SAgentControllerFactory {

    /**
     * ControllerType
     */
    public enum ControllerType {
        /**
         * Each constant needs a matching case in createControllers; a new constant without one
         * would be stored with a null controller.
         */
        DIALOG,
        SETTING,
        NOTIFICATION,
        DEBUG,
        LOG,
        SERVICE_CONDITION_CHECK,
        CONFIG,
        ACCESSORY,
        OOBE,
        TELEPHONE,
        USER_POLICY
    }

    /**
     * Set by the first createFactory call and never reset afterwards.
     */
    private static SAgentControllerFactory sInstance;

    /**
     * Holds one entry per ControllerType, filled once during construction; a value is null only
     * for a type that has no case in createControllers.
     */
    private Map<ControllerType, SAgentController> mControllerMap;

    /**
     * constructor
     * @param dialogConductorManager DialogConductorManager object
     * @param dialogCoreManagerFactory DialogCoreManagerFactory object
     * @param modelFactory ModelFactory object
     */
    private SAgentControllerFactory(DialogConductorManager dialogConductorManager,
            DialogCoreManagerFactory dialogCoreManagerFactory,
            ModelFactory modelFactory) {
        createControllers(dialogConductorManager, dialogCoreManagerFactory, modelFactory);
    }

    /**
     * Create SAgentControllerFactory.
     *
     * @param dialogConductorManager
     * @param dialogCoreManagerFactory
     * @param modelFactory
     */
    public static SAgentControllerFactory createFactory(DialogConductorManager dialogConductorManager,
            DialogCoreManagerFactory dialogCoreManagerFactory, ModelFactory modelFactory) {
        // The first call wins: if A is passed first and B later, the second call still returns the
        // factory built from A.
        if (sInstance == null) {
            sInstance = new SAgentControllerFactory(dialogConductorManager, dialogCoreManagerFactory, modelFactory);
        }
        return sInstance;
    }

    /**
     * Create Controllers.
     */
    private void createControllers(DialogConductorManager dialogConductorManager,
            DialogCoreManagerFactory dialogCoreManagerFactory,
            ModelFactory modelFactory) {
        mControllerMap = new HashMap<>();

        for (ControllerType type : ControllerType.values()) {
            // This stays null when no case matches, so the default branch leaves a null controller
            // for that type.
            SAgentController controller = null;
            switch (type) {
                case DIALOG:
                    controller = new ClientDialogControllerImpl(dialogConductorManager, modelFactory);
                    break;
                case SETTING:
                    controller = createSettingController(modelFactory);
                    break;
                case NOTIFICATION:
                    controller = createNotificationController(modelFactory);
                    break;
                case DEBUG:
                    controller = createDebugController(modelFactory);
                    break;
                case LOG:
                    // LOG and SERVICE_CONDITION_CHECK are the only types that use
                    // dialogCoreManagerFactory; DIALOG is the only type that uses
                    // dialogConductorManager.
                    controller = new ClientLogControllerImpl(dialogCoreManagerFactory.createEventLogger());
                    break;
                case SERVICE_CONDITION_CHECK:
                    controller = new ClientServiceConditionCheckControllerImpl(
                            dialogCoreManagerFactory.createServiceConditionChecker(), modelFactory);
                    break;
                case CONFIG:
                    controller = createConfigController(modelFactory);
                    break;
                case ACCESSORY:
                    controller = new ClientAccessoryControllerImpl(modelFactory);
                    break;
                case OOBE:
                    controller = createOobeController(modelFactory);
                    break;
                case TELEPHONE:
                    // TELEPHONE and USER_POLICY receive the whole factory and look up their own
                    // models inside their constructors.
                    controller = new ClientTelephoneControllerImpl(modelFactory);
                    break;
                case USER_POLICY:
                    controller = new ClientUserPolicyControllerImpl(modelFactory);
                    break;
                default:
                    break;
            }
            // The entry is stored even when the controller is null, so getController returns null
            // for such a type.
            mControllerMap.put(type, controller);
        }
    }

    /**
     * A wrong model type for VOICE or USER_SETTING throws ClassCastException here; a null model is
     * rejected by the controller's constructor.
     */
    private SAgentController createSettingController(ModelFactory modelFactory) {
        VoiceModel voiceModel = (VoiceModel) modelFactory.getModel(ModelType.VOICE);
        UserSettingModel userSettingModel = (UserSettingModel) modelFactory.getModel(ModelType.USER_SETTING);
        return new ClientSettingControllerImpl(voiceModel, userSettingModel);
    }

    private SAgentController createConfigController(ModelFactory modelFactory) {
        ConfigModel configModel =  (ConfigModel) modelFactory.getModel(ModelType.CONFIG);
        return new ClientConfigInstallControllerImpl(configModel);
    }

    private  SAgentController createNotificationController(ModelFactory modelFactory) {
        // The models are fetched in the order security then notification, but the constructor
        // takes them as notification then security.
        SecurityModel securityModel = (SecurityModel) modelFactory.getModel(ModelType.SECURITY);
        NotificationModel notificationModel = (NotificationModel) modelFactory.getModel(ModelType.NOTIFICATION);
        return new NotificationController(notificationModel, securityModel);
    }

    private SAgentController createDebugController(ModelFactory modelFactory) {
        DebugSettingModel debugSettingModel =  (DebugSettingModel) modelFactory.getModel(ModelType.DEBUG_SETTING);
        return new ClientDebugControllerImpl(debugSettingModel);
    }

    /**
     * Get controller.
     *
     * @param type ControllerType
     * @param <T> Generic type object that implemented SAgentController.
     * @return controller.
     */
    @SuppressWarnings("unchecked")
    public <T extends SAgentController> T getController(ControllerType type) {
        // A null type is rejected. Because the cast is unchecked, a mismatch only shows up as
        // ClassCastException at the caller's assignment, for example when the TELEPHONE entry is
        // assigned to a ClientUserPolicyController variable.
        Preconditions.checkNotNull(type);
        return (T) mControllerMap.get(type);
    }

    private SAgentController createOobeController(ModelFactory modelFactory) {
        // The OOBE model is cast without a check, as the other helpers do, and handed to the
        // controller.
        OobeModel oobeModel =  (OobeModel) modelFactory.getModel(ModelType.OOBE);
        return new ClientOobeControllerImpl(oobeModel);
    }
}
