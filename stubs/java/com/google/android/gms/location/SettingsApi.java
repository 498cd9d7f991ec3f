// Stand-in for Play services' SettingsApi (com.google.android.gms.location.SettingsApi): the location settings count as satisfied
// while the platform LocationManager has its GPS or network provider on; with both off they need a resolution.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean on = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return new PendingResult<>(new LocationSettingsResult(new Status(on ? LocationSettingsStatusCodes.SUCCESS
                : LocationSettingsStatusCodes.RESOLUTION_REQUIRED)));
    }
}
