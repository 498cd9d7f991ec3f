// Stand-in for Play services' LocationRequest (com.google.android.gms.location.LocationRequest): only the interval reaches the platform's LocationManager.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000L;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
