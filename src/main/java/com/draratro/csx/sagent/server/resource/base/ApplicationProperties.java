/*
 * Loads application.properties from the classpath root into a lazily created single instance and
 * serves its values by enum key. A key that is not present is logged as an error and returned as
 * null. getResourceFilesPath and getInfoBasePath join the disk directory that holds the loaded
 * file with a configured subfolder. openResourceAsStream resolves the resource_files_path
 * subfolder on the classpath instead.
 */
package com.draratro.csx.sagent.server.resource.base;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * プロパティファイル(application.properties)の読み込みを行うクラス
 */
public final class ApplicationProperties extends Properties {

    private static final long serialVersionUID = 1L;

    private final Logger mLogger = LoggerFactory.getLogger(ApplicationProperties.class);

    /** ベースファイル */
    private static final String BASE_NAME = "/application.properties";

    /** インスタンス */
    private static ApplicationProperties sInstance;

    /**
     * コンストラクタ
     */
    private ApplicationProperties() {
        // getResourceAsStream yields null when the file is absent from the classpath;
        // Properties.load then throws NullPointerException, which this catch does not turn into
        // SAgentException.
        InputStream is = this.getClass().getResourceAsStream(BASE_NAME);
        try {
            super.load(is);
        } catch (IOException e) {
            throw new SAgentException(SAgentErrorCode.RESOURCE_ERROR, "ApplicationProperties properties file IOException ", e);
        } finally {
            // Closed in finally so the stream is released whether loading succeeded or threw; a
            // failure to close is only logged.
            closeStream(is);
        }
        // Runs after loading so the debug log lists every key and value that was read.
        outputLogLoadRoot();
    }

    /**
     * インスタンス取得
     *
     * @return ApplicationPropertiesインスタンス
     */
    public static ApplicationProperties getInstance() {
        // The file is read on the first call; later calls return the same object.
        if (sInstance == null) {
            sInstance = new ApplicationProperties();
        }
        return sInstance;
    }

    /**
     * プロパティ取得
     *
     * @param applicationPropertiesKey キー
     * @return value プロパティ値
     */
    public String getProp(ApplicationPropertiesKey applicationPropertiesKey) {
        // The enum constant's name is the property key, e.g.
        // ApplicationPropertiesKey.clientVersionCheckSpan looks up clientVersionCheckSpan.
        String value = this.getProperty(applicationPropertiesKey.name());
        // A key that is not present is logged and passed back as null, so callers must handle
        // null.
        if (value == null) {
            mLogger.error("No Properties. key=" + applicationPropertiesKey.name());
        }
        return value;
    }

    /**
     * 各種リソースファイルの格納ベースパスを取得する
     *
     * @return 各種リソースファイルの格納ベースのフルパス
     */
    public String getResourceFilesPath() {

        URL url = this.getClass().getResource(BASE_NAME);
        File configFile = new File(url.getPath());
        String configParent = configFile.getParent();
        // E.g. with /opt/app/conf/application.properties and resource_files_path=res, this yields
        // /opt/app/conf/res on Unix.
        String path = configParent + File.separator + getProp(ApplicationPropertiesKey.resource_files_path);

        return path;
    }

    /**
     * リソースをストリームとして取得する
     *
     * @param resourceName リソースファイル名
     * @return リソースのストリーム
     */
    public InputStream openResourceAsStream(String resourceName) {
        String resourceFilePath = getProp(ApplicationPropertiesKey.resource_files_path);
        // Looked up on the classpath, e.g. resource_files_path=res and name component_config.list
        // gives /res/component_config.list.
        return this.getClass().getResourceAsStream("/"
            + resourceFilePath + "/" + resourceName);
    }

    /**
     * 各種リソースファイルの格納ベースパスを取得する
     *
     * @return 各種リソースファイルの格納ベースのフルパス
     */
    public String getInfoBasePath() {

        URL url = this.getClass().getResource(BASE_NAME);
        File configFile = new File(url.getPath());
        String configParent = configFile.getParent();
        // Same resolution as getResourceFilesPath, but with the info_resource_files_base_path
        // subfolder.
        String path
            = configParent + File.separator + getProp(ApplicationPropertiesKey.info_resource_files_base_path);

        return path;
    }

    /**
     * ロード完了ログ
     */
    private void outputLogLoadRoot() {
        // keySet iterates in hashtable order, so the log lines come out unordered.
        for (Object key : this.keySet()) {
            mLogger.debug("### load application.properties # {} = {}", new Object[]{key, this.get(key)});
        }
    }

    /**
     * ストリームクローズ
     */
    private boolean closeStream(Closeable closable) {
        // Null is accepted so a stream that was never opened can be passed; only a failing close
        // returns false.
        if (closable != null) {
            try {
                closable.close();
            } catch (IOException e) {
                mLogger.error("stream close error", e);
                return false;
            }
        }
        return true;
    }
}
