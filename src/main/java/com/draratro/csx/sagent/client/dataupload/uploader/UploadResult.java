package com.draratro.csx.sagent.client.dataupload.uploader;

import com.draratro.csx.sagent.client.dataupload.error.UploaderErrorCode;

/**
 * The immutable outcome of one upload, linked back to the request that produced it.
 */
public class UploadResult {

    private final UploadRequest mRequest;

    /** アップロードの成功/失敗 */
    private final boolean mSuccess;

    /** アップロード失敗の要因 */
    private final UploaderErrorCode mErrorCode;

    /**
     * コンストラクタ
     *
     * @param request リクエスト
     * @param success アップロードの成功/失敗
     * @param code 失敗の要因
     */
    public UploadResult(final UploadRequest request, final boolean success,
            final UploaderErrorCode code) {
        // The success flag and error code are stored as given, without checking that they agree.
        // Callers should test isSuccess() before relying on getErrorCode().
        mRequest = request;
        mSuccess = success;
        mErrorCode = code;
    }

    public UploadRequest getRequest() {
        return mRequest;
    }

    /**
     * アップロードの成功/失敗を判定する
     *
     * @return true - 成功<br>
     *         false - 失敗
     */
    public boolean isSuccess() {
        return mSuccess;
    }

    /**
     * エラーコードを取得する
     *
     * @return エラーコード
     */
    public UploaderErrorCode getErrorCode() {
        return mErrorCode;
    }
}
