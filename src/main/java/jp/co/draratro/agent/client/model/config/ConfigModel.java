package jp.co.draratro.agent.client.model.config;

import android.content.Context;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallArchive;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallConfig;
import com.draratro.csx.sagent.client.data_install.data_install_executor.checker.DataInstallCheckerResult;
import com.draratro.csx.sagent.client.data_install.data_install_executor.exception.DataInstallException;
import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.data_install.DataInstallError;
import com.draratro.csx.sagent.util.data_install.DataInstallState;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.debug.DebugSettingModel;
import jp.co.draratro.agent.client.model.logger.EventLogger;
import jp.co.draratro.agent.client.model.media_player.sysres.GsonSysResloader;
import jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder;
import jp.co.draratro.agent.client.model.setting.UserPreference;
import jp.co.draratro.agent.client.model.voice.DefaultVoiceCollector;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of {@link ConfigUpdateResponder.ConfigDataInstallListener}.
 * This is to control Config data updating routine based on the state of it.
 */
public class ConfigModel extends BaseModel implements ConfigUpdateResponder.ConfigDataInstallListener {

    private static final String CONFIG_DATA_DOWNLOAD_START = "CONFIG_DATA_DOWNLOAD_START";
    private static final String CONFIG_DATA_DOWNLOAD_COMPLETED = "CONFIG_DATA_DOWNLOAD_COMPLETED";
    private static final String CONFIG_DATA_INSTALL_START = "CONFIG_DATA_INSTALL_START";
    private static final String CONFIG_DATA_INSTALL_COMPLETED = "CONFIG_DATA_INSTALL_COMPLETED";

    private final Logger mLogger = LoggerFactory.getLogger(ConfigModel.class);

    /**
     * 24 h × 60 × 60 × 1000 = 86,400,000 ms, which still fits in int arithmetic before widening to
     * long.
     */
    private static final long CONFIG_UPDATE_CHECK_DURATION_MILLIS = 24 * 60 * 60 * 1000;

    private final Context mContext;

    private ConfigDataInstallState mConfigInstallState;

    private final ConfigInstaller mConfigInstaller;

    private long mDownloadStartMillis;

    private long mInstallStartMillis;

    private final ModelProvider mModelProvider;

    private final EventLogger mEventLogger;

    private final UserPreference mUserPreference;

    private Map<String, GsonSysResloader> mCashedSysResDataMap;

    private DataInstallArchive mCurrentDownloadableArchive;

    private final SAgentConfig mSAgentConfig;

    private String mUsingArchiveName;

    // Archive being checked by a currently running update check process
    private String mCurrentCheckingArchive;

    /**
     * Preference lookup and SAgent config loading run here, so construction needs a usable
     * Context.
     */
    public ConfigModel(Context context,
                       ConfigInstaller configInstaller,
                       ModelProvider modelProvider,
                       EventLogger eventLogger
    ) {
        super(context);
        mContext = context;
        mConfigInstaller = Preconditions.checkNotNull(configInstaller);
        mModelProvider = Preconditions.checkNotNull(modelProvider);
        mEventLogger = Preconditions.checkNotNull(eventLogger);

        mConfigInstallState = new ConfigDataInstallIdleState();

        mUserPreference = (UserPreference) PreferenceFactory.createFactory(
                getContext(), getContext().getPackageName()).getPreference(UserPreference.class
        );
        mCashedSysResDataMap = new HashMap<>();

        mSAgentConfig = SAgentConfigLoader.loadProperties(context);
    }

    /**
     * Checking installation of Configuration which requested by argument.
     *
     * @param checkingArchiveName  the name for Voice Config part which will be checked
     */
    public synchronized void checkCurrentConfigUpdate(String checkingArchiveName) {
        // The checking archive is recorded only when checkConfigInstall will start a new check.
        // Both this method and the check callbacks are synchronized, so a completion delivered on
        // another thread cannot clear this field before it is set.
        if (!isChecking() && !isProcessing()) {
            mCurrentCheckingArchive = checkingArchiveName;
        }
        checkConfigInstall(checkingArchiveName , false, true);
    }

