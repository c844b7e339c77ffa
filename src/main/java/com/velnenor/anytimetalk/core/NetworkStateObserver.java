/*
 * Tracks the device's connectivity and reports it to one listener. A broadcast receiver for the
 * connectivity action is always registered, and on Lollipop and later a NetworkCallback for
 * networks with the internet capability is registered too. Both paths run handleActiveNetworkInfo,
 * which reads the active NetworkInfo, maps it to a NetworkType in convertFrom and calls the
 * listener. The last reported type is kept atomically so onNetworkTypeChanged fires only when the
 * type differs, while onNetworkConnected fires on every event whose active network is connected.
 * Registration happens in the constructor and is undone by destroy.
 */
package com.velnenor.anytimetalk.core;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import java.util.concurrent.atomic.AtomicReference;

class NetworkStateObserver {

    private static final String LOG_TAG = NetworkStateObserver.class.getSimpleName();

    // *** Mobile network subtypes ***
    private static final int NETWORK_TYPE_GSM = 16;
    /**
     * Mobile subtype codes matched in convertFrom next to the TelephonyManager constants; they are
     * compared with NetworkInfo.getSubtype.
     */
    private static final int NETWORK_TYPE_IWLAN = 18;
    private static final int NETWORK_TYPE_TD_SCDMA = 17;
    private static final int NETWORK_TYPE_LTE_CA = 19;

    /**
     * Last type passed to onNetworkTypeChanged. Null means nothing has been reported yet, so the
     * first event after construction or setNetworkTypeListener always produces a type change.
     * getAndSet reads and replaces it in one step when the receiver and the NetworkCallback report
     * at the same time.
     */
    private final AtomicReference<NetworkType> mNotifiedNetworkType = new AtomicReference<>(null);
    /**
     * Volatile so callbacks see the latest listener. Each reader copies it to a local before the
     * null check, because destroy or setNetworkTypeListener may replace it between the check and
     * the call.
     */
    private volatile NetworkConnectionStateListener mNetworkConnectionStateListener;

    private final Context mContext;
    private final ConnectivityManager mConnectivityManager;
    /**
     * Null means not registered; the synchronized register and unregister methods check it, so
     * repeated calls do nothing.
     */
    private NetworkCallback mNetworkCallback;
    private BroadcastReceiver mReceiver;

    /**
     * onNetworkLost comes only from NetworkCallback.onLost, so it is never called below Lollipop.
     * The other two carry the mapped type of the current active network.
     */
    interface NetworkConnectionStateListener {
        void onNetworkLost();

        void onNetworkTypeChanged(@NonNull NetworkType networkType);

        void onNetworkConnected(@NonNull NetworkType networkType);
    }

    /**
     * Registration starts right away. If getSystemService returns null, the receiver is still
     * registered, but every query returns null or false and events are dropped in
     * handleActiveNetworkInfo.
     */
    NetworkStateObserver(Context context) {
        mContext = context;
        mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        registerReceiver();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerNetworkCallback();
        }

