/*
 * Switches between a back-mode layout holding a trail title and a short-lived message, running
 * HeightAnimation between 0 and 44 dp to move between modes. The trailId setter reads the title
 * from Realm, while showMessage and changeMode share mode to decide whether an animation is
 * needed.
 */
package net.daldetra.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.hikingproject.android.R
import app.model.Ride
import net.daldetra.android.dpToPx
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm

class PinBackButton(context: Context, attrs: AttributeSet?, defStyle: Int) : FrameLayout(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    enum class Mode {
        Invisible, Visible
    }

    /**
     * Looked up on first use, so the layout's children must already be inflated when any member
     * below touches them.
     */
    val backModeLayout: View by lazy { findViewById<View>(R.id.backModeLayout) as RelativeLayout }
    val messageTextView by lazy { findViewById<View>(R.id.pinMessageTextView) as TextView }
    val titleTextView by lazy { findViewById<View>(R.id.pinTrailTitleTextView) as TextView }

    var trailId: Int? = null
        set(value) {
            val newId = value

            // Realm is queried only when a non-null id differs from the current one; clearing the
            // id or finding no ride keeps the old title.
            if (field != newId && newId != null) {
                val realm = AppCore.openDataRealm()

                try {
                    val ride = realm.where(Ride::class.java).equalTo("id", newId).findFirst()

                    if (ride != null) {
                        titleTextView.text = ride.title
                    }
                } finally {
                    realm.close()
                }
            }

            field = value
        }

    var mode = Mode.Invisible

    fun showMessage(message: String) {
        messageTextView.text = message

        backModeLayout.visibility = View.GONE
        messageTextView.visibility = View.VISIBLE

        val downAnim = HeightAnimation(this, 0, 44.dpToPx())
        downAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                backModeLayout.visibility = View.VISIBLE
                messageTextView.visibility = View.GONE

                // Whatever mode was set before the message, the view counts as hidden once the
                // delayed animation finishes.
                mode = Mode.Invisible
            }
        })

        // Slide in if hidden, then slide back out after a short delay
        if (mode == Mode.Invisible) {
            startAnimation(HeightAnimation(this, 44.dpToPx(), 0))
        }

        // Each call posts its own delayed animation 1500 ms later.
        postDelayed({ startAnimation(downAnim) }, 1500)
    }

    fun changeMode(newMode: Mode) {
        // Only a change of mode animates; passing the same mode still resets the children and
        // requests layout.
        if (newMode == Mode.Visible && mode == Mode.Invisible) {
            startAnimation(HeightAnimation(this, 44.dpToPx(), 0))
        } else if (newMode == Mode.Invisible && mode == Mode.Visible) {
            startAnimation(HeightAnimation(this, 0, 44.dpToPx()))
        }

        backModeLayout.visibility = View.VISIBLE
        messageTextView.visibility = View.GONE
        mode = newMode

        requestLayout()
    }

}
