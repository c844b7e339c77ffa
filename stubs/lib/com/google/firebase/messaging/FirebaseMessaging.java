// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging; the served
// artifact is built on AndroidX). There is no push server here, so a subscription only
// completes. Written from the callers.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return done();
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return done();
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
