// Stand-in for com.google.android.gms.common.api.GoogleApiClient (play-services-base; the served
// artifact is built on AndroidX): connects at once, with no service behind it. Written from the callers.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    private final Map<Api<?>, Object> mApis;
    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
    private boolean mConnected;

    GoogleApiClient(Map<Api<?>, Object> apis) {
        mApis = apis;
    }

    /** The options the client was built with for api, or null. */
    public Object getApiOptions(Api<?> api) {
        return mApis.get(api);
    }

    /**
     * Connects at once with no service behind it: registered callbacks get onConnected(null) on
     * the main thread, and no failure is ever reported.
     */
    public synchronized void connect() {
        if (!mConnected) {
            mConnected = true;
            for (ConnectionCallbacks cb : new ArrayList<>(mCallbacks)) {
                postConnected(cb);
            }
        }
    }

    public synchronized void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        mCallbacks.add(callbacks);
        if (mConnected) {
            postConnected(callbacks);
        }
    }

    public synchronized void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        mCallbacks.remove(callbacks);
    }

    private void postConnected(final ConnectionCallbacks cb) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean registered;
                synchronized (GoogleApiClient.this) {
                    registered = mCallbacks.contains(cb);
                }
                if (registered) {
                    cb.onConnected(null);
                }
            }
        });
    }

    public static final class Builder {
        private final Map<Api<?>, Object> mApis = new HashMap<>();

        public Builder(Context context) {
        }

        /**
         * Activity and listener are ignored: unlike the public auto-manage, nothing connects with
         * the activity's lifecycle, so connect() must be called by hand.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            mApis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mApis);
        }
    }
}
