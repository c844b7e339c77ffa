/*
 * Lists every model the app holds and binds each one to the concrete class that ModelFactory
 * instantiates for it. Declaration order matters, because ModelFactory builds the models in this
 * order.
 */
package jp.co.draratro.agent.client.model;

import android.support.annotation.NonNull;

import jp.co.draratro.agent.client.model.Accessory.AccessoryModel;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.debug.DebugSettingModel;
import jp.co.draratro.agent.client.model.init.InitModel;
import jp.co.draratro.agent.client.model.lisence.UserPolicyModel;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.oobe.OobeModel;
import jp.co.draratro.agent.client.model.recipe.mplayer.MplayerModel;
import jp.co.draratro.agent.client.model.recipe.news.NewsModel;
import jp.co.draratro.agent.client.model.security.SecurityModel;
import jp.co.draratro.agent.client.model.service_info.ServiceInfoModel;
import jp.co.draratro.agent.client.model.setting.CachedAppPkgModel;
import jp.co.draratro.agent.client.model.telephone.TelephoneModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.kizi.model.dialog.KiziDialogModel;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;

/**
 * Type of Model
 */
public enum ModelType {
    /**
     * Declared first, so it is built before every other model.
     */
    ACCESSORY(AccessoryModel.class),
    USER_SETTING(KiziUserSettingModel.class),
    DEBUG_SETTING(DebugSettingModel.class),
    NOTIFICATION(NotificationModel.class),
    SECURITY(SecurityModel.class),
    SERVICE_INFO(ServiceInfoModel.class),
    OOBE(OobeModel.class),
    MPLAYER(MplayerModel.class),
    USER_POLICY(UserPolicyModel.class),
    NEWS(NewsModel.class),
    /**
     * Maps to a subclass from the kizi package; ModelFactory chooses its constructor by whichever
     * base class it extends.
     */
    DIALOG(KiziDialogModel.class),
    INITIALIZE(InitModel.class),
    CONFIG(ConfigModel.class),
    VOICE(VoiceModel.class),
    TELEPHONE(TelephoneModel.class),
    CACHED_APP_PKG(CachedAppPkgModel.class);

    private Class<? extends BaseModel> mClazz;

    ModelType(@NonNull final Class<? extends BaseModel> clazz) {
        mClazz = clazz;
    }

    /**
     * get model class
     * @return Class
     */
    public Class<? extends BaseModel> getModelClass() {
        return mClazz;
    }

    /**
     * get model type by model class.
     * @param clazz model class
     * @return ModelType object
     */
    public static ModelType fromClass(@NonNull final Class<? extends BaseModel> clazz) {
        // Linear scan with exact class equality, so base classes and subclasses do not match. For
        // example, DialogModel.class returns null because DIALOG maps to KiziDialogModel.
        for (ModelType type : values()) {
            if (type.getModelClass().equals(clazz)) {
                return type;
            }
        }
        return null;
    }
}