    /**
     * Checking installation of specified Configuration.
     *
     * @param checkingArchiveName  the name for Voice Config part which will be checked
     * @param hashCheck            whether or not to check hash
     * @param downloadableCheck    whether or not to check downloadable update
     */
    public synchronized void checkConfigInstall(final String checkingArchiveName, final boolean hashCheck, final boolean downloadableCheck) {
        mLogger.trace("checkConfigInstall() : checkingArchiveName={}, hashCheck={}, downloadableCheck={}", checkingArchiveName, hashCheck, downloadableCheck);

        // Only one check may run at a time; a second request is dropped, not queued.
        if (isChecking()) {
            mLogger.warn("checkConfigInstall() :now checking");
            return;
        }

        // No check is started while a download, update or removal is running.
        if (isProcessing()) {
            mLogger.warn("checkConfigInstall() :now processing[{}]", mConfigInstallState);
            return;
        }

        // The state is switched before the installer starts, so installer callbacks are routed to
        // the checking state.
        changeState(new ConfigDataInstallCheckingState());

        DebugSettingModel debugSettingModel = (DebugSettingModel) mModelProvider.getModel(ModelType.DEBUG_SETTING);
        // The archive name must be set before the check, since the installer works on whatever
        // name was set last.
        mConfigInstaller.setArchiveName(checkingArchiveName, debugSettingModel.getConfigUrl());

        mConfigInstaller.configDataInstallCheck(hashCheck, downloadableCheck);
    }

    /**
     * Checking whether or not to need TTS resource updating.
     *
     * @return true: need TTS resource updating; false: some other cases
     */
    private boolean needsCheckTTSResourceUpdating() {
        final VoiceModel voiceModel = (VoiceModel) mModelProvider.getModel(ModelType.VOICE);
        Locale locale = voiceModel.getCurrentLocale();
        return (locale != null && !"".equals(locale.toString()));
    }

    /**
     * Start to download data for install Configuration.
     */
    public void downloadConfigInstall() {
        // Unlike checkConfigInstall, this does not test isProcessing first; the state is replaced
        // unconditionally.
        changeState(new ConfigDataInstallDownloadingState());
        mConfigInstaller.configDataInstallDownload();
    }

    /**
     * Start to remove data for install Configuration.
     */
    public void removeConfigInstall() {
        changeState(new ConfigDataInstallRemovingState());
        mConfigInstaller.configDataInstallRemove();
    }

    /**
     * Same as removeConfigInstall(), but first points the installer at the given archive.
     */
    public void removeConfigInstall(final String configName) {
        changeState(new ConfigDataInstallRemovingState());
        DebugSettingModel debugSettingModel = (DebugSettingModel) mModelProvider.getModel(ModelType.DEBUG_SETTING);
        mConfigInstaller.setArchiveName(configName, debugSettingModel.getConfigUrl());
        mConfigInstaller.configDataInstallRemove();
    }

    /**
     * Abort Configuration installation.
     */
    public void abortConfigInstall() {
        // Idle is set before the abort call, so isProcessing() is already false while the
        // installer winds down.
        changeState(new ConfigDataInstallIdleState());
        mConfigInstaller.configDataInstallAbort();
    }

    /**
     * @return current Config state.
     */
    public ConfigDataInstallState getConfigInstallState() {
        return mConfigInstallState;
    }

    /**
     * @return true if Config processing is running; otherwise false.
     */
    public boolean isProcessing() {
        // A running check is not counted as processing.
        return isDownloading() || isUpdating() || isRemoving();
    }

    /**
     * @return true if Config checking is running; otherwise false.
     */
    public boolean isChecking() {
        return mConfigInstallState instanceof ConfigDataInstallCheckingState;
    }

    /**
     * @return true if Config downloading is running; otherwise false.
     */
    public boolean isDownloading() {
        return mConfigInstallState instanceof ConfigDataInstallDownloadingState;
    }

    /**
     * @return true if Config updating is running; otherwise false.
     */
    public boolean isUpdating() {
        return mConfigInstallState instanceof ConfigDataInstallUpdatingState;
    }

    /**
     * @return true if Config removing is running; otherwise false.
     */
    public boolean isRemoving() {
        return mConfigInstallState instanceof ConfigDataInstallRemovingState;
    }

    /**
     * run Config update process when necessary
     */
    public void runConfigUpdateWhenNecessary() {
        // A running check does not block this; only download, update or removal does.
        if (isProcessing()) {
            // TTS update work is already running. should be quit.
            mLogger.warn("runConfigUpdateWhenNecessary(): config is processing");
            return;
        }

        if (isNecessaryToCheckConfigUpdate()) {
            mLogger.trace("runConfigUpdateWhenNecessary() : postEvent CONFIG_UPDATE_CHECK");
            postEvent(new ConfigEvent(ConfigEvent.ConfigEventType.CONFIG_UPDATE_CHECK));
        }
    }