        if (mConnectivityManager != null) {
            LogCore.d(LOG_TAG, "Active NetworkInfo on initialize: " + mConnectivityManager.getActiveNetworkInfo());
        }
    }

    /**
     * The listener is cleared first, so callbacks that still arrive while the registrations are
     * being removed find no listener and return.
     */
    void destroy() {
        mNetworkConnectionStateListener = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            unregisterNetworkCallback();
        }
        unregisterReceiver();
    }

    /**
     * Returns null with no ConnectivityManager or no active network. Otherwise it returns the
     * convertFrom mapping, which gives UNKNOWN for types it does not list.
     */
    @Nullable
    NetworkType getCurrentType() {
        if(mConnectivityManager == null) {
            return null;
        }

        final NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        if(null != info) {
            return convertFrom(info);
        } else {
            return null;
        }
    }

    /**
     * Checks only isAvailable on the active network, not isConnected, so this can be true while a
     * connection is still being set up.
     */
    boolean isNetworkAvailable() {
        if(mConnectivityManager == null) {
            return false;
        }

        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isAvailable();
    }

    void setNetworkTypeListener(NetworkConnectionStateListener listener) {
        // Clearing the remembered type makes the new listener get onNetworkTypeChanged on the next
        // event, even if the type has not changed.
        mNotifiedNetworkType.set(null);
        mNetworkConnectionStateListener = listener;
    }

    private synchronized void registerReceiver() {
        if (mReceiver != null) {
            return;
        }

        // Only the connectivity action triggers a check; any other action is just logged.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(@NonNull Context context, @NonNull Intent intent) {
                String action = intent.getAction();
                LogCore.d(LOG_TAG, "Broadcast Intent: " + action);
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    handleActiveNetworkInfo();
                }
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private synchronized void unregisterReceiver() {
        if (mReceiver == null) {
            return;
        }

        mContext.unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private synchronized void registerNetworkCallback() {
        // Returns without change if there is no manager or a callback is already registered.
        if(mConnectivityManager == null || mNetworkCallback != null) {
            return;
        }

        final NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        mNetworkCallback = new NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                LogCore.d(LOG_TAG, "NetworkCallback#onAvailable: " + network);
                handleActiveNetworkInfo();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                LogCore.d(LOG_TAG, "NetworkCallback#onCapabilitiesChanged: " + network + " " + networkCapabilities);
                handleActiveNetworkInfo();
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                LogCore.d(LOG_TAG, "NetworkCallback#onLinkPropertiesChanged: " + network + " " + linkProperties);
                handleActiveNetworkInfo();
            }

            // Only logged; the listener is told nothing until the network is actually lost.
            @Override
            public void onLosing(Network network, int maxMsToLive) {
                LogCore.d(LOG_TAG, "NetworkCallback#onLosing: " + network + " maxMsToLive=" + maxMsToLive);
            }

            // The listener hears about the loss first. Then the active network is read again, so
            // if another network has taken over, the same listener may at once get a type change
            // and a connected event for it.
            @Override
            public void onLost(Network network) {
                LogCore.d(LOG_TAG, "NetworkCallback#onLost: " + network);
                final NetworkConnectionStateListener listener = mNetworkConnectionStateListener;
                if(listener != null) {
                    listener.onNetworkLost();
                }
                handleActiveNetworkInfo();
            }

        };

        mConnectivityManager.registerNetworkCallback(request, mNetworkCallback);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private synchronized void unregisterNetworkCallback() {
        if(mConnectivityManager == null || mNetworkCallback == null) {
            return;
        }

        mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        mNetworkCallback = null;
    }

    /**
     * A null active NetworkInfo produces no listener call, so on its own this path never reports a
     * loss.
     */
    private void handleActiveNetworkInfo() {
        if(mConnectivityManager == null) {
            return;
        }

        NetworkInfo current = mConnectivityManager.getActiveNetworkInfo();
        LogCore.d(LOG_TAG, "Current active NetworkInfo: " + current);
        if (current != null) {
            updateNetworkConnectionType(current);
        }
    }

    /**
     * Example: WIFI was reported and the active network is now connected LTE, so oldType WIFI
     * differs from newType MOBILE_4G and onNetworkTypeChanged(MOBILE_4G) is followed by
     * onNetworkConnected(MOBILE_4G). A repeated LTE event gives only onNetworkConnected. The type
     * is stored even when not connected. With no listener, nothing is stored.
     */
    private void updateNetworkConnectionType(@NonNull NetworkInfo current) {
        final NetworkConnectionStateListener listener = mNetworkConnectionStateListener;
        if(listener == null) {
            return;
        }

        final NetworkType newType = convertFrom(current);
        final NetworkType oldType = mNotifiedNetworkType.getAndSet(newType);

        if(oldType != newType) {
            listener.onNetworkTypeChanged(newType);
        }
        if(current.isConnected()) {
            listener.onNetworkConnected(newType);
        }
    }

    /**
     * Maps the transport type first and uses the subtype only for mobile. WiMAX counts as
     * MOBILE_4G, mobile subtypes are grouped by generation, and any type or subtype not listed
     * becomes UNKNOWN.
     */
    private static NetworkType convertFrom(@NonNull NetworkInfo info) {
        final int type = info.getType();
        final int subType = info.getSubtype();
        switch (type) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_WIMAX:
                return NetworkType.MOBILE_4G;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return NetworkType.BLUETOOTH;
            case ConnectivityManager.TYPE_MOBILE: {
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case NETWORK_TYPE_TD_SCDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case NETWORK_TYPE_GSM:
                        return NetworkType.MOBILE_2G;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return NetworkType.MOBILE_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case NETWORK_TYPE_LTE_CA:
                    case NETWORK_TYPE_IWLAN:
                        return NetworkType.MOBILE_4G;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        return NetworkType.UNKNOWN;
                }
            }
            default:
                return NetworkType.UNKNOWN;
        }
    }

}
