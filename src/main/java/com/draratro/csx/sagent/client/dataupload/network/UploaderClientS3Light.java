/*
 * Uploads one file to an S3 bucket with a small S3 library that sends the whole file in a single
 * put. upload builds a fresh connection from the request's server config, reads the file into
 * memory, puts it with its content type, and passes an UploadResult to the listener. The result is
 * failed with an error code when the put throws UploaderException or IOException. The connection
 * and listener fields are overwritten on each upload call.
 */
package com.draratro.csx.sagent.client.dataupload.network;

import com.amazon.s3.AWSAuthConnection;
import com.amazon.s3.S3Object;
import com.google.common.io.Files;
import com.draratro.csx.sagent.client.dataupload.config.ServerConfigS3;
import com.draratro.csx.sagent.client.dataupload.error.UploaderErrorCode;
import com.draratro.csx.sagent.client.dataupload.error.UploaderException;
import com.draratro.csx.sagent.client.dataupload.uploader.UploadFileRequest;
import com.draratro.csx.sagent.client.dataupload.uploader.UploadRequest;
import com.draratro.csx.sagent.client.dataupload.uploader.UploadResult;
import com.draratro.csx.sagent.client.dataupload.uploader.UploaderListener;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploaderClientS3Light implements UploaderClient {
    private final Logger mLogger = LoggerFactory.getLogger(UploaderClientS3Light.class);

    /** put single upload support : 1MB for light sdk */
    private static final long MAX_UPLOAD_FILE_BYTES = 1024 * 1024;

    private AWSAuthConnection mConnection;

    private UploaderListener mListener;

    @Override
    public void upload(UploadRequest req, UploaderListener listener) {
        mLogger.debug("UploaderClientS3Light.upload() : in");
        mListener = listener;

        UploadFileRequest request = (UploadFileRequest) req;
        createS3Client(request);

        // Stays null on success, and the result's success flag is derived from it: no exception
        // gives (true, null), an oversized file gives (false, UPLOADER_CLIENT_ERROR).
        UploaderErrorCode ec = null;
        try {
            putObject(request);

        } catch (UploaderException e) {
            ec = e.getErrorCode();

        } catch (IOException e) {
            ec = UploaderErrorCode.UPLOADER_CLIENT_ERROR;
        }

        UploadResult result = new UploadResult(request, (ec == null), ec);
        mListener.onResult(result);

        mLogger.debug("UploaderClientS3.upload() : out");
    }

    /**
     * Keys come from the request's config, which must be a ServerConfigS3 for the cast to succeed;
     * this runs before the try block in upload.
     */
    protected void createS3Client(UploadFileRequest request) {
        ServerConfigS3 s3Config = (ServerConfigS3) request.getServerConfig();
        String accessKey = s3Config.get("ACCESS_KEY");
        String secretKey = s3Config.get("SECRET_KEY");
        mConnection = new AWSAuthConnection(accessKey, secretKey);

    }

    private void putObject(UploadFileRequest request) throws IOException {
        String uploadType = request.getContentType();
        S3Object s3Object = createS3Object(request);

        // Headers are passed as a map from header name to a list of values, so the single content
        // type is wrapped in a one-element list.
        Map metadata = new TreeMap();
        List contentTypeList = Arrays.asList(new String[] {
                uploadType
        });
        metadata.put("Content-Type", contentTypeList);

        ServerConfigS3 s3Config = (ServerConfigS3) request.getServerConfig();
        String bucket = s3Config.get("BUCKET");

        String fileName = request.getUploadFileNameForServer();
        mLogger.debug("UploaderClientS3.putObject() : fileName = {}", fileName);

        // Any status other than 200, including other 2xx codes, is turned into a server error.
        if (HttpURLConnection.HTTP_OK != mConnection.put(bucket, fileName, s3Object, metadata).connection.getResponseCode()) {
            throw new UploaderException(UploaderErrorCode.UPLOADER_SERVER_ERROR);
        }
    }

    private S3Object createS3Object(UploadFileRequest request) throws IOException {
        File file = request.getUploadFile();
        if (file.length() > MAX_UPLOAD_FILE_BYTES) {
            throw new IOException("over max file size");
        }
        // Reads the whole file into memory, which the size check above keeps to at most 1MB.
        return new S3Object(Files.toByteArray(file), null);
    }

    @Override
    public void abort() {
        mLogger.debug("UploaderClientS3Light.abort()");
    }

}
