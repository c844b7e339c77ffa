/*
 * Keeps one process-wide factory that holds a ClientManager, a ConfigUpdateResponder and an
 * application Context, and builds the dialog helpers that share them. createFactory must run
 * before any create method can be reached; later calls return the first instance and their
 * arguments are discarded. Each create method builds a new object on every call.
 */
package jp.co.draratro.agent.client.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.client_manager.ClientManager;

import jp.co.draratro.agent.client.model.config.ConfigInstaller;
import jp.co.draratro.agent.client.model.config.ConfigInstallerImpl;
import jp.co.draratro.agent.client.model.init.DialogInitializer;
import jp.co.draratro.agent.client.model.logger.EventLogger;
import jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder;
import jp.co.draratro.agent.client.model.service_info.ServiceConditionChecker;

/**
 * factory class of DialogCoreManager
 */
public final class DialogCoreManagerFactory {

    /**
     * Set lazily by the first createFactory call and never cleared here.
     */
    private static DialogCoreManagerFactory sInstance;

    @NonNull
    private ClientManager mClientManager;

    @NonNull
    private ConfigUpdateResponder mConfigUpdateResponder;

    @NonNull
    private Context mAppContext;

    private DialogCoreManagerFactory(@NonNull final ClientManager clientManager,
                                     @NonNull final ConfigUpdateResponder configUpdateResponder,
                                     @NonNull final Context appContext) {
        mClientManager = clientManager;
        mConfigUpdateResponder = configUpdateResponder;
        mAppContext = appContext;
    }

    /**
     * @param clientManager ClientManager
     * @param configUpdateResponder ConfigUpdateResponder
     * @param appContext Application Context
     * @return {@link DialogCoreManagerFactory} object
     */
    public static DialogCoreManagerFactory createFactory(@NonNull final ClientManager clientManager,
                                                         @NonNull final ConfigUpdateResponder configUpdateResponder,
                                                         @NonNull final Context appContext) {
        // The null checks run on every call, so a null argument throws NullPointerException even
        // when an instance already exists and the argument would have been discarded.
        Preconditions.checkNotNull(clientManager);
        Preconditions.checkNotNull(configUpdateResponder);
        Preconditions.checkNotNull(appContext);
        // The first arguments win: a second call with a different ClientManager still returns a
        // factory that uses the first one.
        if (sInstance == null) {
            sInstance = new DialogCoreManagerFactory(clientManager, configUpdateResponder, appContext);
        }
        return sInstance;
    }

    /**
     * @return {@link DialogInitializer} object
     */
    @NonNull
    public DialogInitializer createDialogInitializer() {
        // DialogInitializer, EventLogger and ServiceConditionChecker all receive the same
        // ClientManager.
        return new DialogInitializer(mClientManager);
    }

    /**
     * @return {@link ConfigInstaller} object
     */
    @NonNull
    public ConfigInstaller createConfigInstaller() {
        // The only product that uses the Context and responder rather than the ClientManager.
        return new ConfigInstallerImpl(mAppContext,
                                       mConfigUpdateResponder);
    }

    /**
     * @return {@link EventLogger} object
     */
    @NonNull
    public EventLogger createEventLogger() {
        return new EventLogger(mClientManager);
    }

    /**
     * @return {@link ServiceConditionChecker} object
     */
    @NonNull
    public ServiceConditionChecker createServiceConditionChecker() {
        return new ServiceConditionChecker(mClientManager);
    }
}
