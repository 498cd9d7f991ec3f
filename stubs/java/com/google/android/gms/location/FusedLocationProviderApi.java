// Stand-in for Play services' FusedLocationProviderApi (com.google.android.gms.location): hands on the last and current fixes of the platform's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks no connection here, unlike Play services, which throws IllegalStateException while the
 * client is not connected; only the client's Context is used.
 */
public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> platformListeners = new HashMap<>();

    /** The newest last known fix of all providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** Every provider's fixes go to the listener on the main thread. */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = manager(client);
        android.location.LocationListener platformListener = platformListeners.computeIfAbsent(listener, l -> l::onLocationChanged);
        for (String provider : manager.getAllProviders()) {
            // Each provider reports on its own, so fixes can come from several providers per
            // interval instead of one fused fix.
            manager.requestLocationUpdates(provider, request.interval, 0f, platformListener, Looper.getMainLooper());
        }
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    /** The listener gets no more fixes. */
    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = platformListeners.remove(listener);
        if (platformListener != null) {
            manager(client).removeUpdates(platformListener);
        }
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
