// Stand-in for com.google.android.gms.maps.Projection of Google Play services maps: converts between
// LatLng and screen points with Web Mercator math for a snapshot of the camera (256 dp world at zoom 0),
// the map's size and its padding, as the renderer would.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final double MAX_LATITUDE = 85.05112877980659;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final int[] padding;
    private final double worldSize;
    private final double centerX;
    private final double centerY;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.padding = padding.clone();
        this.worldSize = worldSize(density, camera.zoom);
        this.centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        this.centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
    }

    static double worldSize(float density, float zoom) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** x of a longitude on a world of the given size, 0 at -180. */
    static double worldX(double longitude, double size) {
        return (longitude + 180.0) / 360.0 * size;
    }

    /** y of a latitude on a world of the given size, 0 at the north edge. */
    static double worldY(double latitude, double size) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * size;
    }

    static double latitudeAt(double y, double size) {
        double n = Math.PI - 2.0 * Math.PI * y / size;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /**
     * The camera's tilt and bearing are ignored here, whereas the real projection rotates and
     * tilts with them.
     */
    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude, worldSize) - worldX(camera.target.longitude, worldSize);
        // the shorter way round the world
        if (dx > worldSize / 2) dx -= worldSize;
        if (dx < -worldSize / 2) dx += worldSize;
        double dy = worldY(location.latitude, worldSize) - worldY(camera.target.latitude, worldSize);
        return new Point((int) Math.round(centerX + dx), (int) Math.round(centerY + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = worldX(camera.target.longitude, worldSize) + (point.x - centerX);
        double y = worldY(camera.target.latitude, worldSize) + (point.y - centerY);
        double longitude = x / worldSize * 360.0 - 180.0;
        return new LatLng(latitudeAt(y, worldSize), longitude);
    }

    /** The padded viewport: the part of the map that padding leaves clear. */
    public VisibleRegion getVisibleRegion() {
        int left = padding[0];
        int top = padding[1];
        int right = width - padding[2];
        int bottom = height - padding[3];
        LatLng farLeft = fromScreenLocation(new Point(left, top));
        LatLng farRight = fromScreenLocation(new Point(right, top));
        LatLng nearLeft = fromScreenLocation(new Point(left, bottom));
        LatLng nearRight = fromScreenLocation(new Point(right, bottom));
        LatLngBounds bounds;
        if ((right - left) / worldSize >= 1.0) {
            bounds = new LatLngBounds(new LatLng(nearLeft.latitude, -180.0), new LatLng(farLeft.latitude, 179.99999999999997));
        } else {
            bounds = new LatLngBounds(new LatLng(nearLeft.latitude, nearLeft.longitude),
                    new LatLng(farRight.latitude, farRight.longitude));
        }
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
