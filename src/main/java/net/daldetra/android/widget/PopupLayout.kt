/*
 * A framed popup that adds its own close button in the top-right corner and hides it when the
 * first PopupLayout styleable attribute is false.
 */
package net.daldetra.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.hikingproject.android.R

class PopupLayout(context: Context, attrs: AttributeSet?, defStyle: Int) : FrameLayout(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    val closeButton = ApImageButton(context)

    init {
        closeButton.setImageResource(2131165616)
        closeButton.scaleType = ImageView.ScaleType.CENTER
        val lp = FrameLayout.LayoutParams(resources.getDimension(R.dimen.menu_button_width).toInt(),
                resources.getDimension(R.dimen.menu_button_height).toInt())
        lp.gravity = Gravity.TOP or Gravity.RIGHT
        // Added in the constructor, so it comes before any children inflated inside this layout
        // and is drawn beneath them.
        addView(closeButton, lp)

        setBackgroundResource(R.drawable.popup_layout)

        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.PopupLayout, 0, 0)

        try {
            // Defaults to true, so the button stays visible unless the attribute is set to false.
            if (!array.getBoolean(0, true)) {
                closeButton.visibility = View.GONE
            }
        } finally {
            array.recycle()
        }
    }

}
