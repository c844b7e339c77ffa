/*
 * Reports whether the device has an active network and what kind it is, by asking Android's
 * ConnectivityManager through the application context taken from the SystemContext. NetworkType
 * groups ConnectivityManager type constants into coarse categories. getActiveNetworkType reads the
 * active network's type and maps it with toNetworkType, while isConnected checks only the
 * connected state. Each call queries the system service afresh, so no network state is cached.
 */
package com.draratro.csx.sagent.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draratro.csx.sagent.common.util.SystemContextAndroid;
import com.draratro.csx.sagent.common.util.common.SystemContext;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkHelper {
    private static final Logger sLogger = LoggerFactory.getLogger(NetworkHelper.class);

    /**
     * ネットワーク接続情報
     *
     */
    public enum NetworkType {
        /**
         * 未接続
         */
        NETWORK_NOT_CONNECTED,
        /**
         * WiFi
         */
        NETWORK_WIFI(ConnectivityManager.TYPE_WIFI),
        /**
         * Wimax
         */
        NETWORK_WIMAX(ConnectivityManager.TYPE_WIMAX),
        /**
         * 4G,3G,2G
         */
        NETWORK_MOBILE(ConnectivityManager.TYPE_MOBILE,
                ConnectivityManager.TYPE_MOBILE_DUN,
                ConnectivityManager.TYPE_MOBILE_HIPRI,
                ConnectivityManager.TYPE_MOBILE_MMS,
                ConnectivityManager.TYPE_MOBILE_SUPL),
        /**
         * その他
         */
        NETWORK_OTHERS;

        /**
         * ConnectivityManager type constants that map to this constant; the list is empty for
         * NETWORK_NOT_CONNECTED and NETWORK_OTHERS, so the lookup can never select them.
         */
        private final List<Integer> mTypes;

        NetworkType(Integer... types) {
            mTypes = Arrays.asList(types);
        }

        /**
         * 接続情報に対応したNetworkTypeを返却します。
         *
         * @param networkType 接続情報
         * @return NetworkType
         */
        public static NetworkType toNetworkType(int networkType) {
            // The first constant in declaration order whose list holds the value wins. A value in
            // no list, such as TYPE_ETHERNET, falls through to NETWORK_OTHERS, while
            // TYPE_MOBILE_HIPRI gives NETWORK_MOBILE.
            NetworkType type = NETWORK_OTHERS;
            for (NetworkType networkType1 : NetworkType.values()) {
                if (networkType1.mTypes.contains(networkType)) {
                    type = networkType1;
                    break;
                }
            }
            return type;
        }
    }

    /**
     * コンテキストアプリケーションコンテキスト
     */
    private final Context mContext;

    /**
     * コンストラクタ
     *
     * @param systemContext システムコンテキスト
     */
    public NetworkHelper(SystemContext systemContext) {
        mContext = SystemContextAndroid.getApplicationContext(systemContext);
    }

    /**
     * ネットワークが接続中であるかの判定を行います。
     *
     * @return true : ネットワークが接続中 / false : ネットワークが未接続
     */
    public boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean result = false;
        // getActiveNetworkInfo returns null when there is no active network, which counts as not
        // connected.
        if (netInfo != null) {
            result = netInfo.isConnected();
        }
        sLogger.debug("NetworkUtils.isConnected = {}", result);
        return result;
    }

    /**
     * ネットワーク接続状態を取得します。
     *
     * @return NetworkType
     */
    public NetworkType getActiveNetworkType() {
        NetworkType result = NetworkType.NETWORK_NOT_CONNECTED;
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // NETWORK_NOT_CONNECTED is produced only here, when no active network exists; an active
        // network that is still connecting is mapped by its type like any other.
        if (netInfo != null) {
            result = NetworkType.toNetworkType(netInfo.getType());
        }
        sLogger.debug("NetworkUtils.getActiveNetworkType = {}", result.name());
        return result;
    }
}
