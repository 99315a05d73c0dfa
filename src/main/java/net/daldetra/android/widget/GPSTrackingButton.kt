/*
 * A small pulsing indicator made of an outer ring image with an inner image layered on top, driven
 * by a three-value state. NotTracking hides the whole view. Tracking shows the inner dot fading in
 * and out without end. Paused swaps the dot for a static pause icon.
 */
package net.daldetra.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView

import com.hikingproject.android.R

class GPSTrackingButton : FrameLayout {
  val outerImageView: ImageView
  val innerImageView: ImageView
  val fadeAnimation: AlphaAnimation

  /**
   * The setter applies only real changes, so assigning the current value again doesn't restart the
   * animation.
   */
  var state = GPSTrackingButtonState.NotTracking
    set(value) {
      if (field != value) {
        field = value
        applyState(value)
      }
    }

  constructor(context: Context) : this(context, null, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    outerImageView = ImageView(context)
    innerImageView = ImageView(context)

    outerImageView.setImageResource(R.drawable.tracking_outer)
    innerImageView.setImageResource(R.drawable.tracking_inner)

    addView(outerImageView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    addView(innerImageView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    // The property initializer doesn't run the setter, so the initial state is applied by hand.
    // This happens before fadeAnimation is created, which works only because the NotTracking
    // branch never touches it.
    applyState(state)

    // Fades from fully opaque to invisible over 750 ms, then reverses, forever, giving a 1.5 s
    // pulse that speeds up toward transparency.
    fadeAnimation = AlphaAnimation(1.0f, 0.0f)
    fadeAnimation.interpolator = AccelerateInterpolator()
    fadeAnimation.duration = 750 // in ms
    fadeAnimation.repeatCount = Animation.INFINITE
    fadeAnimation.repeatMode = Animation.REVERSE
  }

  fun applyState(state: GPSTrackingButtonState) {
    if (state == GPSTrackingButton.GPSTrackingButtonState.NotTracking) {
      // GONE rather than INVISIBLE, so a parent row such as ApToolbar's left buttons closes up the
      // space.
      visibility = View.GONE
      innerImageView.clearAnimation()
    } else if (state == GPSTrackingButton.GPSTrackingButtonState.Tracking) {
      visibility = View.VISIBLE
      innerImageView.setImageResource(R.drawable.tracking_inner)
      innerImageView.startAnimation(fadeAnimation)
    } else if (state == GPSTrackingButton.GPSTrackingButtonState.Paused) {
      visibility = View.VISIBLE
      innerImageView.setImageResource(R.drawable.tracking_pause)
      innerImageView.clearAnimation()
    }
  }

  enum class GPSTrackingButtonState {
    NotTracking, Tracking,  Paused
  }
}
