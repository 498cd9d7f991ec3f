// Stand-in for Play services' LocationSettingsRequest (com.google.android.gms.location.LocationSettingsRequest).
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    public static final class Builder {
        /**
         * The request is ignored here.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
