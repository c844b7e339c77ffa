// Stand-in for the Amazon S3 REST client library (com.amazon.s3, not served). Instead of sending the
// object to S3 it stores it locally: <dir>/<bucket>/<key>, where <dir> is the folder named by the
// system property "com.amazon.s3.local.dir" (default: <java.io.tmpdir>/s3-uploads), and the
// headers beside it in <key>.headers. The response's connection reports 200 when stored, 500 when not.
package com.amazon.s3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AWSAuthConnection {

    public static final String LOCAL_DIR_PROPERTY = "com.amazon.s3.local.dir";

    private final String awsAccessKeyId;
    private final String awsSecretAccessKey;

    public AWSAuthConnection(String awsAccessKeyId, String awsSecretAccessKey) {
        this.awsAccessKeyId = awsAccessKeyId;
        this.awsSecretAccessKey = awsSecretAccessKey;
    }

    /** Stores object under bucket/key; headers maps a name to a list of values. */
    public Response put(String bucket, String key, S3Object object, Map headers) throws IOException {
        File dir = new File(System.getProperty(LOCAL_DIR_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "s3-uploads").getPath()));
        File target = new File(new File(dir, bucket), key);
        int code = HttpURLConnection.HTTP_OK;
        if (awsAccessKeyId == null || awsSecretAccessKey == null) {
            code = HttpURLConnection.HTTP_FORBIDDEN;
        } else {
            try {
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    out.write(object.data);
                }
                if (headers != null) {
                    try (OutputStream out = new FileOutputStream(new File(target.getPath() + ".headers"))) {
                        out.write(headers.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException e) {
                code = HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
        }
        return new Response(new LocalConnection(target.toURI().toURL(), code));
    }

    /** The answer to a request; connection carries its status. */
    public static class Response {
        public final HttpURLConnection connection;

        Response(HttpURLConnection connection) {
            this.connection = connection;
        }
    }

    private static final class LocalConnection extends HttpURLConnection {
        LocalConnection(URL url, int code) {
            super(url);
            this.responseCode = code;
            this.connected = true;
        }

        @Override
        public int getResponseCode() {
            return responseCode;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public void connect() {
        }
    }
}