    /**
     * To check whether or not TTS need update.
     *
     * @param event	{@link ConfigEvent} which needs to be posted if need to.
     *  					It can not post if the argument is null.
     * @return	true : need to; false : not need to.
     */
    public boolean checkTTSUpdateIsNecessary(ConfigEvent event) {
        // With a null event the result is still computed and returned; nothing is posted.
        boolean isNeedUpdateTTS = isNecessaryToUpdateTTS();
        if (isNeedUpdateTTS && event != null) {
            postEvent(event);
        }
        return isNeedUpdateTTS;
    }

    /**
     * To check whether or not need to update TTS data by comparing the installed config base url
     * with the base uri from SAgent config.
     *
     * @return	true : need to; false : not need to.
     */
    private boolean isNecessaryToUpdateTTS() {

        // base uri from SAgent config.
        final String sagentConfigBaseUrl = ((DebugSettingModel) mModelProvider.getModel(ModelType.DEBUG_SETTING))
                .getConfigBaseUrl(mSAgentConfig.get("INFO_SERVER_CONFIG_BASE_URI"));
        // Throws NullPointerException if the SAgent config has no INFO_SERVER_CONFIG_BASE_URI
        // entry.
        Preconditions.checkNotNull(sagentConfigBaseUrl);

        // base uri from installed TTS config.
        final VoiceModel voiceModel = (VoiceModel) mModelProvider.getModel(ModelType.VOICE);
        Locale locale = voiceModel.getCurrentLocale();
        // A null locale, or one whose string form is empty, never triggers an update and no file
        // is read.
        if (locale == null || "".equals(locale.toString())) {
            // invalid locale should not to update TTS data.
            return false;
        }
        // Filled lazily from the default voice of the current locale, and only while empty; a
        // value set by setCurrentConfig is kept.
        if (StringUtils.isEmpty(mUsingArchiveName)) {
            mUsingArchiveName = (new DefaultVoiceCollector(mContext))
                    .getVoiceObject(voiceModel.getCurrentLocale()).getArchiveName();
        }

        boolean needUpdate = false;
        try {
            // Reads <filesDir>/<archive name>/data-install-config.
            DataInstallConfig dataInstallConfig = DataInstallConfig.readFromFile(
                    mContext,
                    mContext.getFilesDir().getAbsolutePath()
                            +
                    "/"
                            +
                    mUsingArchiveName
                            +
                    "/"
                            +
                    "data-install-config"
            );
            String configBaseUrl = dataInstallConfig.getBaseUrl();

            // An installed v4 base URL with a v5 configured base URL is never treated as needing
            // an update.
            if (configBaseUrl.contains("/v4/") && sagentConfigBaseUrl.contains("/v5/")) {
                // NOT need to be updated TTS data.
                return needUpdate;
            }

            // The expected URL is the configured base plus "xea10/", with every "PreProd/"
            // removed; "base/PreProd/v5/" becomes "base/v5/xea10/".
            String convertedSagentConfigBaseUrl = (sagentConfigBaseUrl + "xea10/")
                    .replace("PreProd/", "");
            if (!convertedSagentConfigBaseUrl.equals(configBaseUrl)) {
                // need to be updated TTS data.
                needUpdate = true;
            }
        } catch (Exception e) {
            // Any exception here, such as a missing config file or a null base URL, results in
            // false.
            mLogger.error("couldn't get DataInstallConfig", e);
        }
        return needUpdate;
    }

    private boolean isNecessaryToCheckConfigUpdate() {
        long lastConfigCheckTimeMillis = mUserPreference.getLongValue("config_check_time_key");
        // If the stored time lies in the future, elapsed time is negative and no check is due
        // until the clock passes it.
        long elapsedTimeMillis = System.currentTimeMillis() - lastConfigCheckTimeMillis;

        // Due once at least 24 hours have passed; exactly 24 hours counts as due.
        boolean needCheck = CONFIG_UPDATE_CHECK_DURATION_MILLIS <= elapsedTimeMillis ? true : false;
        mLogger.debug("isNecessaryToCheckConfigUpdate() : needCheck={}", needCheck);

        return needCheck;
    }

