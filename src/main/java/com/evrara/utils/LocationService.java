package com.evrara.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Reads the device's position from the GPS or network provider, and asks the user to turn
 * location on when both are off.
 */
public class LocationService implements LocationListener {
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 10;

    private final Context context;
    private final LocationManager locationManager;
    private Location location;

    public LocationService(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean canGetLocation() {
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * The last known fix of an enabled provider, GPS first; it also asks for updates, so a later
     * call can have one. Null when there is none or the permission is missing.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        if (!canGetLocation()) {
            return location;
        }
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, context.getMainLooper());
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        location = last;
                        break;
                    }
                }
            }
        } catch (SecurityException e) {
            ErrorLogger.logError("LocationService", e);
        }
        return location;
    }

    /** Stops the updates asked for by getLocation; a later call to getLocation asks again. */
    public void stopUsingLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /** Offers the location settings screen. */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("Location is off")
                .setMessage("Turn on location to continue.")
                .setPositiveButton("Settings", (dialog, which) ->
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .show();
    }

    public void checkLocationSettings() {
        if (!canGetLocation()) {
            showSettingsAlert();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
