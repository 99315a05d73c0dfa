// Stand-in for com.google.android.gms.maps.CameraUpdateFactory of Google Play services maps: camera
// moves to a point, a point and zoom, or the zoom that fits bounds (Web Mercator, as the renderer).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((map, current) ->
                new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((map, current) ->
                new CameraPosition(latLng, map.clampZoom(zoom), current.tilt, current.bearing));
    }

    /** Fits the bounds in the map, less its padding and this padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((map, current) -> {
            int width = map.mapWidth();
            int height = map.mapHeight();
            if (width == 0 || height == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                        + "Most likely, layout has not yet occured for the map view.  Either wait until layout has "
                        + "occurred or use newLatLngBounds(LatLngBounds, int, int, int) which allows you to specify "
                        + "the map's dimensions.");
            }
            int[] mapPadding = map.padding();
            return fit(map, bounds, width - mapPadding[0] - mapPadding[2] - 2 * padding,
                    height - mapPadding[1] - mapPadding[3] - 2 * padding);
        });
    }

    /** Fits the bounds in a width x height box less this padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate((map, current) -> fit(map, bounds, width - 2 * padding, height - 2 * padding));
    }

    private static CameraPosition fit(GoogleMap map, LatLngBounds bounds, int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Map size should not be 0 after padding");
        }
        double unit = Projection.worldSize(map.density(), 0f);
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        double span = east >= west ? east - west : east + 360.0 - west;
        double dx = span / 360.0 * unit;
        double dy = Projection.worldY(bounds.southwest.latitude, unit) - Projection.worldY(bounds.northeast.latitude, unit);
        double zoom;
        if (dx <= 0 && dy <= 0) {
            zoom = map.getMaxZoomLevel();
        } else {
            double scale = Math.min(dx > 0 ? width / dx : Double.MAX_VALUE, dy > 0 ? height / dy : Double.MAX_VALUE);
            zoom = Math.log(scale) / Math.log(2.0);
        }
        // the centre in Mercator space, so that the bounds sit in the middle of the screen
        double centerY = (Projection.worldY(bounds.southwest.latitude, unit) + Projection.worldY(bounds.northeast.latitude, unit)) / 2.0;
        LatLng center = new LatLng(Projection.latitudeAt(centerY, unit), bounds.getCenter().longitude);
        return new CameraPosition(center, map.clampZoom((float) zoom), 0f, 0f);
    }
}
