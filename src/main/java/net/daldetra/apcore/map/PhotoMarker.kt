/*
 * Wraps a map Marker and acts as its Picasso Target, loading the thumbnail from thumbUrl and
 * turning it into the marker icon. The marker stays hidden until the first icon is set. Changing
 * the selection refreshes the icon. A selected marker whose generator has a selectedIconId shows
 * that resource. Every other case reloads the thumbnail and renders it at the selected or
 * unselected size.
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

class PhotoMarker(private val iconGenerator: PhotoIconGenerator, val marker: Marker, private val thumbUrl: String, val id: Int)
  : Target {

  private var selected = false

  /**
   * Hidden at creation so no default pin shows before the thumbnail arrives.
   */
  init {
    marker.isVisible = false
    updateIcon()
  }

  override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
    Logger.debug("Photo load file for photo $thumbUrl")
  }

  override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

  /**
   * The icon is refreshed only when the state really changes, so repeated calls with the same
   * value start no new loads.
   */
  fun setSelected(value: Boolean) {
    if (selected != value) {
      selected = value
      updateIcon()
    }
  }

  fun updateIcon() {
    // Reads as "not selected, or no selectedIconId was given". Only a selected marker with a
    // resource id skips the network load.
    if (selected && iconGenerator.selectedIconId == null || !selected) {
      val uri = Uri.parse(thumbUrl)
      ImageCache.picasso.load(uri).into(this)
    } else {
      // setIcon throws IllegalArgumentException once the marker has been removed from the map.
      try {
        marker.setIcon(BitmapDescriptorFactory.fromResource(iconGenerator.selectedIconId!!))
      } catch(e: IllegalArgumentException) {
        Logger.warn(e, "Error setting marker icon, marker is no longer on map")
      }
    }
  }

  override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
    if (bitmap != null) {
      try {
        // Selection is checked again here because it may have changed while the load was pending.
        if (selected && iconGenerator.selectedIconId == null || !selected) {
          marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconGenerator.renderWithBitmap(bitmap, selected)))
        } else {
          marker.setIcon(BitmapDescriptorFactory.fromResource(iconGenerator.selectedIconId!!))
        }
        // Also shown on the resource branch. A marker first selected through the resource path
        // therefore becomes visible only after a thumbnail load finishes.
        marker.isVisible = true
      } catch(e: IllegalArgumentException) {
        // marker is no longer on the map
      }
    }
  }

}
