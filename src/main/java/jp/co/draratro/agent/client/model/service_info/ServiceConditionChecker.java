/*
 * Asks the ClientManager for client update info or the service notice on demand; it passes no
 * arguments, discards any return value, and keeps no state beyond the manager.
 */
package jp.co.draratro.agent.client.model.service_info;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.client_manager.ClientManager;

import jp.co.draratro.agent.client.model.DialogCoreManager;

/**
 * サービスの状態確認を要求するクラス。
 */
public class ServiceConditionChecker implements DialogCoreManager {

    /** SAgentClientManager */
    private ClientManager mClientManager;

    /**
     * コンストラクタ。
     *
     * @param clientManager SAgentClientManager
     */
    public ServiceConditionChecker(ClientManager clientManager) {
        // Guava's checkNotNull throws NullPointerException on null, so both check methods can call
        // the manager without their own check.
        Preconditions.checkNotNull(clientManager);
        this.mClientManager = clientManager;
    }

    /**
     * バージョン通知確認。
     */
    public void checkClientUpdateInfo() {
        mClientManager.getClientUpdateInfo();
    }

    /**
     * サービスのお知らせ通知確認。
     */
    public void checkServiceNotice() {
        mClientManager.getServiceNotice();
    }

}