    /**
     * Update the last Config check time unless the checked state requires a download.
     * Only done while a current config update check is running.
     *
     * @param state checked DataInstallState
     */
    void updateConfigCheckTime(DataInstallState state) {
        mLogger.debug("updateConfigCheckTime() : state={}", state);
        // Only checks started through checkCurrentConfigUpdate set this; other checks never touch
        // the stored time.
        if (mCurrentCheckingArchive == null) {
            mLogger.debug("updateConfigCheckTime() : not current locale update");
            return;
        }

        // The MUST_DOWNLOAD states leave the time unchanged, so the next
        // runConfigUpdateWhenNecessary checks again. A null state is not contained in the EnumSet
        // and does update the time.
        if (!EnumSet.of(DataInstallState.INSTALLED_MUST_DOWNLOAD, DataInstallState.NOT_INSTALLED_MUST_DOWNLOAD)
                .contains(state)) {
            mUserPreference.setLongValue("config_check_time_key", System.currentTimeMillis());
            mLogger.debug("updateConfigCheckTime() : update last check time. state={}", state);
        } else {
            mLogger.debug("updateConfigCheckTime() : not update last check time. state={}", state);
        }
    }

    /* * * * * * Check callbacks * * * * * * * */

    /**
     * Notification of startup of Config state check.
     * {@inheritDoc}
     */
    @Override
    public void onCheckStarted(boolean isStarted) {
        // In every callback, a notification with isStarted false is ignored entirely.
        if (!isStarted) {
            return;
        }
        mLogger.debug("onCheckStarted state: {}", mConfigInstallState);
        mConfigInstallState.onCheckStarted(this);
    }

    /**
     * Notification of normal termination of Config state check.
     * {@inheritDoc}
     */
    @Override
    public synchronized void onCheckCompleted(boolean isStarted, DataInstallState state, DataInstallCheckerResult checkerResult) {

        if (!isStarted) {
            return;
        }

        mLogger.debug("onCheckCompleted: {}", mConfigInstallState);

        // Stored before the state handler runs; the download and install logging later requires it
        // to be non-null.
        mCurrentDownloadableArchive = checkerResult.getDownloadableArchive();
        mConfigInstallState.onCheckCompleted(this , state);

        // Cleared only after the state handler, so updateConfigCheckTime reached from it still
        // sees the archive. Failure and abort clear it too.
        mCurrentCheckingArchive = null;
    }

    /**
     * Notification of abnormal termination of Config state check.
     * {@inheritDoc}
     */
    @Override
    public synchronized void onCheckFailed(boolean isStarted, DataInstallError error) {
        if (!isStarted) {
            return;
        }

        mLogger.debug("onCheckFailed: mConfigInstallState={}, error={}", mConfigInstallState, error);
        mConfigInstallState.onFailed(this, error);

        mCurrentCheckingArchive = null;
    }

    /**
     * Notification of stopping of Config state check.
     * {@inheritDoc}
     */
    @Override
    public synchronized void onCheckAborted(boolean isStarted) {
        if (!isStarted) {
            return;
        }

        mLogger.debug("onCheckAborted: {}", mConfigInstallState);
        mConfigInstallState.onAborted(this);

        mCurrentCheckingArchive = null;
    }

    /* * * * * * Download callbacks * * * * * * * */

    /**
     * Notification of startup of download of data for install config.
     * {@inheritDoc}
     */
    @Override
    public void onDownloadStarted(boolean isStarted) {
        if (!isStarted) {
            return;
        }
        mLogger.debug("onDownloadStarted: {}", mConfigInstallState);
        mConfigInstallState.onDownloadStarted(this);

        // A start time of 0 passed to loggingConfigDownloads means the log carries no elapsed-time
        // suffix.
        mDownloadStartMillis = System.currentTimeMillis();
        // Throws NullPointerException unless an earlier completed check supplied a downloadable
        // archive.
        loggingConfigDownloads(CONFIG_DATA_DOWNLOAD_START, 0);
    }

    /**
     * This is called periodically after download of data for install Configuration started.
     * This provides current download progress.
     * {@inheritDoc}
     */
    @Override
    public void onDownloadProgress(boolean isStarted, int progressPercents) {
        if (!isStarted) {
            return;
        }
        mLogger.debug("onDownloadProgress: mConfigInstallState={}, progressPercents={}", mConfigInstallState, progressPercents);
        mConfigInstallState.onDownloadProgress(this, progressPercents);
    }

