// Stand-in for com.google.firebase.dynamiclinks.PendingDynamicLinkData (firebase-dynamic-links).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Carries only the link, while the library's class also reports the click timestamp and the
 * minimum app version.
 */
public class PendingDynamicLinkData {
    private final Uri mLink;

    PendingDynamicLinkData(Uri link) {
        mLink = link;
    }

    public Uri getLink() {
        return mLink;
    }
}
