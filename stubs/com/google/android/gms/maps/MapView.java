// Stand-in for com.google.android.gms.maps.MapView of Google Play services maps (its renderer is not
// on this machine): a FrameLayout that owns a stand-in GoogleMap, hands it to getMapAsync callbacks on
// the main thread, passes taps and drags to it, and keeps the camera across saved instance state.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {
    private static final String CAMERA_KEY = "com.google.android.gms.maps.MapView.camera";

    private final GoogleMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        map = new GoogleMap(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
        Bundle state = savedInstanceState != null ? savedInstanceState.getBundle(CAMERA_KEY) : null;
        if (state != null) {
            map.setCamera(new CameraPosition(new LatLng(state.getDouble("lat"), state.getDouble("lng")),
                    state.getFloat("zoom"), state.getFloat("tilt"), state.getFloat("bearing")));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        Bundle state = new Bundle();
        state.putDouble("lat", camera.target.latitude);
        state.putDouble("lng", camera.target.longitude);
        state.putFloat("zoom", camera.zoom);
        state.putFloat("tilt", camera.tilt);
        state.putFloat("bearing", camera.bearing);
        outState.putBundle(CAMERA_KEY, state);
    }

    /**
     * From here down, the lifecycle calls do nothing in this stub, whereas the real MapView needs
     * them forwarded to start, pause and free its renderer.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /**
     * Only one-finger drags and taps are handled here, whereas the real view also zooms on pinch
     * or double tap and rotates and tilts on other gestures.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    map.scrollBy(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.cameraIdle();
                } else {
                    map.tap(event.getX(), event.getY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) map.cameraIdle();
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Shows an info window view with its bottom centre at the anchor point. */
    void showInfoWindow(View window, Point anchor) {
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        window.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        window.setTranslationX(anchor.x - window.getMeasuredWidth() / 2f);
        window.setTranslationY(anchor.y - window.getMeasuredHeight());
    }

    void hideInfoWindow(View window) {
        if (window.getParent() == this) {
            removeView(window);
        }
    }
}
