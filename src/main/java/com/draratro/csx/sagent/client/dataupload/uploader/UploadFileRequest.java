package com.draratro.csx.sagent.client.dataupload.uploader;

import com.draratro.csx.sagent.util.config.Config;

import java.io.File;

/**
 * A request to upload one local file, with its content type and the name the server should use.
 * All fields are fixed at construction.
 */
public class UploadFileRequest extends UploadRequest {

    /** アップロード対象のファイル */
    private final File mUploadFile;

    /** アップロード対象のコンテントタイプ */
    private final String mContentType;

    /**
     * サーバ側で使用されるファイル名
     */
    private final String mUploadFileNameForServer;

    /**
     * コンストラクタ
     *
     * @param serverConfig サーバ設定
     * @param file アップロードするファイル
     * @param contentType コンテントタイプ
     * @param fileNameForServer サーバ側で使用するファイル名
     */
    public UploadFileRequest(final Config serverConfig, final File file, final String contentType,
            final String fileNameForServer) {
        super(serverConfig);
        mUploadFile = file;
        mContentType = contentType;
        mUploadFileNameForServer = fileNameForServer;
    }

    /**
     * @return the uploadFile
     */
    public File getUploadFile() {
        return mUploadFile;
    }

    /**
     * @return the fileName
     */
    public String getFileName() {
        // This is the local file's own name, which can differ from getUploadFileNameForServer().
        // It throws NullPointerException if the request was built with a null file.
        return mUploadFile.getName();
    }

    /**
     * @return the contentType
     */
    public String getContentType() {
        return mContentType;
    }

    /**
     * サーバサイドで使用するファイル名。
     *
     * @return ファイル名
     */
    public String getUploadFileNameForServer() {
        return mUploadFileNameForServer;
    }
}
