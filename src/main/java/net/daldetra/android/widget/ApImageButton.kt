/*
 * Greys an image button's picture while it is touched, through a touch listener set in the
 * three-argument constructor that the other constructors delegate to.
 */
package net.daldetra.android.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton

/**
 * Image button that tints its image while it is pressed.
 */
open class ApImageButton : ImageButton {

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle) {
        // A later setOnTouchListener call on this view replaces this listener and ends the
        // tinting.
        setOnTouchListener(OnTouchListener { view: View, motionEvent: MotionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                // Alpha 155 of 255 gives a partly see-through grey wash over the image.
                this@ApImageButton.setColorFilter(Color.argb(155, 185, 185, 185))
            } else if (motionEvent.action == MotionEvent.ACTION_UP) {
                this@ApImageButton.setColorFilter(Color.argb(0, 185, 185, 185))
            }
            // Returning false leaves the event unconsumed, so normal click handling still runs.
            false
        })
    }
}