    /**
     * Notification of normal termination of download config data process.
     * {@inheritDoc}
     */
    @Override
    public void onDownloadCompleted(boolean isStarted) {
        if (!isStarted) {
            return;
        }
        mLogger.debug("onDownloadCompleted: {}", mConfigInstallState);
        mConfigInstallState.onDownloadCompleted(this);

        // If no download start was seen, mDownloadStartMillis is still 0 and this gives time since
        // the epoch.
        long downloadElapsedMillis = System.currentTimeMillis() - mDownloadStartMillis;
        loggingConfigDownloads(CONFIG_DATA_DOWNLOAD_COMPLETED, downloadElapsedMillis);
    }

    /**
     * Notification of abnormal termination of download config data process.
     * {@inheritDoc}
     */
    @Override
    public void onDownloadFailed(boolean isStarted, DataInstallError error) {
        if (!isStarted) {
            return;
        }
        mLogger.debug("onDownloadFailed: mConfigInstallState={}, error={}", mConfigInstallState, error);
        mConfigInstallState.onFailed(this, error);
    }

    /**
     * Notification of stopping of download config data.
     * {@inheritDoc}
     */
    @Override
    public void onDownloadAborted(boolean isStarted) {
        if (!isStarted) {
            return;
        }
        mLogger.debug("onDownloadAborted: {}", mConfigInstallState);
        mConfigInstallState.onAborted(this);
    }

    /* * * * * * Update callbacks * * * * * * * */

    /**
     * Notification of startup of update of data for install Config.
     * {@inheritDoc}
     */
    @Override
    public void onUpdateStarted(boolean isStarted) {
        if (!isStarted) {
            return;
        }
        mLogger.debug("onUpdateStarted: {}", mConfigInstallState);
        mConfigInstallState.onUpdateStarted(this);

        // The install duration is measured from here to onUpdateCompleted.
        mInstallStartMillis = System.currentTimeMillis();
        loggingConfigDownloads(CONFIG_DATA_INSTALL_START, 0);
    }

    /**
     * Notification of normal termination of update of data for install Config.
     * {@inheritDoc}
     */
    @Override
    public void onUpdateCompleted(boolean isStarted) {
        if (!isStarted) {
            return;
        }
        mLogger.debug("onUpdateCompleted: {}", mConfigInstallState);
        mConfigInstallState.onUpdateCompleted(this);

        long installElapsedMills = System.currentTimeMillis() - mInstallStartMillis;
        loggingConfigDownloads(CONFIG_DATA_INSTALL_COMPLETED, installElapsedMills);
    }

    /**
     * Notification of abnormal termination of update of data for install Configuration.
     * {@inheritDoc}
     */
    @Override
    public void onUpdateFailed(boolean isStarted, DataInstallError error) {
        if (!isStarted) {
            return;
        }
        mLogger.debug("onUpdateFailed: {}", mConfigInstallState);
        mConfigInstallState.onFailed(this, error);
    }

    /**
     * Notification of stopping of update of data for install Config.
     * {@inheritDoc}
     */
    @Override
    public void onUpdateAborted(boolean isStarted) {
        if (!isStarted) {
            return;
        }
        mLogger.debug("onUpdateAborted: {}", mConfigInstallState);
        mConfigInstallState.onAborted(this);
    }

    /* * * * * * Remove callbacks * * * * * * * */

    /**
     * Notification of startup of removing Config data.
     * {@inheritDoc}
     */
    @Override
    public void onRemoveStarted(boolean isStarted) {
        if (!isStarted) {
            return;
        }
        mLogger.debug("onRemoveStarted: {}", mConfigInstallState);
        mConfigInstallState.onRemoveStarted(this);
    }

    /**
     * Notification of normal termination of removing Config data.
     * {@inheritDoc}
     */
    @Override
    public void onRemoveCompleted(boolean isStarted) {
        if (!isStarted) {
            return;
        }
        mLogger.debug("onRemoveCompleted: {}", mConfigInstallState);
        mConfigInstallState.onRemoveCompleted(this);
    }

    /**
     * Notification of abnormal termination of removing Config data.
     * {@inheritDoc}
     */
    @Override
    public void onRemoveFailed(boolean isStarted, DataInstallError error) {
        if (!isStarted) {
            return;
        }
        mLogger.debug("onRemoveFailed: {}", mConfigInstallState);
        mConfigInstallState.onFailed(this, error);
    }

