package com.velnenor.hostapp.xer10.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea10.R;

import java.lang.reflect.Method;

/**
 * This class handle phone product information
 */
public class PhoneInfoManager {
    private static final Class<PhoneInfoManager> LOG_TAG = PhoneInfoManager.class;
    /**
     * android.os.SystemProperties is not part of the public SDK, so it is looked up by reflection.
     */
    private static final String SYSTEM_PROPERTY_GET_METHOD_NAME = "get";
    private static final String SYSTEM_PROPERTY_CLASS_NAME = "android.os.SystemProperties";
    private static final String PROPERTY_DEVICE_PRODUCT_NAME = "ro.semc.product.device";

    private SharedPreferences mSharedPreferences;
    private Context mContext;

    public PhoneInfoManager(Context context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Set different value on pref based on the phone product
     */
    public void setPhoneProductInfo() {
        // For CVC 3-mic
        setOverrideMicGainNeeded(isOnWhiteList());
    }

    /**
     * Judge if current phone need to be override mic gain
     * @return true if to override mic gain, otherwise false
     */
    public boolean isOverrideMicGainNeeded(){
        // Reads false until setPhoneProductInfo() has stored a result.
        return mSharedPreferences.getBoolean(
                mContext.getString(R.string.override_mic_gain_pref_key), false);
    }

    /**
     * Set to passed value for overriding mic gain for CVC
     * @param needOverrride value to be set for overriding or not
     */
    private void setOverrideMicGainNeeded(boolean needOverrride){
        // Overwritten on every call, so a device removed from the whitelist reads false after the
        // next call.
        mSharedPreferences.edit().putBoolean(
                mContext.getString(R.string.override_mic_gain_pref_key), needOverrride).apply();
    }

    /**
     * Get product name  from build prop
     * @return string value of product name, null if failed
     */
    private String getPhoneProductName(){
        // Stays null when any reflective step fails; the failure is logged and not rethrown.
        String productName = null;
        try {
            Class<?> c = Class.forName(SYSTEM_PROPERTY_CLASS_NAME);
            Method get = c.getMethod(SYSTEM_PROPERTY_GET_METHOD_NAME, String.class);
            // get is static, so the receiver argument is ignored.
            productName = (String) get.invoke(c, new String(PROPERTY_DEVICE_PRODUCT_NAME));
            HostAppLog.d(LOG_TAG, "Phone ProductName:" + productName);
        } catch (Exception e) {
            HostAppLog.e(LOG_TAG, "Fail to get phone product name");
        }
        return productName;
    }

    /**
     * Judge if current phone is on white list for using CVC 3-mic
     * @return true if it's on white list, otherwise false
     */
    private boolean isOnWhiteList() {
        // A null product name never matches, so a failed lookup counts as not whitelisted.
        // Matching is exact and case-sensitive.
        String productName = getPhoneProductName();
        // An empty array also yields false.
        String[] whileList = mContext.getResources().getStringArray(R.array.cvc_mic_gain_whitelist);
        for (String whiteItem : whileList) {
            if (productName != null && productName.equals(whiteItem)) {
                return true;
            }
        }
        return false;
    }
}
