/*
 * Animates a view's layout height from startHeight to targetHeight over 250 ms, writing each
 * frame's height into its layout params and requesting a new layout.
 */
package net.daldetra.android.widget

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class HeightAnimation(
        private var view: View, private val targetHeight: Int,
        private var startHeight: Int
) : Animation() {

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
    }

    override fun willChangeBounds(): Boolean {
        return true
    }

    init {
        duration = 250
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // Linear blend of the two heights, truncated to Int: start 100, target 300 and time 0.5
        // give 200.
        val value = (startHeight + (targetHeight - startHeight) * interpolatedTime).toInt()
        view.layoutParams.height = value
        view.requestLayout()
    }
}
