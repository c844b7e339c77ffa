/*
 * Uploads every file in the speech output directory, one at a time, as "audio/speex" through a
 * light S3 client. Each file is deleted after it is accepted. The client's result callback starts
 * the next upload, so the chain moves forward only on success. The first failure ends the run and
 * leaves the remaining files for a later run. The result listener and the closed flag are
 * synchronized, so close() on another thread stops further uploads and notifications. The
 * scheduler runs the task hourly, and only when the battery is at least 60 percent, on charge and
 * online.
 */
package com.draratro.csx.sagent.speech_recognizer_ex.nuance.voiceuploader;

import com.draratro.csx.sagent.client.dataupload.error.UploaderErrorCode;
import com.draratro.csx.sagent.client.dataupload.error.UploaderException;
import com.draratro.csx.sagent.client.dataupload.network.UploaderClient;
import com.draratro.csx.sagent.client.dataupload.network.UploaderClientS3Light;
import com.draratro.csx.sagent.client.dataupload.service.DeviceCondition;
import com.draratro.csx.sagent.client.dataupload.service.ScheduledTaskExecutor;
import com.draratro.csx.sagent.client.dataupload.service.TaskListener;
import com.draratro.csx.sagent.client.dataupload.service.UploaderExecutor;
import com.draratro.csx.sagent.client.dataupload.uploader.UploadFileRequest;
import com.draratro.csx.sagent.client.dataupload.uploader.UploadResult;
import com.draratro.csx.sagent.client.dataupload.uploader.UploaderListener;
import com.draratro.csx.sagent.common.util.SystemContextAndroid;
import com.draratro.csx.sagent.common.util.common.SystemContext;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExFileUtils;
import com.draratro.csx.sagent.speech_recognizer_ex.nuance.NuanceConfigUtils;
import com.draratro.csx.sagent.util.common.TransitTimeClientKey;
import com.draratro.csx.sagent.util.config.Config;
import com.draratro.csx.sagent.util.log.LogWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 音声データ送信の実装。
 *
 */
public class VoiceUploaderExecutor extends UploaderExecutor implements ScheduledTaskExecutor {

    /** 音声ファイルのcontent type */
    private static final String VOICE_FILE_CONTENT_TYPE = "audio/speex";

    /**
     * Loaded on first use and then cached for this executor's lifetime. It is also passed into
     * each UploadFileRequest.
     */
    private Config mServerConfig;

    private UploaderClient mUploaderClient;

    /**
     * Set by close(). It is checked before a run starts and before each file is uploaded.
     */
    private boolean mClosed;

    private final Logger mLogger = LoggerFactory.getLogger(VoiceUploaderExecutor.class);

    /**
     * Each upload result goes to onUploadResult(), which either continues the chain or ends it.
     */
    private UploaderListener mUploaderListener = new UploaderListener() {
        @Override
        public void onResult(UploadResult result) {
            onUploadResult(result);
        }
    };

    private final SystemContext mSystemContext;

    public VoiceUploaderExecutor(SystemContext systemContext) {
        mSystemContext = systemContext;

        mUploaderClient = new UploaderClientS3Light();
    }

    /**
     * アップロードされるファイルのリスト
     */
    private List<File> mUploadFileList;

    protected void uploadVoiceFiles(TaskListener listener) {
        mLogger.debug("VoiceUploader.uploadVoiceFiles()");

        // The listener is stored before the closed check. A closed executor returns without
        // notifying it.
        setResultListener(listener);
        if (isClosed()) {
            return;
        }

        // Both exceptions leave loaded false, which is reported as SERVER_CONFIG_INVALID.
        boolean loaded = false;
        try {
            loaded = loadConfig();
        } catch (IOException e) {
            // 読み込み失敗は下でエラーとして通知する
        } catch (UploaderException e) {
            // 読み込み失敗は下でエラーとして通知する
        }

        if (!loaded) {
            notifyError(UploaderErrorCode.SERVER_CONFIG_INVALID);
            return;
        }

        mUploadFileList = makeUploadFileList();
        uploadNextFile();
    }

    private boolean loadConfig() throws IOException {
        mLogger.debug("VoiceUploader.loadConfig()");
        // A cached config is never reloaded, so one that was invalid keeps failing every run.
        if (mServerConfig != null) {
            return mServerConfig.valid();
        }
        mServerConfig = NuanceConfigUtils.loadConfig(mSystemContext);
        return mServerConfig.valid();
    }

    private List<File> makeUploadFileList() {
        List<File> list = new ArrayList<File>();
        String path = SpeechRecognizerExFileUtils.getOutputDirectory(SystemContextAndroid
                .getApplicationContext(mSystemContext));
        File file = new File(path);

        // A missing directory gives an empty list, and the run then completes at once.
        if (!file.exists()) {
            return list;
        }

        // Every entry returned by listFiles() is queued, in the order that call gives.
        for (File f : file.listFiles()) {
            list.add(f);
        }

        return list;
    }

    private void uploadNextFile() {
        mLogger.debug("VoiceUploader.uploadNextFile()");

        // An empty list ends the run as finished. Otherwise the head file is removed and uploaded.
        if (mUploadFileList.size() == 0) {
            notifyCompleted();
        } else {
            uploadFile(mUploadFileList.remove(0));
        }
    }

