// Stand-in for the Amazon S3 REST client library's object (com.amazon.s3, not served): the bytes to
// store (the local store keeps no metadata).
package com.amazon.s3;

import java.util.Map;

public class S3Object {
    public byte[] data;

    public S3Object(byte[] data, Map metadata) {
        this.data = data;
    }
}
