/*
 * Drives configuration data installs through one ConfigDataInstallManager per archive name,
 * created on first use and kept in a map for the life of this object. setArchiveName picks the
 * current manager; the check, download, update, remove and abort calls then act on it, and throw
 * IllegalStateException if none has been picked. Download and update first read the manager's
 * install state and start work only for the states they list. configInstalledCheck works on any
 * archive without changing the current one.
 */
package jp.co.draratro.agent.client.model.config;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.data_install.data_install_executor.checker.DataInstallCheckerResult;
import com.draratro.csx.sagent.client.data_install.data_install_executor.exception.DataInstallException;
import com.draratro.csx.sagent.client.service.lib.config.ConfigDataInstallExecutor;
import com.draratro.csx.sagent.client.service.lib.config.ConfigDataInstallManager;
import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.data_install.DataInstallState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.draratro.agent.client.BuildConfig;
import jp.co.draratro.agent.client.model.debug.DebugSettingModel;
import jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 設定ファイルのインストール処理クラス
 *
 */
public class ConfigInstallerImpl implements ConfigInstaller {

    /**
     * Debug用archive config ディレクトリ(ノーマルのバージョン)
     */
    public static final String DEBUG_NORMAL_CONFIG_DIR = "";

    /**
     * Debug用archive config ディレクトリ(テスト用のバージョン)
     */
    public static final String DEBUG_TEST_CONFIG_DIR = "test/content_test/";

    /**
     * Debug用archive config ディレクトリ(アップデートのテスト用バージョン)
     */
    public static final String DEBUG_UPDATE_CONFIG_DIR = "test/update_test/";

    /**
     * ConfigファイルのベースURLを示すキー名
     */
    private static final String CONFIG_BASE_URL_KEY = "INFO_SERVER_CONFIG_BASE_URI";

    /**
     * アーカイブ名に紐づいて{@link ConfigDataInstallManager}を取得するためのマップ
     */
    private final Map<String, ConfigDataInstallManager> mInstallManagers = new ConcurrentHashMap<>();

    /**
     * 設定系ファイルのURL
     */
    private String mConfigBaseUrl;

    /**
     * The current manager chosen by setArchiveName. It is null until the first such call and is
     * replaced by each later one.
     */
    private ConfigDataInstallManager mConfigDataInstallManager;

    /**
     * Logger
     */
    private Logger mLogger = LoggerFactory.getLogger(ConfigInstallerImpl.class);

    /**
     * アプリケーションコンテキスト
     */
    private final Context mAppContext;

    /**
     * Configインストールの結果を送信するリスナー。
     */
    private final ConfigUpdateResponder mConfigUpdateResponder;

    /**
     * コンストラクタ
     *
     * @param appContext
     *            アプリケーションコンテキスト
     * @param configUpdateResponder
     *            Configインストールの結果を送信するリスナー。
     */
    public ConfigInstallerImpl(Context appContext, ConfigUpdateResponder configUpdateResponder) {
        // Both arguments are required; a null throws NullPointerException here.
        mAppContext = Preconditions.checkNotNull(appContext);
        mConfigUpdateResponder = Preconditions.checkNotNull(configUpdateResponder);
    }

    @Override
    public synchronized void setArchiveName(String archiveName, String configDebugUrl) {
        mLogger.trace("setArchiveName() : archiveName={}, configDebugUrl={}", archiveName, configDebugUrl);
        // A null archive name throws NullPointerException after the trace line is written, and the
        // current manager is left unchanged.
        Preconditions.checkNotNull(archiveName);
        mConfigDataInstallManager = getConfigDataInstallManager(archiveName, configDebugUrl);
    }

    /**
     * アーカイブ名にひも付く{@link ConfigDataInstallManager}があればそれを、無ければ生成して返す。
     *
     * @param archiveName
     *            アーカイブ名
     * @param configDebugUrl
     *            configDebugUrl
     * @return {@link ConfigDataInstallManager}
     */
    private synchronized ConfigDataInstallManager getConfigDataInstallManager(String archiveName, String configDebugUrl) {
        // Map内にあればそれを返す
        ConfigDataInstallManager dataInstallManager = mInstallManagers.get(archiveName);
        // The map is keyed by archive name alone, so configDebugUrl only matters on the first call
        // for an archive. For example, a first call with "a" and "test/update_test/" builds the
        // URL with that directory, and a later call with "a" and "" returns the same manager and
        // URL.
        if (dataInstallManager == null) {
            // なければConfigDataInstallManagerを作成
            String configUrl = createConfigUrl(archiveName, configDebugUrl);
            dataInstallManager = new ConfigDataInstallManager(mAppContext, mAppContext, mAppContext.getPackageName(),
                    configUrl, archiveName, mConfigUpdateResponder, ConfigDataInstallExecutor.class);
            // mapに登録し返す
            mInstallManagers.put(archiveName, dataInstallManager);
            mLogger.trace("setArchiveName() : create ConfigDataInstallManager archiveName={}, configUrl={}", archiveName, configUrl);
        }
        return dataInstallManager;
    }

