package com.velnenor.anytimetalk.core;

import android.net.Uri;

import java.util.Map;

/**
 * PeerEvents which triggered by generating URI methods.
 */
public interface PeerGenerateUriEvents extends PeerErrorEvents {

    /**
     * Called when create URI(s) is succeeded.
     *
     * @param uris the created Uri(s)
     */
    void onUriCreated(Map<String, Uri> uris);

    /**
     * Called when create URI is succeeded.
     * @param uri the URI created
     */
    void onUriCreated(Uri uri);
}
