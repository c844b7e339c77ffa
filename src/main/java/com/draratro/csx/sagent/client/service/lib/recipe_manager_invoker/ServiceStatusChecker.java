/*
 * Fetches the service status as a text file and parses it as simple JSON into a ServiceStatus. The
 * URL is the server's status base URL followed by the agent-speech locale and ".txt". Download
 * failures and parse failures both yield null, so callers must treat null as no status available.
 * Performance marks bracket each fetch.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.service.lib.net.SAgentHttpClientException;
import com.draratro.csx.sagent.client.service.lib.net.ServerAccessInfo;
import com.draratro.csx.sagent.client.service.lib.net.SimpleTextDownloader;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationParseException;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.common.TransitTimeClientKey;
import com.draratro.csx.sagent.util.log.LogWriter;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * サービス状態情報を取得します。<br>
 * 
 */
public class ServiceStatusChecker {

    private final Logger mLogger = LoggerFactory.getLogger(ServiceStatusChecker.class);

    private final SimpleTextDownloader mSimpleDownLoader;

    private final ServerAccessInfo mConnectionInfo;

    /**
     * Static and shared by all instances; it is used only for deserialisation here.
     */
    private static final SAgentCharacterBasedSerializer sJsonSerializer = SAgentSerialization
            .createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1);

    /**
     * constructor
     * 
     * @param networkHelper
     *            ネットワークヘルパー
     * @param connectionInfo
     *            サービス状態の取得を行うURLを保持するサーバアクセス情報
     */
    public ServiceStatusChecker(NetworkHelper networkHelper, ServerAccessInfo connectionInfo) {
        // Only connectionInfo is null-checked; networkHelper is passed to the downloader as given.
        this.mConnectionInfo = Preconditions.checkNotNull(connectionInfo);
        this.mSimpleDownLoader = new SimpleTextDownloader(networkHelper);
    }

    /**
     * サービス状態(ServiceStatus)の取得
     * 
     * @param clientAppInfo
     *            クライアントアプリ情報
     * @return サービス状態(ServiceStatus)
     */
    public ServiceStatus getServiceStatus(ClientAppInfo clientAppInfo) {
        Preconditions.checkNotNull(clientAppInfo);
        LogWriter.writePerformanceLog(TransitTimeClientKey.C_SERVICE_STATUS_START);
        // URLの文字列連結
        String makedUrl = makeUrl(clientAppInfo);

        // downloadするテキストを格納する変数
        String result = null;
        // downloadテキストをServiceStatusオブジェクトに変換した後の変数
        ServiceStatus serviceStatus = null;

        // Both exception types are ignored, so serviceStatus stays null on a network failure.
        try {
            // URLからText形式のファイルをダウンロードする
            result = mSimpleDownLoader.downloadText(makedUrl);
            mLogger.debug("ServiceStatusChecker.downloadText {}", result);

            // ダウンロードしたText形式のテキストファイルをServiceStatusオブジェクトに変換する
            serviceStatus = convertStrToObj(result);

        } catch (IOException e) {
            // サービス状態へのアクセス失敗は正常系として無視
        } catch (SAgentHttpClientException e) {
            // 上に同じ
        }

        // Written on the success path and the failure path alike, because the exceptions above are
        // caught.
        LogWriter.writePerformanceLog(TransitTimeClientKey.C_SERVICE_STATUS_END);
        return serviceStatus;
    }

    // String to Objectに変換
    // 主にサービス状態を取得するconvertStrToObj処理
    private ServiceStatus convertStrToObj(String str) {
        ServiceStatus result = null;
        // txtファイルをServiceStatusオブジェクトに変換する
        // 例外が発生したらnullを返す
        try {
            // A parse failure is ignored and result stays null, the same outcome as a failed
            // download.
            result = sJsonSerializer.deserialize(str, ServiceStatus.class);
        } catch (SAgentSerializationParseException e) {
        }
        return result;
    }

    // URL文字列を生成する。
    private String makeUrl(ClientAppInfo clientAppInfo) {
        StringBuilder builder = new StringBuilder();
        // Appended with no separator. With base ".../status/" and locale ja_JP, the URL is
        // ".../status/ja_JP.txt", so the base must already end with its separator.
        builder.append(mConnectionInfo.getServiceStatusUrl());
        builder.append(clientAppInfo.getLocaleForAgentSpeech().toString());
        builder.append(".txt");
        return builder.toString();
    }

}
