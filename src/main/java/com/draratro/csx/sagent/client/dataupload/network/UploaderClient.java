/*
 * Contract for a transport that sends one upload request, reports the outcome to a listener, and
 * can be aborted.
 */
package com.draratro.csx.sagent.client.dataupload.network;

import com.draratro.csx.sagent.client.dataupload.uploader.UploadRequest;
import com.draratro.csx.sagent.client.dataupload.uploader.UploaderListener;

public interface UploaderClient {

    public void upload(UploadRequest request, UploaderListener listener);

    public void abort();
}
