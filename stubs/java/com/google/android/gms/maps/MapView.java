// Stand-in for Maps' MapView (com.google.android.gms.maps.MapView): a plain view that shows the camera's centre and zoom, pans
// when dragged, and holds the zoom controls (view id 1) and the my-location button (view id 2) in one RelativeLayout.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Draws no tiles, and dragging is its only gesture: there is no pinch zoom, rotation or tilt as on
 * the Maps MapView.
 */
public class MapView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinearLayout zoomControls;
    private final Button locationButton;
    private GoogleMap map;
    private float lastX, lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(229, 227, 223));
        paint.setTextSize(32f);
        RelativeLayout controls = new RelativeLayout(context);
        zoomControls = new LinearLayout(context);
        zoomControls.setId(1);
        zoomControls.addView(zoomButton(context, "+", 1f));
        zoomControls.addView(zoomButton(context, "-", -1f));
        RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        zoomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        zoomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        controls.addView(zoomControls, zoomParams);
        locationButton = new Button(context);
        locationButton.setId(2);
        locationButton.setText("(o)");
        locationButton.setOnClickListener(v -> moveToMyLocation());
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        controls.addView(locationButton, buttonParams);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setMap(new GoogleMap());
    }

    void setMap(GoogleMap map) {
        this.map = map;
        map.view = this;
        refresh();
    }

    void refresh() {
        zoomControls.setVisibility(map.getUiSettings().zoomControlsEnabled ? VISIBLE : GONE);
        locationButton.setVisibility(map.myLocationEnabled && map.getUiSettings().myLocationButtonEnabled ? VISIBLE : GONE);
        invalidate();
    }

    private View zoomButton(Context context, String label, float step) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(v -> {
            CameraPosition position = map.getCameraPosition();
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(position.target, Math.max(2f, Math.min(21f, position.zoom + step))));
        });
        return button;
    }

    /**
     * Takes the newest last known platform fix rather than the my-location layer's fused location,
     * and the click does nothing when no provider has a fix.
     */
    private void moveToMyLocation() {
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(best.getLatitude(), best.getLongitude())));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // 256 px span the whole world at zoom 0, and each zoom level doubles that.
                CameraPosition position = map.getCameraPosition();
                // Pixels stand in here for the 256 dp of the Maps API, and the same step applies
                // to latitude, a flat mapping unlike the Mercator projection, so north-south drags
                // move farther than on the real map away from the equator.
                double degreesPerPixel = 360.0 / (256.0 * Math.pow(2, position.zoom));
                LatLng target = new LatLng(position.target.latitude + (event.getY() - lastY) * degreesPerPixel,
                        position.target.longitude - (event.getX() - lastX) * degreesPerPixel);
                map.moveTo(new CameraPosition(target, position.zoom), false);
                break;
            case MotionEvent.ACTION_UP:
                map.cameraIdle();
                break;
            default:
                return super.onTouchEvent(event);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(x - 20, y, x + 20, y, paint);
        canvas.drawLine(x, y - 20, x, y + 20, paint);
        CameraPosition position = map.getCameraPosition();
        canvas.drawText(String.format(java.util.Locale.US, "%.5f, %.5f  zoom %.0f",
                position.target.latitude, position.target.longitude, position.zoom), 16, 40, paint);
    }
}
