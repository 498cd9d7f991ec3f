// Stand-in for Maps' GoogleMap (com.google.android.gms.maps.GoogleMap): a camera over a plain MapView; every camera change ends in onCameraIdle.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Keeps only camera state; nothing draws tiles or a location dot.
 */
public class GoogleMap {
    private final UiSettings uiSettings = new UiSettings(this);
    private CameraPosition position = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraIdleListener idleListener;
    boolean myLocationEnabled;
    boolean buildingsEnabled;
    MapView view;

    public CameraPosition getCameraPosition() {
        return position;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.applyTo(position), true);
    }

    /** Moves at once; the animation's end is what a caller sees. */
    public void animateCamera(CameraUpdate update) {
        moveTo(update.applyTo(position), true);
    }

    /**
     * No location permission is checked, unlike the Maps API, which throws SecurityException
     * without one.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        refresh();
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
        refresh();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** An unchanged camera stays idle, as after a finished move. */
    void moveTo(CameraPosition next, boolean idle) {
        if (next.target.latitude == position.target.latitude && next.target.longitude == position.target.longitude
                && next.zoom == position.zoom) {
            return;
        }
        position = next;
        refresh();
        if (idle) {
            cameraIdle();
        }
    }

    void cameraIdle() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (idleListener != null) {
                idleListener.onCameraIdle();
            }
        });
    }

    void refresh() {
        if (view != null) {
            view.refresh();
        }
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