    /**
     * 動作完了を通知する。
     */
    private void notifyCompleted() {
        mLogger.debug("VoiceUploader.notifyCompleted()");

        TaskListener listener = getResultListener();
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * エラーを通知する。
     *
     * @param errorCode エラー種類コード
     */
    private void notifyError(UploaderErrorCode errorCode) {
        // The error code is only logged. The listener gets the same onFinished() call as on
        // success.
        mLogger.debug("VoiceUploader.notifyError() : {}", errorCode.name());

        TaskListener listener = getResultListener();
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * 与えられたファイル名を、音声ファイルのサーバー向け名称に変換する。
     *
     * @param fileName ファイル名
     * @return サーバー向け文字列
     */
    private String convertFileNameToServer(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        // A name needs at least three dot-separated parts. "abc.12345678901.spx" becomes
        // "voice/abc/12345678/abc.12345678901.spx", while "rec.spx" is returned unchanged. A
        // second part shorter than 8 characters makes substring throw
        // StringIndexOutOfBoundsException.
        String[] arrays = fileName.split("\\.");

        if (arrays.length < 3) { // format invalid
            return fileName;
        }

        stringBuilder.append("voice/");
        stringBuilder.append(arrays[0]);
        stringBuilder.append("/");
        stringBuilder.append(arrays[1].substring(0, 8));
        stringBuilder.append("/");
        stringBuilder.append(fileName);

        return stringBuilder.toString();
    }

    /**
     * {@link File}をサーバーへアップロードする。
     *
     * @param file アップロード対象
     */
    private void uploadFile(File file) {

        if (isClosed()) {
            return;
        }

        // Empty files are deleted without an upload and the chain moves on. Each empty file adds
        // one nested call through uploadNextFile().
        if (file.length() == 0) {
            deleteUploadedFile(file);
            uploadNextFile();
            return;
        }

        String convertedServerFileName = convertFileNameToServer(file.getName());
        UploadFileRequest request =
                new UploadFileRequest(mServerConfig, file, VOICE_FILE_CONTENT_TYPE, convertedServerFileName);
        // Performance marks are written just before and after the upload() call, then the time
        // list is written out.
        LogWriter.writePerformanceLog(TransitTimeClientKey.C_NUANCE_UPLOAD_START);
        mUploaderClient.upload(request, mUploaderListener);
        LogWriter.writePerformanceLog(TransitTimeClientKey.C_NUANCE_UPLOAD_END);
        LogWriter.outputTimeListLog();
    }

    /**
     * 送信結果を処理する
     *
     * @param result 送信結果
     */
    private void onUploadResult(UploadResult result) {
        // Each request here was built by uploadFile(), so the cast holds.
        UploadFileRequest request = (UploadFileRequest) result.getRequest();
        if (result.isSuccess()) {
            deleteUploadedFile(request.getUploadFile());

            uploadNextFile();
        } else {
            // No file is deleted on failure. The failed file and any still queued stay on disk and
            // are listed again next run.
            notifyError(result.getErrorCode());
        }
    }

    /**
     * サーバーへアップロード済みのファイルを削除する。
     *
     * @param uploadedFile アップロード済みファイル
     */
    private void deleteUploadedFile(File uploadedFile) {
        // If deletion fails, the file stays and is uploaded again next run.
        uploadedFile.delete();
    }

    @Override
    public void close() {
        mLogger.debug("VoiceUploader.close()");

        // The listener is cleared before the closed flag is set. Results that arrive later notify
        // no one, and uploadFile() stops at its closed check.
        setResultListener(null);
        setClosed(true);
    }

    public synchronized boolean isClosed() {
        return mClosed;
    }

    public synchronized void setClosed(boolean closed) {
        this.mClosed = closed;
    }

    private TaskListener mResultListener;

    public synchronized TaskListener getResultListener() {
        return mResultListener;
    }

    public synchronized void setResultListener(TaskListener resultListener) {
        this.mResultListener = resultListener;
    }

    @Override
    public boolean checkExecCondition(DeviceCondition deviceCondition) {
        mLogger.debug("VoiceUploader.checkExecCondition()");

        // All three conditions must hold: battery at or above 60 percent, charger plugged in and
        // network connected. For example, 59 percent while plugged in gives false.
        return (deviceCondition.getBatteryStatus().getPercentage() >= 60
                && deviceCondition.getBatteryStatus().isPlugged() && deviceCondition.isNetworkConnected());
    }

    @Override
    public void excecTask(TaskListener listener) {
        mLogger.debug("VoiceUploader.excecTask()");
        // Here the task runs on the caller's thread. VoiceUploaderThread overrides this to run it
        // on its own thread.
        uploadVoiceFiles(listener);
    }

    /** 送信周期 1時間 */
    private static final long UPLOAD_INTERVAL_MILLIS = 1 * 60 * 60 * 1000;

    @Override
    public long getNextTaskIntervalMillis() {
        mLogger.debug("VoiceUploader.getNextTaskIntervalMillis()");

        // 1 * 60 * 60 * 1000 = 3,600,000 ms.
        return UPLOAD_INTERVAL_MILLIS;
    }
}
