/*
 * Shows a map centred on the coordinates held in preferences and turns the spot under the camera
 * into a postal address. Each time the camera stops, the listener built in onCreate recentres the
 * view, or zooms in once if the zoom flag is set. It then geocodes the camera target on a worker
 * thread. A usable result is shown in the address view and saved to preferences as the tutor
 * address with its latitude and longitude. The address view opens the search screen, and the done
 * button closes this one.
 */
package com.evrara.activities;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public class MapsActivity extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback {

    AppPreferences sessionStore;
    private GoogleMap googleMap;
    /**
     * Built in setupCameraIdleListener and registered in onMapReady; a null value at registration
     * would leave camera stops unhandled.
     */
    private GoogleMap.OnCameraIdleListener cameraIdleListener;
    private TextView addressView;

    private void setupCameraIdleListener() {
        Log.e("maps", "configureCameraIdle");
        cameraIdleListener = () -> updateAddressFromCamera();
    }

    /**
     * The zoom flag is a one-shot setting: the first idle with it set animates to zoom 18 and
     * clears it, and later idles only recentre on the same target.
     */
    private void updateAddressFromCamera() {
        LatLng midLatLng = googleMap.getCameraPosition().target;
        CameraUpdate cu = CameraUpdateFactory.newLatLng(midLatLng);
        if (sessionStore.isZoom()) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(midLatLng, 18.0f));
            sessionStore.setZoom(false);
        } else {
            googleMap.animateCamera(cu);
        }
        Geocoder geocoder = new Geocoder(this);
        // The lookup may wait on the network, so it runs off the main thread and the result is
        // shown back on it.
        new Thread(() -> {
            try {
                // At most one result is asked for; the IOException that getFromLocation throws
                // when lookup fails is only printed.
                List<Address> addresses = geocoder.getFromLocation(midLatLng.latitude, midLatLng.longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    String address = addresses.get(0).getAddressLine(0);
                    String countryName = addresses.get(0).getCountryName();

                    // The address is kept only when both the first address line and the country
                    // name are non-empty.
                    if (address != null && countryName != null) {
                        if (!address.isEmpty() && !countryName.isEmpty()) {
                            // View updates must run on the main thread. The saved coordinates are
                            // those of the geocoded address, which can differ from the camera
                            // target.
                            runOnUiThread(() -> {
                                addressView.setText(address);
                                sessionStore.setTutorAddress(address);
                                sessionStore.setLattitude(String.valueOf(addresses.get(0).getLatitude()));
                                sessionStore.setLongitude(String.valueOf(addresses.get(0).getLongitude()));
                            });
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            Log.e("maps", "onMapReady");

            // parseDouble throws on a null or non-numeric stored value; the catch below then skips
            // all map setup, including the idle listener.
            LatLng temp = new LatLng(Double.parseDouble(sessionStore.getLattitude()), Double.parseDouble(sessionStore.getLongitude()));

            this.googleMap = googleMap;
            this.googleMap.setMyLocationEnabled(true);
            // cameraIdleListener is read here, so setupCameraIdleListener has to have run before
            // the map becomes ready.
            this.googleMap.setOnCameraIdleListener(cameraIdleListener);
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(temp));
            this.googleMap.setBuildingsEnabled(true);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The address view doubles as the button that opens the location search screen.
        switch (view.getId()) {
            case R.id.btn_done:
                finish();
                break;

            case R.id.dragg_result:
                AppUtils.openActivity(this, SeachLocationOnMaps.class);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        sessionStore = new AppPreferences(this);
        addressView = (TextView) findViewById(R.id.dragg_result);
        addressView.setOnClickListener(this);
        TextView btn_done = (TextView) findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        assert mapFragment != null;
        // onMapReady is delivered later through this async callback; the button layout below
        // changes the map fragment's view directly.
        mapFragment.getMapAsync(this);
        View mapView = mapFragment.getView();
        assert mapView != null;
        // Moves the map's location button to the bottom right corner
        View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlp.setMargins(0, 0, 180, 100);
        // Builds the listener that onMapReady registers on the map.
        setupCameraIdleListener();
    }
}
