// Stand-in for com.google.firebase.dynamiclinks.FirebaseDynamicLinks (firebase-dynamic-links, not
// served here). It also plays the link service: short links it hands out are remembered in this
// process, and getDynamicLink reads the deep link back from a short or long link in an intent.
// Written from the callers.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private final Map<String, Uri> mShortToLong = new HashMap<>();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    synchronized Uri shorten(String domain, Uri longLink) {
        Uri shortLink = new Uri.Builder().scheme("https").authority(domain)
                .appendPath(Integer.toString(mShortToLong.size() + 1, 36) + Long.toString(
                        (longLink.toString().hashCode() & 0xffffffL), 36))
                .build();
        mShortToLong.put(shortLink.toString(), longLink);
        return shortLink;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        TaskCompletionSource<PendingDynamicLinkData> source = new TaskCompletionSource<>();
        Uri data = intent != null ? intent.getData() : null;
        Uri longLink = null;
        if (data != null) {
            synchronized (this) {
                longLink = mShortToLong.get(data.toString());
            }
            if (longLink == null && data.isHierarchical() && data.getQueryParameter("link") != null) {
                longLink = data;
            }
        }
        String link = longLink != null ? longLink.getQueryParameter("link") : null;
        source.setResult(link != null ? new PendingDynamicLinkData(Uri.parse(link)) : null);
        return source.getTask();
    }
}
