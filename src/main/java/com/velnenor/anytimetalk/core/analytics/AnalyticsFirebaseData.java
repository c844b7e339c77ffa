package com.velnenor.anytimetalk.core.analytics;

import android.support.annotation.NonNull;

import com.google.firebase.database.Exclude;

/**
 * Model class containing a collection of values to be saved into Firebase Realtime Database.
 * This must be "plain" class with default constructor in order to cast from/to database values.
 */
public class AnalyticsFirebaseData {

    /**
     * Each field must stay a public String whose name matches the database key. A new field must
     * also be added to copyFrom and clear.
     */
    public String nwOperator; // AnalyticsDataNetworkImpl.NW_OPERATOR
    public String simOperator; // AnalyticsDataNetworkImpl.SIM_OPERATOR
    public String tmRoaming; // AnalyticsDataNetworkImpl.ROAMING for TelephonyManager
    public String cmRoaming; // AnalyticsDataNetworkImpl.ROAMING for ConnectivityManager
    public String nwType; // AnalyticsDataNetworkImpl.NW_TYPE
    public String nwSubType; // AnalyticsDataNetworkImpl.NW_SUBTYPE
    public String nwExtra; // AnalyticsDataNetworkImpl.NW_EXTRA
    public String rssi; // AnalyticsDataNetworkImpl.RSSI

    @Exclude
    public void copyFrom(@NonNull AnalyticsFirebaseData from) {
        this.nwOperator = from.nwOperator;
        this.simOperator = from.simOperator;
        this.tmRoaming = from.tmRoaming;
        this.cmRoaming = from.cmRoaming;
        this.nwType = from.nwType;
        this.nwSubType = from.nwSubType;
        this.nwExtra = from.nwExtra;
        this.rssi = from.rssi;
    }

    @Exclude
    public void clear() {
        this.nwOperator = null;
        this.simOperator = null;
        this.tmRoaming = null;
        this.cmRoaming = null;
        this.nwType = null;
        this.nwSubType = null;
        this.nwExtra = null;
        this.rssi = null;
    }

}
