package jp.co.draratro.agent.client.dialog.task.recipe.impl;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.service.lib.exception.ClientServiceExceptionUtil;
import com.draratro.csx.sagent.client.service.lib.net.ServerAccessInfo;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.LocalClientLoggingService;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory of "LocalClientLoggingService".<br>
 * Shares one instance per user ID and session name.
 */
public final class LocalClientLoggingServiceFactory {

    // Map
    private static final Map<LoggingServiceKey, LocalClientLoggingService> mLoggingServiceMap =
            new HashMap<LoggingServiceKey, LocalClientLoggingService>();

    /**
     * No instances are made; all state is the static map, guarded by the class lock.
     */
    private LocalClientLoggingServiceFactory() {
        // nop.
    }

    /**
     * Gets "LocalClientLoggingService".<br>
     * This method is synchronized method.<br>
     * 
     * @param lengthOfMessageId
     *            Length of message ID.<br>
     * @param userId
     *            User ID.<br>
     * @param isLogSendingByClient
     *            Whether "isLogSendingByClient" or not ("isLogSendingByClient" : true).<br>
     * @param deviceIdentifierId
     *            Session name used as part of the key.<br>
     * @param clientServiceExceptionUtil
     *            Exception util.<br>
     * @param networkHelper
     *            Network helper.<br>
     * @param serverAccessInfo
     *            Server access info.<br>
     * @return Instance of "LocalClientLoggingService".<br>
     */
    public static synchronized LocalClientLoggingService geLoggingService(
            final int lengthOfMessageId, final String userId, final boolean isLogSendingByClient,
            final String deviceIdentifierId, final ClientServiceExceptionUtil clientServiceExceptionUtil,
            final NetworkHelper networkHelper, final ServerAccessInfo serverAccessInfo) {

        // Get item.
        LoggingServiceKey loggingServiceKey = new LoggingServiceKey(userId, deviceIdentifierId);
        // Lookup and insert both run under the class lock, so concurrent callers with the same
        // user ID and session name share one instance. The other arguments are used only when the
        // instance is first created; later calls with the same key ignore them.
        LocalClientLoggingService localClientLoggingService = mLoggingServiceMap.get(loggingServiceKey);

        // Create instance if not created.
        if (localClientLoggingService == null) {
            // Create.
            localClientLoggingService = new LocalClientLoggingService(lengthOfMessageId, userId, isLogSendingByClient,
                    deviceIdentifierId, clientServiceExceptionUtil, networkHelper, serverAccessInfo);
            // The instance is stored before init() runs. If init() throws, the exception reaches
            // the caller but the entry stays in the map, and later calls return it without calling
            // init() again.
            mLoggingServiceMap.put(loggingServiceKey, localClientLoggingService);
            // Init.
            localClientLoggingService.init();
        }

        return localClientLoggingService;
    }

    /**
     * Destroy all.<br>
     * This method is synchronized method.<br>
     */
    public static synchronized void destroyAll() {

        // Destroy items.
        for (LocalClientLoggingService localClientLoggingService : mLoggingServiceMap.values()) {
            // Every shared instance is destroyed and then the map is emptied, so the next lookup
            // for any key builds and initialises a new service.
            localClientLoggingService.destory();
        }

        // Clear.
        mLoggingServiceMap.clear();
    }

    /**
     * Key of map "mLoggingServiceMap".<br>
     */
    static final class LoggingServiceKey {
        // User ID
        private final String mUserId;
        // Session Name
        private final String mSessionName;

        /**
         * Constructor.<br>
         * 
         * @param userId
         *            User ID.<br>
         * @param sessionName
         *            Session name.<br>
         */
        LoggingServiceKey(final String userId, final String sessionName) {
            // Check.
            mUserId = Preconditions.checkNotNull(userId);
            // A null user ID or session name throws NullPointerException here, before any lookup,
            // so map keys never hold null parts.
            mSessionName = Preconditions.checkNotNull(sessionName);
        }

        @Override
        public boolean equals(Object obj) {

            // NOT LoggingServiceKey.
            if (!(obj instanceof LoggingServiceKey)) {
                return false;
            }

            LoggingServiceKey loggingServiceKey = (LoggingServiceKey) obj;

            // Compare items' values.
            boolean isEqual = false;
            // The do/while(false) works as a block that can be left early: the first field that
            // differs leaves isEqual false.
            do {
                // UserId.
                if (!Objects.equal(this.mUserId, loggingServiceKey.mUserId)) {
                    break;
                }
                // SessionName.
                if (!Objects.equal(this.mSessionName, loggingServiceKey.mSessionName)) {
                    break;
                }
                // Success.
                isEqual = true;
            } while (false);

            return isEqual;
        }

        @Override
        public int hashCode() {
            // The hash uses the same two fields as equals, as HashMap lookup needs.
            return Objects.hashCode(mUserId, mSessionName);
        }
    }
}
