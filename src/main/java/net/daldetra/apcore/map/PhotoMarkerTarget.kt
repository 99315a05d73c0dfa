/*
 * Acts as a Picasso Target bound to one map marker. It loads the photo thumbnail, renders it
 * through IconGenerator into the marker icon, and only then makes the marker visible. When the
 * marker is highlighted and a selected-icon resource is configured, that resource is used instead
 * of the thumbnail. Setting highlighted to a new value runs updateIcon again.
 */
package net.daldetra.apcore.map

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import logging.Logger
import net.daldetra.apcore.ImageCache

class PhotoMarkerTarget(
    private val iconGenerator: IconGenerator,
    val marker: Marker,
    private val thumbUrl: String,
    val photoId: Int)
    : Target {

    /**
     * Assigning the current value again does nothing, so no redundant image load is started.
     */
    var highlighted: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                updateIcon()
            }
        }

    /**
     * Init blocks run in order, so the marker is hidden before the first load is started below.
     */
    init {
        marker.setVisible(false)
    }

    override fun onPrepareLoad(drawable: Drawable?) {
    }

    init {
        updateIcon()
    }

    fun updateIcon() {
        // The condition reduces to not highlighted or no selected-icon id; only a highlighted
        // marker with a resource id takes the else branch.
        if (highlighted && iconGenerator.selectedIconId == null
            || !highlighted)
        {
            val url = Uri.parse(thumbUrl)
            val callback = ImageCache.picasso.load(url)
            callback.into(this)
        }
        else {
            try {
                val r = iconGenerator.selectedIconId
                // The log message ties this IllegalArgumentException to a marker that is no longer
                // on the map.
                marker.setIcon(BitmapDescriptorFactory.fromResource(r!!))
            }
            catch (e: IllegalArgumentException) {
                Logger.i(e, "Error setting marker icon, marker is no longer on map")
            }
        }
    }

    override fun onBitmapLoaded(icon: Bitmap?, from: Picasso.LoadedFrom) {
        if (icon != null) {
            try {
                if (highlighted && iconGenerator.selectedIconId == null
                    || !highlighted)
                {
                    val rendered = iconGenerator.renderWithImage(icon, highlighted)
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(rendered))
                }
                else {
                    val r = iconGenerator.selectedIconId
                    marker.setIcon(BitmapDescriptorFactory.fromResource(r!!))
                }

                // Visibility is set only after a bitmap arrives, so a failed load leaves the
                // marker hidden.
                marker.setVisible(true)
            }
            catch (e: IllegalArgumentException) {
            }
        }
    }

    override fun onBitmapFailed(e: Exception?, drawable: Drawable?) {
        Logger.error("Photo load file for photo $thumbUrl")
    }
}
