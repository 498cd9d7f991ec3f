// Stand-in for Maps' SupportMapFragment (com.google.android.gms.maps.SupportMapFragment): a support Fragment showing a MapView.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView mapView = new MapView(inflater.getContext());
        mapView.setMap(map);
        return mapView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // The callback may run before onCreateView, whereas Maps waits until the map is ready.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
