// Stands in for the Google Maps SDK (com.google.android.gms.maps.GoogleMap). No renderer: it keeps the camera,
// listeners, overlays and markers, works out the visible region from the camera and the view size (Web
// Mercator, 256 * density px per tile) and calls the camera-change listener; it draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public final View view;
    /**
     * Public lists here, while the SDK keeps its markers and overlays internal and offers no list
     * of them.
     */
    public final List<TileOverlay> tileOverlays = new ArrayList<>();
    public final List<Marker> markers = new ArrayList<>();
    public OnCameraChangeListener onCameraChangeListener;
    public OnMapClickListener onMapClickListener;
    public OnInfoWindowClickListener onInfoWindowClickListener;
    public boolean buildingsEnabled;
    public boolean myLocationEnabled;
    public int mapType = 1;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), 2.0f, 0.0f, 0.0f);
    private boolean cameraMoved = false;

    /** Like the SDK, reports the first camera once the view is laid out unless something moved it before. */
    GoogleMap(View view) {
        this.view = view;
        final Runnable initialCamera = new Runnable() {
            @Override
            public void run() {
                if (!cameraMoved && onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(camera);
                }
            }
        };
        if (view.isLaidOut()) {
            new Handler(Looper.getMainLooper()).post(initialCamera);
        } else {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    v.removeOnLayoutChangeListener(this);
                    new Handler(Looper.getMainLooper()).post(initialCamera);
                }
            });
        }
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stores the flag, while the SDK throws SecurityException unless a location
        // permission has been granted.
        myLocationEnabled = enabled;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            camera = new CameraPosition(update.target, update.zoom, 0.0f, 0.0f);
        } else {
            LatLngBounds b = update.bounds;
            double west = x(b.southwest.longitude);
            double east = x(b.northeast.longitude);
            if (east < west) {
                east += 1.0;
            }
            double north = y(b.northeast.latitude);
            double south = y(b.southwest.latitude);
            double tile = tileSize();
            // A width or height below twice the padding gives the log of a negative number, so
            // zoom becomes NaN (width 100 with padding 60 gives 100 - 120 = -20), while the SDK
            // throws IllegalStateException because the view is too small after padding.
            double zoomX = log2((update.width - 2 * update.padding) / ((east - west) * tile));
            double zoomY = log2((update.height - 2 * update.padding) / ((south - north) * tile));
            float zoom = (float) Math.max(0.0, Math.min(21.0, Math.min(zoomX, zoomY)));
            camera = new CameraPosition(unproject((west + east) / 2 % 1.0, (north + south) / 2), zoom, 0.0f, 0.0f);
        }
        cameraMoved = true;
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(camera);
        }
    }

    /** The region the view shows around the camera target; the view size falls back to the screen before layout. */
    public Projection getProjection() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int w = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int h = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        double world = tileSize() * Math.pow(2.0, camera.zoom);
        double cx = x(camera.target.longitude);
        double cy = y(camera.target.latitude);
        LatLng sw = unproject(cx - w / 2.0 / world, cy + h / 2.0 / world);
        LatLng ne = unproject(cx + w / 2.0 / world, cy - h / 2.0 / world);
        return new Projection(new VisibleRegion(new LatLngBounds(sw, ne)));
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        tileOverlays.add(overlay);
        return overlay;
    }

    public Marker addMarker(MarkerOptions options) {
        // Accepts options that have no position, while the SDK throws IllegalArgumentException
        // when no position is set.
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    private double tileSize() {
        return 256.0 * view.getResources().getDisplayMetrics().density;
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2.0);
    }

    // Web Mercator in world fractions: x 0..1 from west to east, y 0..1 from north to south.
    private static double x(double lng) {
        return (lng + 180.0) / 360.0;
    }

    private static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static LatLng unproject(double x, double y) {
        double yc = Math.max(0.0, Math.min(1.0, y));
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * yc))));
        double lng = x <= 0.0 ? -180.0 : x >= 1.0 ? Math.nextDown(180.0) : x * 360.0 - 180.0;
        return new LatLng(lat, lng);
    }
}
