/*
 * Wraps one ServiceInfo so it can be posted as a model event; ServiceInfoModel uses it for client
 * update, language, notice, config, status and time payloads.
 */
package jp.co.draratro.agent.client.model.service_info;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.ServiceInfo;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

/** サービス情報のイベントを通知するクラス。 */
public class ServiceInfoEvent implements ModelEventObject {

    /** サービス情報 */
    private ServiceInfo mServiceInfo;

    /**
     * コンストラクタ。
     * @param serviceInfo サービス情報
     */
    public ServiceInfoEvent(ServiceInfo serviceInfo) {
        // Null is rejected here with NullPointerException, and the field has no setter, so
        // getServiceInfo never returns null.
        Preconditions.checkNotNull(serviceInfo);
        this.mServiceInfo = serviceInfo;
    }

    /**
     * サービス情報を取得する。
     * @return サービス情報
     */
    public ServiceInfo getServiceInfo() {
        return mServiceInfo;
    }
}
