// Stand-in for Maps' CameraUpdate (com.google.android.gms.maps.CameraUpdate): a new target, and a new zoom unless it is NaN.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition position) {
        return new CameraPosition(target, Float.isNaN(zoom) ? position.zoom : zoom);
    }
}
