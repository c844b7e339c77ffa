/*
 * Takes a snapshot of the device's current network state for analytics and offers it in three
 * forms: a copy into an AnalyticsFirebaseData, prefixed Bundle entries, and a hash.
 * collectNetworkInformation clears the shared mData and then refills it from the telephony,
 * connectivity and Wi-Fi services, in that order. The other methods only read that snapshot or
 * overwrite it, so each one reports whatever the last collect or restoreFrom left there. Every
 * public method is synchronized on the instance, so a read never sees a snapshot that a concurrent
 * collect has only half filled.
 */
package com.velnenor.anytimetalk.core.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

class AnalyticsDataNetworkImpl implements AnalyticsDataNetwork {

    /**
     * Key suffixes for the Bundle entries; putTo puts the caller's prefix in front, so with "lc_"
     * the operator is stored under "lc_nw_operator".
     */
    static final String NW_OPERATOR = "nw_operator";
    static final String SIM_OPERATOR = "sim_operator";
    static final String ROAMING = "roaming";
    static final String NW_TYPE = "nw_type";
    static final String NW_SUBTYPE = "nw_subtype";
    static final String NW_EXTRA = "nw_extra";
    static final String RSSI = "rssi";
    /**
     * Compared with the type name of the active NetworkInfo; any other type name, or none, makes
     * the hash 0 and leaves out the subtype entry.
     */
    static final String NW_TYPE_NAME_MOBILE = "MOBILE";
    static final String NW_TYPE_NAME_WIFI = "WIFI";

    private final Context mContext;
    /**
     * The one snapshot shared by all methods; data goes in and out of it only through copyFrom.
     */
    private final AnalyticsFirebaseData mData = new AnalyticsFirebaseData();
    private String mAccessId;

    AnalyticsDataNetworkImpl(@NonNull Context context) {
        mContext = context;
    }

    @Override
    public synchronized void setAccessId(String mAccessId) {
        this.mAccessId = mAccessId;
    }

    @Override
    public synchronized void collectNetworkInformation() {
        // Because the snapshot is cleared first, a field stays null unless a collector below sets
        // it; each collector also writes null to its own fields when its service or info is
        // missing.
        mData.clear();
        collectFromTelephonyManager();
        collectFromConnectivityManager();
        collectFromWifiManager();
    }

    @Override
    public synchronized void putTo(@NonNull AnalyticsFirebaseData data) {
        data.copyFrom(mData);
    }

    @Override
    public synchronized void restoreFrom(@NonNull AnalyticsFirebaseData data) {
        mData.copyFrom(data);
    }

    @Override
    public synchronized void putTo(@NonNull Bundle bundle, @NonNull String prefix) {
        // access_id comes from setAccessId, not from mData, so it is not part of the snapshot that
        // putTo(AnalyticsFirebaseData) and restoreFrom exchange.
        bundle.putString(convertEventName(prefix, "access_id"), mAccessId);
        bundle.putString(convertEventName(prefix, NW_OPERATOR), mData.nwOperator);
        bundle.putString(convertEventName(prefix, SIM_OPERATOR), mData.simOperator);
        // Both roaming flags share one key as "telephony:connectivity", e.g. "true:false"; a
        // missing value is joined in as the text "null".
        bundle.putString(convertEventName(prefix, ROAMING), mData.tmRoaming +":"+ mData.cmRoaming);
        bundle.putString(convertEventName(prefix, NW_TYPE), mData.nwType);
        bundle.putString(convertEventName(prefix, NW_EXTRA), mData.nwExtra);

        // The subtype is written only for the MOBILE type; for WIFI or any other type the key is
        // left out.
        if (NW_TYPE_NAME_WIFI.equals(mData.nwType)) {
            // no information for wifi
        } else if (NW_TYPE_NAME_MOBILE.equals(mData.nwType)) {
            bundle.putString(convertEventName(prefix, NW_SUBTYPE), mData.nwSubType);
        }
    }

    @Override
    public synchronized int calcHashCode(Object o) {
        // Returns 0 whenever the type is neither MOBILE nor WIFI, which includes the case where no
        // active network was found, whatever o is.
        if (!NW_TYPE_NAME_MOBILE.equals(mData.nwType) && !NW_TYPE_NAME_WIFI.equals(mData.nwType)) {
            return 0;
        }
        // List.hashCode folds each element's hash in order, with null counting as 0. Putting o
        // first, when it is given, makes "local" and "remote" callers get different hashes for
        // identical snapshots.
        List<Object> list = new ArrayList<>();
        if (o != null) {
            list.add(o);
        }

        if (mData.nwType.equals(NW_TYPE_NAME_MOBILE)) {
            list.add(mData.nwOperator);
            list.add(mData.simOperator);
            list.add(mData.nwType);
            list.add(mData.nwSubType);
            list.add(mData.nwExtra);
            list.add(mData.cmRoaming);
            list.add(mData.tmRoaming);
        } else {
            list.add(mData.nwType);
            list.add(mData.nwExtra);
        }
        return list.hashCode();
    }

    private static String convertEventName(String prefix, String eventName) {
        return prefix + eventName;
    }

    private void collectFromTelephonyManager() {
        TelephonyManager telephonyManager = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            mData.nwOperator = telephonyManager.getNetworkOperatorName();
            mData.simOperator = telephonyManager.getSimOperator();
            // Stored as "true" or "false" because every field of the model is a String.
            mData.tmRoaming = String.valueOf(telephonyManager.isNetworkRoaming());
        } else {
            mData.nwOperator = null;
            mData.simOperator = null;
            mData.tmRoaming = null;
        }
    }

    private void collectFromConnectivityManager() {
        ConnectivityManager connectivityManager =
                ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE));

        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            // getActiveNetworkInfo returns null when no network is active; the else branch then
            // sets all four connectivity fields to null.
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        if (networkInfo != null) {
            mData.cmRoaming = String.valueOf(networkInfo.isRoaming());
            mData.nwType = networkInfo.getTypeName();
            mData.nwSubType = networkInfo.getSubtypeName();
            mData.nwExtra = networkInfo.getExtraInfo();
        } else {
            mData.cmRoaming = null;
            mData.nwType = null;
            mData.nwSubType = null;
            mData.nwExtra = null;
        }
    }

    private void collectFromWifiManager() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = null;
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
        }
        if (wifiInfo != null) {
            // The signal strength reported by WifiInfo, stored as text such as "-55".
            mData.rssi = String.valueOf(wifiInfo.getRssi());
        } else {
            mData.rssi = null;
        }
    }
}
