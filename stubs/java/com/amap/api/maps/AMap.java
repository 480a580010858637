// Stand-in for the AMap 3D map SDK's AMap: keeps the map's objects and camera as data and calls the
// listeners when the calls that cause them are made. Nothing is drawn. See README.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public static final int LOCATION_TYPE_LOCATE = 1;

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    // The SDK opens on Beijing at zoom 10.
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);

    private OnMapLoadedListener mapLoadedListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private AMapGestureListener gestureListener;
    private CustomMapStyleOptions customMapStyle;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean locationActive;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private boolean destroyed;

    AMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** The markers whose position lies inside the map view at the current camera. */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> onScreen = new ArrayList<>();
        double size = worldSize(camera.zoom);
        double cx = mercatorX(camera.target.longitude);
        double cy = mercatorY(camera.target.latitude);
        for (Marker marker : markers) {
            LatLng p = marker.getPosition();
            if (p == null) {
                continue;
            }
            double dx = (mercatorX(p.longitude) - cx) * size;
            double dy = (mercatorY(p.latitude) - cy) * size;
            if (Math.abs(dx) <= view.getWidth() / 2.0 && Math.abs(dy) <= view.getHeight() / 2.0) {
                onScreen.add(marker);
            }
        }
        return onScreen;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        applyCamera(update, null);
    }

    /**
     * durationMs is ignored. The camera takes its new place at once, where the SDK animates the
     * move over that many milliseconds.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        applyCamera(update, callback);
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /**
     * The gesture listener is only stored and never called here, while the SDK calls it on touches
     * on the map.
     */
    public void setAMapGestureListener(AMapGestureListener listener) {
        gestureListener = listener;
    }

    /**
     * The style is only stored and changes nothing here, while the SDK draws the map with it.
     */
    public void setCustomMapStyle(CustomMapStyleOptions options) {
        customMapStyle = options;
    }

    public void setLocationSource(LocationSource source) {
        if (locationActive && locationSource != null) {
            locationSource.deactivate();
            locationActive = false;
        }
        locationSource = source;
        updateLocationLayer();
    }

    /**
     * The type is only stored and has no effect here, while the SDK uses it to choose how the
     * location layer behaves.
     */
    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationLayer();
    }

    /**
     * Hook for the host and tests: the SDK reports a tap on a marker drawn on the map view. Nothing
     * is drawn here, so the tap is given through this call. Returns what the listener returns.
     */
    public boolean performMarkerClick(Marker marker) {
        if (markerClickListener == null || !markers.contains(marker)) {
            return false;
        }
        return markerClickListener.onMarkerClick(marker);
    }

    /** Hook for the host and tests: a tap on the map (not on a marker) at the given point. */
    public void performMapClick(LatLng latLng) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    void onLoaded() {
        if (!destroyed && mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }
    }

    void onDestroy() {
        destroyed = true;
        if (locationActive && locationSource != null) {
            locationSource.deactivate();
        }
        locationActive = false;
    }

    private void updateLocationLayer() {
        if (myLocationEnabled && !locationActive && locationSource != null) {
            locationActive = true;
            // The listener handed to the source has no methods in this stub, so no fix can reach
            // the map. With the SDK, the source passes each location through it and the layer
            // shows it.
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
            });
        } else if (!myLocationEnabled && locationActive) {
            locationActive = false;
            locationSource.deactivate();
        }
    }

    /**
     * The camera takes its new place at once; the change, change-finish and the callback's onFinish
     * follow on the main looper, where the SDK reports the end of a move.
     */
    private void applyCamera(CameraUpdate update, final CancelableCallback callback) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = Float.isNaN(update.zoom) ? camera.zoom : update.zoom;
        if (update.bounds != null) {
            double west = mercatorX(update.bounds.southwest.longitude);
            double east = mercatorX(update.bounds.northeast.longitude);
            double north = mercatorY(update.bounds.northeast.latitude);
            double south = mercatorY(update.bounds.southwest.latitude);
            int[] pad = update.padding;
            double width = view.getWidth() - pad[0] - pad[1];
            double height = view.getHeight() - pad[2] - pad[3];
            if (width > 0 && height > 0) {
                double tile = worldSize(0);
                zoom = (float) Math.min(log2(width / (tile * (east - west))), log2(height / (tile * (south - north))));
                zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
            }
            // The padded rectangle's centre sits off the view's centre by half the padding difference.
            double size = worldSize(zoom);
            double x = (west + east) / 2 - (pad[0] - pad[1]) / 2.0 / size;
            double y = (north + south) / 2 - (pad[2] - pad[3]) / 2.0 / size;
            target = new LatLng(latitudeOf(y), x * 360 - 180);
        }
        camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        // Each move reports onCameraChange just once, right before the finish, while the SDK calls
        // it repeatedly as the camera moves.
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
                cameraChangeListener.onCameraChangeFinish(camera);
            }
            if (callback != null) {
                callback.onFinish();
            }
        });
    }

    /** Web Mercator: the world is 256 dp wide at zoom 0 and doubles with each zoom level. */
    private double worldSize(float zoom) {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    /**
     * This stub never calls onCancel, while the SDK calls it when a camera animation is stopped
     * before its end.
     */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
