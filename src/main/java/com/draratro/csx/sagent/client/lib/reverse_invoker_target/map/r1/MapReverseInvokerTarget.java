/*
 * Answers map reverse-invoke commands with the device's last known position. invoke filters for
 * MapReverseInvokerInput. For GET_LATITUDE_LONGITUDE, invokeMapRequest asks the system location
 * service for the best enabled provider, reads that provider's last known fix and wraps its
 * latitude and longitude in a MapLocationInfo. If any piece of that chain is missing, the case
 * ends early with a parameterless output instead of a location.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.map.r1;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.recipe.map.api.a1.MapLocationInfo;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r1.MapReverseInvokerInput;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r1.MapReverseInvokerOutput;

import java.util.Locale;

public class MapReverseInvokerTarget<DialogContext> extends ReverseInvokerTarget {

    @Override
    public Object invoke(Context applicationContext, Object command, Locale locale) {
        if (command instanceof MapReverseInvokerInput) {
            return invokeMapRequest(applicationContext, (MapReverseInvokerInput) command, locale);
        }
        else {
            // Commands of any other type, and null, get null back.
            return null;
        }
    }

    private MapReverseInvokerOutput invokeMapRequest(Context applicationContext, MapReverseInvokerInput input, Locale locale) {
        MapReverseInvokerOutput output = null;

        switch (input.getCommandType()) {

            case GET_LATITUDE_LONGITUDE:
                double latitude;
                double longitude;

                LocationManager locationManager = (LocationManager)applicationContext.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null) {
                    // invoke the constructor with no parameters
                    output = new MapReverseInvokerOutput();
                    break;
                }

                // An empty Criteria sets no requirements, and true limits the choice to enabled
                // providers; null means no provider qualifies.
                String provider = locationManager.getBestProvider(new Criteria(), true);
                if (provider == null) {
                    // invoke the constructor with no parameters
                    output = new MapReverseInvokerOutput();
                    break;
                }

                // This may be null when the provider has no known fix yet.
                Location location = locationManager.getLastKnownLocation(provider);
                if (location == null) {
                    // invoke the constructor with no parameters
                    output = new MapReverseInvokerOutput();
                    break;
                }

                latitude = location.getLatitude();
                longitude = location.getLongitude();

                MapLocationInfo mapLocationInfo = new MapLocationInfo(latitude, longitude);

                output = new MapReverseInvokerOutput(mapLocationInfo);
                break;

            // Unhandled command types leave output null, and invoke returns that null.
            default:
                break;
        }

        return output;
    }
}
