package net.daldetra.android.widget

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import com.hikingproject.android.R

/**
 * A map control that stacks a ring, a filled dot and a small white spinner in one frame and shows
 * a subset of them per follow state. NotFollowing shows just the ring, Following shows ring and
 * dot, and Loading shows only the spinner. Changing state reapplies the visibilities only when the
 * value actually differs.
 */
class MapFollowButton : FrameLayout {
  val activityIndicator: ProgressBar
  val outerImageView: ImageView
  val innerImageView: ImageView

  /**
   * Equal assignments are ignored, so visibilities are not rewritten needlessly.
   */
  var state = FollowState.NotFollowing
    set(state) {
      if (state != field) {
        field = state
        applyState(state)
      }
    }

  constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    outerImageView = ImageView(context)
    innerImageView = ImageView(context)

    innerImageView.setImageResource(R.drawable.ic_gps_circle)
    outerImageView.setImageResource(R.drawable.ic_gps_ring)
    outerImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
    innerImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE

    // Tinting the indeterminate drawable with SRC_IN keeps its shape but paints it white.
    activityIndicator = ProgressBar(context, null, android.R.attr.progressBarStyleSmall)
    activityIndicator.indeterminateDrawable.setColorFilter(
        ContextCompat.getColor(context, R.color.white),
        PorterDuff.Mode.SRC_IN)

    // All three children fill the button and are drawn in add order, so the spinner ends up above
    // both images.
    val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    addView(outerImageView, layoutParams)
    addView(innerImageView, layoutParams)
    addView(activityIndicator, layoutParams)
    // The initializer bypasses the setter, so the NotFollowing layout is applied here.
    applyState(state)
  }

  /**
   * Each branch sets all three visibilities, so the result depends only on the target state,
   * whatever state came before.
   */
  fun applyState(state: FollowState) {
    if (state == FollowState.NotFollowing) {
      outerImageView.visibility = View.VISIBLE
      innerImageView.visibility = View.GONE
      activityIndicator.visibility = View.GONE
    } else if (state == FollowState.Following) {
      outerImageView.visibility = View.VISIBLE
      innerImageView.visibility = View.VISIBLE
      activityIndicator.visibility = View.GONE
    } else if (state == FollowState.Loading) {
      outerImageView.visibility = View.GONE
      innerImageView.visibility = View.GONE
      activityIndicator.visibility = View.VISIBLE
    }
  }

  enum class FollowState {
    NotFollowing, Loading, Following,
  }
}
