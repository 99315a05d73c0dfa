// Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services maps (its renderer is
// not on this machine). It keeps the markers, polylines and ground overlays the app adds, the camera,
// padding and map type; camera changes and taps on its MapView call the listeners the app set, and its
// Projection does Web Mercator math at the camera's zoom. Base-map tiles are not drawn.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private int nextId;
    private boolean cameraChangePending;
    private Marker infoWindowMarker;
    private View infoWindow;

    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnInfoWindowLongClickListener onInfoWindowLongClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(MapView view) {
        this.view = view;
    }

    // ---- the objects on the map

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextId++, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, "pl" + nextId++, options);
        polylines.add(polyline);
        return polyline;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        if (options.getBounds() == null) {
            throw new IllegalStateException("Position has not been set.");
        }
        GroundOverlay overlay = new GroundOverlay(this, "go" + nextId++, options);
        groundOverlays.add(overlay);
        return overlay;
    }

    /** Called by a Marker, Polyline or GroundOverlay when the app removes it. */
    public void onRemoved(Object item) {
        markers.remove(item);
        polylines.remove(item);
        groundOverlays.remove(item);
        if (item == infoWindowMarker) {
            closeInfoWindow();
        }
    }

    /** What the map holds now (for the app's tests). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<GroundOverlay> getGroundOverlays() {
        return new ArrayList<>(groundOverlays);
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.change.apply(this, camera));
    }

    /** There are no animation frames: the camera takes the end position, then the listeners run. */
    public void animateCamera(CameraUpdate update) {
        setCamera(update.change.apply(this, camera));
    }

    /**
     * Fixed at 21 here, whereas the real map's maximum depends on the map type and the area in
     * view.
     */
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public Projection getProjection() {
        return new Projection(camera, mapWidth(), mapHeight(), padding, density());
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    void setCamera(CameraPosition position) {
        camera = position;
        // the renderer reports camera changes on the main thread after the call returns
        if (!cameraChangePending) {
            cameraChangePending = true;
            handler.post(() -> {
                cameraChangePending = false;
                cameraMoved();
                cameraIdle();
            });
        }
    }

    /** A drag on the MapView: the camera follows the finger. */
    void scrollBy(float dx, float dy) {
        Projection projection = getProjection();
        Point center = projection.toScreenLocation(camera.target);
        LatLng target = projection.fromScreenLocation(new Point(Math.round(center.x + dx), Math.round(center.y + dy)));
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        cameraMoved();
    }

    void cameraMoved() {
        if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
    }

    void cameraIdle() {
        if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
    }

    float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(getMaxZoomLevel(), zoom));
    }

    int mapWidth() {
        return view.getWidth();
    }

    int mapHeight() {
        return view.getHeight();
    }

    int[] padding() {
        return padding.clone();
    }

    float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    // ---- map type, location layer, controls

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Only the flag is kept here, whereas the real map also draws the location dot and the
     * my-location button.
     */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- listeners

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /**
     * This listener is stored but never called in this stub, whereas the real map calls it when an
     * info window is long-pressed.
     */
    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        onInfoWindowLongClickListener = listener;
    }

    /**
     * This listener is stored but never called, since markers can't be dragged here, whereas the
     * real map calls it while a draggable marker is long-pressed and moved.
     */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // ---- taps and info windows

    /** A tap at a point of the MapView: the top marker under it, else the map. */
    void tap(float x, float y) {
        if (infoWindow != null && infoWindow.getParent() != null && hits(infoWindow, x, y)) {
            if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            return;
        }
        Marker marker = markerAt(x, y);
        if (marker != null) {
            boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
            if (!consumed) {
                // the default: centre on the marker and open its info window
                animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                marker.showInfoWindow();
            }
            return;
        }
        closeInfoWindow();
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    private static boolean hits(View v, float x, float y) {
        float left = v.getLeft() + v.getTranslationX();
        float top = v.getTop() + v.getTranslationY();
        return x >= left && x < left + v.getWidth() && y >= top && y < top + v.getHeight();
    }

    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        Context context = view.getContext();
        Marker hit = null;
        for (Marker marker : markers) {
            if (!marker.isVisible()) continue;
            Bitmap bitmap = marker.getIcon() != null ? marker.getIcon().getBitmap(context) : null;
            // the default marker pin is about 27 x 43 dp
            float density = density();
            float w = bitmap != null ? bitmap.getWidth() : 27 * density;
            float h = bitmap != null ? bitmap.getHeight() : 43 * density;
            Point p = projection.toScreenLocation(marker.getPosition());
            float left = p.x - marker.getAnchorU() * w;
            float top = p.y - marker.getAnchorV() * h;
            if (x >= left && x < left + w && y >= top && y < top + h) {
                if (hit == null || marker.getZIndex() >= hit.getZIndex()) hit = marker;
            }
        }
        return hit;
    }

    /** Called by Marker.showInfoWindow: the adapter's view is shown above the marker. */
    public void onInfoWindowShown(Marker marker) {
        closeInfoWindow();
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            // A contents view is shown bare here, whereas the real map puts it inside its default
            // window frame.
            if (window == null) window = infoWindowAdapter.getInfoContents(marker);
        }
        // With no adapter, or with both adapter methods returning null, no window opens here,
        // whereas the real map then shows its default window with the marker's title and snippet.
        if (window == null) return;
        infoWindowMarker = marker;
        infoWindow = window;
        view.showInfoWindow(window, getProjection().toScreenLocation(marker.getPosition()));
    }

    private void closeInfoWindow() {
        if (infoWindowMarker != null) infoWindowMarker.hideInfoWindow();
        if (infoWindow != null) view.hideInfoWindow(infoWindow);
        infoWindowMarker = null;
        infoWindow = null;
    }
}
