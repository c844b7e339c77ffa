package com.velnenor.anytimetalk.core;

import android.net.Uri;

/**
 * PeerEvents which triggered by finding URI methods.
 */
public interface PeerFindUriEvents extends PeerErrorEvents {

    /**
     * Called when find URI is succeeded.
     * @param uri the URI found
     */
    void onUriFound(Uri uri);

}