    /**
     * Notification of stopping of removing Config data.
     * {@inheritDoc}
     */
    @Override
    public void onRemoveAborted(boolean isStarted) {
        if (!isStarted) {
            return;
        }
        mLogger.debug("onRemoveAborted: {}", mConfigInstallState);
        mConfigInstallState.onAborted(this);
    }

    /**
     * Change Config data installation state to the specified one.
     *
     * @param nextState ConfigDataInstallState
     */
    void changeState(ConfigDataInstallState nextState) {
        // Not synchronized and unchecked; any state may replace any other.
        mLogger.debug("changeState {} ⇒ {}", mConfigInstallState, nextState);
        mConfigInstallState = nextState;
    }

    /**
     * Start to install Configuration.
     */
    void updateConfigInstall() {
        changeState(new ConfigDataInstallUpdatingState());

        // The cache entry is keyed by the archive name in use at this moment.
        mConfigInstaller.configDataInstallUpdate();
        // cashed data should be remove after data install processing.
        mCashedSysResDataMap.remove(mUsingArchiveName);
    }

    public String getUsingArchiveName() {
        return mUsingArchiveName;
    }

    /**
     * Set current TTS data install name.
     *
     * @param voicePartArchive TTS data install name
     */
    public void setCurrentConfig(String voicePartArchive) {
        mUsingArchiveName = voicePartArchive;
        mLogger.trace("setCurrentConfig:  mUsingArchiveName = {}", mUsingArchiveName);
    }

    /**
     * The log data is "id:version", plus ":elapsed" when elapsed is non-zero. Id "a", version 3
     * and 1500 ms give "a:3:1500"; an elapsed time of exactly 0 is logged like a start.
     */
    private void loggingConfigDownloads(String event, long downloadElapsedMillis) {
        Preconditions.checkNotNull(mCurrentDownloadableArchive);

        String archiveName = mCurrentDownloadableArchive.getId();
        long archiveVersion = mCurrentDownloadableArchive.getVersion();

        String data = downloadElapsedMillis == 0 ? "" : ":" + String.valueOf(downloadElapsedMillis);
        SAgentClientLoggingLog log = new SAgentClientLoggingLog(event, archiveName + ":" + String.valueOf(archiveVersion) + data);

        mEventLogger.logging(log);
    }

    public void setCashedSysResData(GsonSysResloader sysResData) {
        // Cached under the current archive name; while that name is null, HashMap stores it under
        // the null key.
        mCashedSysResDataMap.put(mUsingArchiveName, sysResData);
    }

    public GsonSysResloader getCashedSysResData() {
        return mCashedSysResDataMap.get(mUsingArchiveName);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ConfigModel.class)
                .add("mConfigInstallState", mConfigInstallState)
                .add("mDownloadStartMillis", mDownloadStartMillis)
                .add("mInstallStartMillis", mInstallStartMillis)
                .add("mCashedSysResDataMap", mCashedSysResDataMap)
                .add("mUsingArchiveName", mUsingArchiveName)
                .add("mCurrentCheckingArchive", mCurrentCheckingArchive)
                .toString();
    }

    public void removeCashedSysResData() {
        mCashedSysResDataMap.remove(mUsingArchiveName);
    }

    /**
     * Returns -1 when nothing is installed, or when the check throws DataInstallException or is
     * interrupted.
     */
    public long getInstalledArchiveVersion(String itemKey) {
        long ret = -1;
        final String taskname = "getArchiveVersion";
        try {
            mLogger.debug("{}({}) enter", taskname, itemKey);
            DebugSettingModel debugSettingModel = (DebugSettingModel) mModelProvider.getModel(ModelType.DEBUG_SETTING);
            String debugConfigUrl = debugSettingModel.getConfigUrl();
            mLogger.debug("{}() debugConfigUrl:\"{}\"", taskname, debugConfigUrl);
            DataInstallArchive archive = mConfigInstaller.configInstalledCheck(itemKey, debugConfigUrl)
                    .getInstalledArchive();
            if (archive != null) {
                ret = archive.getVersion();
            }
        } catch (DataInstallException e) {
            final Throwable cause = e.getCause();
            mLogger.debug("{}() {} cause:{}",
                    taskname,
                    e.getClass().getSimpleName(),
                    cause == null ? null : cause.getClass().getSimpleName());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            mLogger.debug("{}() {}", taskname, e.getClass().getSimpleName());
        } finally {
            mLogger.debug("{}() leave {}", taskname, ret);
        }
        return ret;
    }

}
