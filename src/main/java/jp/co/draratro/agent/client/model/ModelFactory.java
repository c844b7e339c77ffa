/*
 * Builds exactly one model for each ModelType by reflection, stores it in a map keyed by that
 * type, and serves it through ModelProvider.getModel. The constructor signature is chosen from the
 * base class the model class extends, and the InitModel and ConfigModel branches pull their
 * collaborators from DialogCoreManagerFactory. The factory passes itself as the ModelProvider
 * while it is still being built. A constructor that calls getModel therefore sees only the types
 * declared earlier in ModelType; later ones return null.
 */
package jp.co.draratro.agent.client.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.client.model.config.ConfigInstaller;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.init.DialogInitializer;
import jp.co.draratro.agent.client.model.init.InitModel;
import jp.co.draratro.agent.client.model.logger.EventLogger;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

/**
 * Factory of Models
 */
public final class ModelFactory implements ModelProvider {

    /**
     * Singleton: arguments to later createFactory calls are ignored.
     */
    private static ModelFactory sInstance;

    private Map<ModelType, BaseModel> mModelMap;

    private ModelFactory(@NonNull final Context context,
                         @NonNull final DialogCoreManagerFactory dialogCoreManagerFactory) {
        createModels(context, dialogCoreManagerFactory);
    }

    /**
     * @param context {@link Context}
     * @param dialogCoreManagerFactory {@link DialogCoreManagerFactory}
     * @return the factory instance
     */
    public static ModelFactory createFactory(@NonNull final Context context,
                                             @NonNull final DialogCoreManagerFactory dialogCoreManagerFactory) {
        // No null checks are done here; a null context only fails when a model constructor such as
        // BaseModel's rejects it.
        if (sInstance == null) {
            sInstance = new ModelFactory(context, dialogCoreManagerFactory);
        }
        return sInstance;
    }

    private void createModels(@NonNull final Context context,
                              @NonNull final DialogCoreManagerFactory dialogCoreManagerFactory) {
        // The map is assigned before the loop, so getModel already works for types created earlier
        // during construction.
        mModelMap = new HashMap<>();
        // values() follows declaration order, which therefore is the construction order.
        ModelType[] models = ModelType.values();
        for (ModelType modelType : models) {
            BaseModel model = null;
            Class<? extends BaseModel> modelClass = modelType.getModelClass();
            try {
                // The branches are tried in order and the first base class that matches decides
                // the constructor. A subclass of DialogModel, for example, must have a public
                // (Context, ModelProvider) constructor.
                if (InitModel.class.isAssignableFrom(modelClass)) {
                    Class<? extends InitModel> initModelClass =
                            modelClass.asSubclass(InitModel.class);
                    // Each InitModel gets its own new DialogInitializer.
                    model = initModelClass
                            .getConstructor(Context.class, DialogInitializer.class)
                            .newInstance(context, dialogCoreManagerFactory.createDialogInitializer());
                } else if (ConfigModel.class.isAssignableFrom(modelClass)) {
                    Class<? extends ConfigModel> configModelClass =
                            modelClass.asSubclass(ConfigModel.class);
                    model = configModelClass
                            .getConstructor(Context.class,
                                            ConfigInstaller.class,
                                            ModelProvider.class,
                                            EventLogger.class)
                            .newInstance(context,
                                         dialogCoreManagerFactory.createConfigInstaller(),
                                         this,
                                         dialogCoreManagerFactory.createEventLogger());
                } else if (NotificationModel.class.isAssignableFrom(modelClass)) {
                    Class<? extends NotificationModel> notificationModelClass =
                            modelClass.asSubclass(NotificationModel.class);
                    model = notificationModelClass
                            .getConstructor(Context.class, ModelProvider.class)
                            .newInstance(context, this);
                } else if (VoiceModel.class.isAssignableFrom(modelClass)) {
                    Class<? extends VoiceModel> voiceModelClass =
                            modelClass.asSubclass(VoiceModel.class);
                    model = voiceModelClass
                            .getConstructor(Context.class, ModelProvider.class)
                            .newInstance(context, this);
                } else if (DialogModel.class.isAssignableFrom(modelClass)) {
                    Class<? extends DialogModel> dialogModelClass =
                            modelClass.asSubclass(DialogModel.class);
                    model = dialogModelClass
                            .getConstructor(Context.class, ModelProvider.class)
                            .newInstance(context, this);
                } else {
                    // Fallback for every other model; it needs a public constructor that takes
                    // only a Context, as AccessoryModel has.
                    model = modelClass
                            .getConstructor(Context.class)
                            .newInstance(context);
                }
            } catch (InstantiationException | IllegalAccessException | IllegalArgumentException
                    | InvocationTargetException | NoSuchMethodException e) {
                // Any reflective failure aborts the whole build, including an exception thrown
                // inside a model constructor, which arrives wrapped in InvocationTargetException.
                // sInstance then stays null, so a later createFactory call tries again.
                throw new RuntimeException(e);
            }
            mModelMap.put(modelType, model);
        }
    }

    /**
     * The caller picks T, so a mismatched type fails with ClassCastException at the caller's
     * assignment, not here. After a successful build every ModelType has an entry.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends BaseModel> T getModel(@NonNull final ModelType modelType) {
        Preconditions.checkNotNull(modelType);
        return (T) mModelMap.get(modelType);
    }

    /**
     * Returns a new list each call, in HashMap iteration order rather than ModelType order.
     */
    @NonNull
    public List<BaseModel> getAllModels() {
        List<BaseModel> modelList = new ArrayList<>();
        for (ModelType modelType : mModelMap.keySet()) {
            modelList.add(mModelMap.get(modelType));
        }
        return modelList;
    }
}
