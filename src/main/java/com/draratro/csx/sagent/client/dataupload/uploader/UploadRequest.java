/*
 * Abstract base for upload requests; it holds only the server configuration, set once in the
 * constructor and returned unchanged by getServerConfig.
 */
package com.draratro.csx.sagent.client.dataupload.uploader;

import com.draratro.csx.sagent.util.config.Config;

public abstract class UploadRequest {

    private final Config mServerConfig;

    /**
     * コンストラクタ
     *
     * @param serverConfig サーバ設定
     */
    public UploadRequest(final Config serverConfig) {
        mServerConfig = serverConfig;
    }

    /**
     * アップロード先設定を取得する
     *
     * @return サーバ設定
     */
    public Config getServerConfig() {
        return mServerConfig;
    }
}
