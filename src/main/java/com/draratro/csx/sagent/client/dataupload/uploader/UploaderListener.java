package com.draratro.csx.sagent.client.dataupload.uploader;

/**
 * Callback that receives the UploadResult once an upload finishes.
 */
public interface UploaderListener {

    /**
     * アップロードの結果を通知する
     *
     * @param result 結果
     */
    public void onResult(UploadResult result);
}
