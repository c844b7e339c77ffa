/*
 * Receives service information through the ServiceInfoListener callbacks and republishes each
 * payload as a ServiceInfoEvent through BaseModel's postEvent. Every callback first rejects a null
 * argument and logs it. Two callbacks also keep the latest value for later reads: app config in
 * mClientAppConfig and the notice item list in mLastServiceNoticeItems. The client-update callback
 * additionally writes whether a newer client exists as a 1 or 0 flag into the preferences table of
 * the SAgentContract content provider, and does so before posting, so a failed write means no
 * event is sent.
 */
package jp.co.draratro.agent.client.model.service_info;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.ClientAppConfig;
import com.draratro.csx.sagent.util.common.CurrentTime;
import com.draratro.csx.sagent.util.common.LanguageSupport;
import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentClientUpdateInfo;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.ServiceNoticeItem;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.responder.ClientResponder;
import jp.co.draratro.agent.service.SAgentContract;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * サービス情報を管理するクラス。
 * サービス情報を受け取った時、その情報を{@link ServiceInfoEvent}として送信する。
 */
public class ServiceInfoModel extends BaseModel implements ClientResponder.ServiceInfoListener {

    private final Logger mLogger = LoggerFactory.getLogger(ServiceInfoModel.class);

    /**
     * Latest app config; null until the first onClientAppConfig call, and replaced whole by each
     * later one.
     */
    private ClientAppConfig mClientAppConfig;

    /**
     * Starts as an empty list so callers get a non-null value before any notice arrives; each
     * accepted notice replaces it rather than merging into it.
     */
    private List<ServiceNoticeItem> mLastServiceNoticeItems = new ArrayList<>();

    /**
     * コンストラクタ。
     * @param context コンテキスト
     */
    public ServiceInfoModel(Context context) {
        super(context);
    }

    /**
     * ClientAppConfigを取得する。
     * @return ClientAppConfig
     */
    public ClientAppConfig getClientAppConfig() {
        return mClientAppConfig;
    }

    /**
     * 最後に届いたサービスのお知らせを取得する。
     * @return ServiceNoticeItemのリスト。
     */
    public List<ServiceNoticeItem> getLastServiceNoticeItems() {
        // Returns the stored list reference itself, so the caller sees whatever list the last
        // accepted notice supplied.
        return mLastServiceNoticeItems;
    }

    @Override
    public void onClientUpdateInfo(SAgentClientUpdate clientUpdate) {
        Preconditions.checkNotNull(clientUpdate);
        mLogger.debug("onClientUpdateInfo {}", clientUpdate);
        // The flag is written first; if the write throws, the exception propagates and the event
        // below is never posted.
        updateSAgentContractDB("new_version_available", isNewVersionAvailable(clientUpdate));
        postEvent(new ServiceInfoEvent(clientUpdate));
    }

    @Override
    public void onLanguageSupport(LanguageSupport languageSupport) {
        Preconditions.checkNotNull(languageSupport);
        mLogger.debug("onLanguageSupport {}", languageSupport);
        postEvent(new ServiceInfoEvent(languageSupport));
    }

    @Override
    public void onClientAppConfig(ClientAppConfig clientAppConfig) {
        Preconditions.checkNotNull(clientAppConfig);
        mLogger.debug("onClientAppConfig {}", clientAppConfig);
        // Cached before posting, so a handler that calls getClientAppConfig while reacting to the
        // event already reads the new config.
        mClientAppConfig = clientAppConfig;
        postEvent(new ServiceInfoEvent(clientAppConfig));
    }

    @Override
    public void onCurrentTime(CurrentTime time) {
        Preconditions.checkNotNull(time);
        mLogger.debug("onCurrentTime {}", time);
        postEvent(new ServiceInfoEvent(time));
    }

    @Override
    public void onServiceNotice(ServiceNotice serviceNotice) {
        Preconditions.checkNotNull(serviceNotice);
        mLogger.debug("onServiceNotice {}", serviceNotice);
        // A notice whose item list is null is dropped: the previous items are kept and no event is
        // posted. An empty list is accepted and clears the stored items.
        if (serviceNotice.getItemList() == null) {
            mLogger.warn("serviceNotice list is null.");
            return;
        }
        mLastServiceNoticeItems = serviceNotice.getItemList();
        postEvent(new ServiceInfoEvent(serviceNotice));
    }

    @Override
    public void onServiceStatus(ServiceStatus serviceStatus) {
        Preconditions.checkNotNull(serviceStatus);
        mLogger.debug("onServiceStatus {}", serviceStatus);
        postEvent(new ServiceInfoEvent(serviceStatus));
    }

    private boolean isNewVersionAvailable(SAgentClientUpdate clientUpdate) {
        // Returns true at the first entry marked NEW_VERSION_AVAILABLE or REQUIRE_UPDATE; for two
        // entries where only the second is REQUIRE_UPDATE, the loop returns true on its second
        // pass, and an empty list returns false.
        for (SAgentClientUpdateInfo clientUpdateInfo : clientUpdate.getUpdateList()) {
            SAgentClientUpdateInfo.ClientCompatibility compatibility = clientUpdateInfo.getCompatibility();
            if (compatibility == SAgentClientUpdateInfo.ClientCompatibility.NEW_VERSION_AVAILABLE ||
                    compatibility == SAgentClientUpdateInfo.ClientCompatibility.REQUIRE_UPDATE) {
                return true;
            }
        }
        return false;
    }

    private void updateSAgentContractDB(String key, boolean value) {
        // BooleanUtils.toInteger maps true to 1 and false to 0, so the stored value is always 1 or
        // 0.
        updateSAgentContractDB(key, BooleanUtils.toInteger(value));
    }

    private void updateSAgentContractDB(String key, int value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        String whereClause = "key = ?";
        String[] whereArgs = new String[]{key};
        Uri preferencesUri = SAgentContract.Preferences.getContentUri(getContext());
        // Updates the value column of rows whose key column matches; nothing is inserted, so the
        // key row must already exist in the provider.
        int affectedRows = getContext().getContentResolver().update(preferencesUri, values, whereClause, whereArgs);
        // Exactly one row must change: zero rows, when the key is missing, or several matches
        // raise SAgentException with UNKNOWN_ERROR, which reaches the caller of
        // onClientUpdateInfo.
        if (affectedRows != 1) {
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Failed update " + key + " in the content provider.");
        }
    }
}