    @Override
    public void configDataInstallCheck(boolean checkHashFlag, boolean checkDownloadableFlag) {
        mLogger.trace("configDataInstallCheck() : hashCheck={}, downloadableCheck={}", checkHashFlag, checkDownloadableFlag);
        // Unless setArchiveName has run first, this throws IllegalStateException; otherwise both
        // flags go unchanged to the current manager.
        Preconditions.checkState(mConfigDataInstallManager != null, "Call setArchiveName() before this");
        mConfigDataInstallManager.startCheck(checkHashFlag, checkDownloadableFlag);
    }

    @Override
    public DataInstallCheckerResult configInstalledCheck(String archiveName, String configDebugUrl) throws DataInstallException, InterruptedException {
        // Uses the manager for the given archive, creating and caching it if needed, but leaves
        // the current manager alone. Both check flags are false here, and a null archive name
        // fails in the ConcurrentHashMap lookup with NullPointerException.
        return getConfigDataInstallManager(archiveName, configDebugUrl).check(false, false);
    }

    @Override
    public void configDataInstallDownload() {
        mLogger.trace("configDataInstallDownload()");
        Preconditions.checkState(mConfigDataInstallManager != null, "Call setArchiveName() before this");
        // ダウンロード（更新）実行
        DataInstallState installState = mConfigDataInstallManager.getDataInstallStates();
        // Download starts only for the three states that need data fetched. Update states,
        // INSTALLED_NO_DOWNLOAD and any other state are ignored without notice.
        switch (installState) {
        // 新ConfigがDLされていない場合
        case NOT_INSTALLED_MUST_DOWNLOAD:
        case INSTALLED_CAN_DOWNLOAD:
        case INSTALLED_MUST_DOWNLOAD:
            mConfigDataInstallManager.startDownload();
            break;
        default:
            // do nothing
            break;
        }
    }

    @Override
    public void configDataInstallUpdate() {
        mLogger.trace("configDataInstallUpdate()");
        Preconditions.checkState(mConfigDataInstallManager != null, "Call setArchiveName() before this");
        // インストール実行
        DataInstallState installState = mConfigDataInstallManager.getDataInstallStates();
        // Update starts for every download state as well as every update state. So after a check
        // that asked for a download, calling this method instead of configDataInstallDownload
        // still starts an update, while INSTALLED_NO_DOWNLOAD does nothing.
        switch (installState) {
        // 新ConfigがDLされていない場合
        case NOT_INSTALLED_MUST_DOWNLOAD:
        case INSTALLED_CAN_DOWNLOAD:
        case INSTALLED_MUST_DOWNLOAD:
            // 新Configがインストールされていない場合
        case NOT_INSTALLED_MUST_UPDATE:
        case INSTALLED_CAN_UPDATE:
        case INSTALLED_MUST_UPDATE:
            mConfigDataInstallManager.startUpdate();
            break;
        default:
            // do nothing
            break;
        }
    }

    @Override
    public void configDataInstallRemove() {
        mLogger.trace("configDataInstallRemove()");
        Preconditions.checkState(mConfigDataInstallManager != null, "Call setArchiveName() before this");
        // Removal is started whatever the install state is.
        mConfigDataInstallManager.startRemove();
    }

    @Override
    public void configDataInstallAbort() {
        mLogger.trace("configDataInstallAbort()");
        Preconditions.checkState(mConfigDataInstallManager != null, "Call setArchiveName() before this");
        mConfigDataInstallManager.abort();
    }

    /**
     * Config取得URLを生成する。
     *
     * @param archiveName
     *            archive名
     * @param configDebugUrl
     *            configデバッグUrl
     * @return Config取得URL
     */
    private String createConfigUrl(String archiveName, String configDebugUrl) {
        // The base URL is loaded once and then reused, so whatever DebugSettingModel returned the
        // first time is kept. This method runs only inside the synchronized
        // getConfigDataInstallManager, so the lazy load happens under the instance lock.
        if (mConfigBaseUrl == null) {
            SAgentConfig sagentConfigProperties = SAgentConfigLoader.loadProperties(mAppContext);
            // A missing key throws IllegalStateException and leaves mConfigBaseUrl null, so the
            // next call for an uncached archive loads the properties again.
            Preconditions.checkState(sagentConfigProperties.containsKey(CONFIG_BASE_URL_KEY),
                    "Must have config url property.");
            mConfigBaseUrl = new DebugSettingModel(mAppContext).getConfigBaseUrl(sagentConfigProperties.get(CONFIG_BASE_URL_KEY));
        }
        // Parts are appended in a fixed order: base URL, app id, debug directory, then archive
        // name.
        String configUrl = new ConfigUrlBuilder()
                .appendConfigBaseUrl(mConfigBaseUrl)
                .appendAppId(BuildConfig.CONFIG_URL_APP_ID)
                .appendDebugDir(configDebugUrl)
                .appendArchiveName(archiveName)
                .build();
        mLogger.trace("createConfigUrl() : archiveName={}, result={}", archiveName, configUrl);
        return configUrl;
    }

}
