/*
 * Answers map reverse-invoke commands with the current position plus map-app context. For
 * GET_LATITUDE_LONGITUDE, invokeMapRequest gathers four values in turn: the transit mode from the
 * newest history, a recent and accurate last known location from getCurrentLocation, the map app
 * to launch from getUseLaunchMapApp, and whether the PACKAGE_NAME_GOOGLE_MAP package is installed
 * and enabled. Both app checks go through checkLaunchApps, which queries the package manager. A
 * location is optional: without one, the output is built from the other three values.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.map.r2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.map.api.a2.MapLocationInfo;
import com.draratro.csx.sagent.recipe.map.api.a2.MapTransitModeHistoryItem;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r2.MapReverseInvokerInput;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r2.MapReverseInvokerOutput;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The ReverseInvoker class for Map.
 */
public class MapReverseInvokerTarget<DialogContext> extends ReverseInvokerTarget {

    private static final String PACKAGE_NAME_GOOGLE_MAP = "com.google.android.apps.maps";
    private static final String PACKAGE_NAME_WAZE = "com.waze";
    /**
     * This is the maximum age of a usable fix in milliseconds: 3 × 60 × 60 × 1000 = 10,800,000.
     */
    private static final long   LOCATION_AVAILABLE_TIME = 3 * 60 * 60 * 1000;   // 3hours limit
    /**
     * This is compared against Location.getAccuracy(), which is in meters; a fix reported as less
     * accurate than this is skipped.
     */
    private static final float  LOCATION_ACCURACY_LIMIT = 10000;   // 10000m accuracy limit

    @Override
    public Object invoke(Context applicationContext, Object command, Locale locale) {
        if (command instanceof MapReverseInvokerInput) {
            return invokeMapRequest(applicationContext, (MapReverseInvokerInput) command, locale);
        } else {
            // Other command objects, and null, get null.
            return null;
        }
    }

    private MapReverseInvokerOutput invokeMapRequest(Context applicationContext, MapReverseInvokerInput input, Locale locale) {
        MapReverseInvokerOutput output = null;

        switch (input.getCommandType()) {

            case GET_LATITUDE_LONGITUDE:
                String transitModeName = null;
                double latitude = 0;
                double longitude = 0;
                String useMapApp = null;
                boolean isInstalledGoogleMap = false;
                // Use the transit mode of the last "MapTransitModeHistoryItem" in the latest history
                for (HistoryItem item : loadHistoryOrderByDateDesc(null, 1).getHistoryItemList()) {
                    // Every matching item overwrites transitModeName, so the one nearest the end
                    // of the list wins; with no match the value stays null.
                    if (item instanceof MapTransitModeHistoryItem) {
                        MapTransitModeHistoryItem mapTransitModeHistoryItem = (MapTransitModeHistoryItem) item;
                        transitModeName = mapTransitModeHistoryItem.getTransitMode();
                    }
                }
                Location location = getCurrentLocation(applicationContext);
                // These two lookups run before the location check, so both output constructors
                // receive them.
                useMapApp = getUseLaunchMapApp(applicationContext, input);
                isInstalledGoogleMap = checkLaunchApps(applicationContext, PACKAGE_NAME_GOOGLE_MAP);
                if (location == null) {
                    // invoke the constructor without location
                    output = new MapReverseInvokerOutput(transitModeName, useMapApp, isInstalledGoogleMap);
                    break;
                }
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                MapLocationInfo mapLocationInfo = new MapLocationInfo(latitude, longitude);
                output = new MapReverseInvokerOutput(mapLocationInfo, transitModeName, useMapApp, isInstalledGoogleMap);
                break;

            default:
                // Unhandled command types return null.
                break;
        }

        return output;
    }

    /**
     * Get the newest last known location which is recent and accurate enough.
     *
     * @param applicationContext
     * @return Location
     */
    private Location getCurrentLocation(Context applicationContext) {
        Date date = new Date();
        // This is the reference time in epoch milliseconds, the same unit as Location.getTime(),
        // for the age check below.
        long currentTime = date.getTime();
        Location location = null;
        LocationManager locationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);

        // Location provider setting
        Criteria criteria = new Criteria();
        // Coarse accuracy with no power requirement and no bearing, speed or altitude needs keeps
        // the filter loose, while setCostAllowed(false) excludes providers that may incur monetary
        // cost.
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setCostAllowed(false);

        // The true argument restricts the list to enabled providers; an empty list leaves location
        // null.
        List<String> providers = locationManager.getProviders(criteria, true);
        for (String provider : providers) {
            // Get location from provider.
            Location loc = locationManager.getLastKnownLocation(provider);

            // Check the value of Location
            if (loc == null) {
                continue;
            }

            // Check available time
            if (LOCATION_AVAILABLE_TIME < (currentTime - loc.getTime())) {
                continue;
            }

            // check accuracy limit
            if (LOCATION_ACCURACY_LIMIT < loc.getAccuracy()) {
                continue;
            }

            // Among the fixes that pass both filters, the one with the latest timestamp is kept;
            // on equal times, the fix from the earlier provider stays.
            if (location == null || location.getTime() < loc.getTime()) {
                location = loc;
            }
        }
        return location;
    }

    /**
     * return launched map application.
     *
     * @param applicationContext
     * @param mapReverseInvokerInput
     * @return String (-1:not install, 0:Google Map, 1:Waze)
     */
    private String getUseLaunchMapApp(Context applicationContext, MapReverseInvokerInput mapReverseInvokerInput) {
        // The input's preference "0" or "1" picks which package is tried first, and the other
        // package is the fallback; any other value, including null, tries PACKAGE_NAME_GOOGLE_MAP
        // first. Example: preference "1" with only the PACKAGE_NAME_GOOGLE_MAP app enabled returns
        // "0".
        if ("0".equals(mapReverseInvokerInput.getUseMapApp())) {
            if (checkLaunchApps(applicationContext, PACKAGE_NAME_GOOGLE_MAP)) {
                return "0"; // use Google Map.
            } else if (checkLaunchApps(applicationContext, PACKAGE_NAME_WAZE)) {
                return "1"; // use Waze.
            }
        } else if ("1".equals(mapReverseInvokerInput.getUseMapApp())) {
            if (checkLaunchApps(applicationContext, PACKAGE_NAME_WAZE)) {
                return "1"; // use Waze.
            } else if (checkLaunchApps(applicationContext, PACKAGE_NAME_GOOGLE_MAP)) {
                return "0"; // use Google Map.
            }
        } else {
            // the default application map is Google Map
            if (checkLaunchApps(applicationContext, PACKAGE_NAME_GOOGLE_MAP)) {
                return "0"; // use Google Map.
            } else if (checkLaunchApps(applicationContext, PACKAGE_NAME_WAZE)) {
                return "1"; // use Waze.
            }
        }
        // This is reached only when neither package is installed and enabled.
        return "-1";
    }

    /**
     * Check whether the application is installed and enabled.
     *
     * @param applicationContext
     * @param packageName
     * @return if the application is installed and enabled, return true.
     */
    private boolean checkLaunchApps(Context applicationContext, String packageName) {
        PackageManager packageManages = applicationContext.getPackageManager();
        try {
            // An unknown package throws NameNotFoundException, which is caught below, so the
            // method returns false instead of failing.
            ApplicationInfo ai = packageManages.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // An app that is installed but disabled counts as unavailable.
            if (ai != null && ai.enabled) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing.
        }
        return false;
    }
}
