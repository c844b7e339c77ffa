/*
 * Triggers a one-off location fix from each enabled provider without returning the result. The
 * public method hands the work to Threading.runOnUiThreadAsynchronous; the worker checks the
 * fine-location permission, asks LocationManager for a single update per enabled provider
 * delivered on the main looper, and schedules a 15-second timeout that removes the listener. Each
 * listener also removes itself once a location arrives or its provider is disabled.
 */
package jp.co.draratro.agent.client.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import java.util.List;

import jp.co.draratro.agent.client.dialog.task.core.Threading;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 位置情報管理を行うクラス.
 */
public final class LocationUtil {
    private static final Logger mLogger = LoggerFactory.getLogger(LocationUtil.class);
    /**
     * Milliseconds, as Handler.postDelayed expects: 15 * 1000 is 15 seconds.
     */
    private static final int TIME_LIMIT_FOR_LOCATION_LISTENER = 15 * 1000;

    private LocationUtil() {
    }

    /**
     * 有効な位置情報プロバイダの位置情報の更新をUIスレッドにてリクエストする.
     *
     * @param context {@link Context}
     */
    public static void updateLocationInfoMainSync(@NonNull final Context context) {
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                updateLocationInfo(context);
            }
        });
    }

    private static void updateLocationInfo(@NonNull final Context context) {
        mLogger.debug("updateLocationInfo() enter");
        // Without ACCESS_FINE_LOCATION nothing is requested; holding only coarse location also
        // stops here.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mLogger.debug("updateLocationInfo() leave, location permission is denied");
            return;
        }
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // All providers are listed, then filtered by isProviderEnabled below, so a disabled
        // provider is skipped rather than requested.
        final List<String> providerList = locationManager.getAllProviders();

        if (providerList == null || providerList.size() == 0) {
            mLogger.debug("updateLocationInfo() leave, location service is invalid");
            return;
        }
        // The Handler binds to the looper of the thread running this method, which must have one;
        // it runs the timeout callbacks.
        Handler handler = new Handler();
        for (final String provider : providerList) {
            if (locationManager.isProviderEnabled(provider)) {
                mLogger.debug("updateLocationInfo() requestLocationUpdates({})", provider);
                // One listener per provider, so each provider's request and timeout are removed
                // independently.
                final LocationListener locationListener = new LocationListener() {
                    public void onLocationChanged(Location location) {
                        mLogger.debug("updateLocationInfo() LocationChanged. Remove LocationListener({})", provider);
                        locationManager.removeUpdates(this);
                    }

                    public void onProviderEnabled(String provider) {
                        mLogger.debug("updateLocationInfo() ProviderEnabled. LocationListener({})", provider);
                    }

                    public void onProviderDisabled(String provider) {
                        mLogger.debug("updateLocationInfo() ProviderDisabled. Remove LocationListener({})", provider);
                        locationManager.removeUpdates(this);
                    }

                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        mLogger.debug("updateLocationInfo() StatusChanged. status({}), LocationListener({})", status, provider);
                    }
                };
                // Callbacks arrive on the main looper, so the listener runs on the main thread
                // whatever thread made the request.
                locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
                // 一定時間内に位置が取れなければリスナーを解除する
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLogger.debug("updateLocationInfo() TimeLimit. Remove LocationListener({})", provider);
                        locationManager.removeUpdates(locationListener);
                    }
                }, TIME_LIMIT_FOR_LOCATION_LISTENER);
            }
        }
        mLogger.debug("updateLocationInfo() leave");
    }
}
