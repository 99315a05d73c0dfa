/*
 * Text view styled as a link in the white link colour, with a drawable on its right spaced 4 dp
 * from the text.
 */
package net.daldetra.android.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.hikingproject.android.R
import net.daldetra.android.dpToPx

class TextLinkButtonWhite(context: Context, attrs: AttributeSet?, defStyle: Int) : TextView(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    init {
        setTextColor(ContextCompat.getColor(context, R.color.text_link_white))
        // Because the other sides are passed as 0, this clears any left, top or bottom drawables
        // set in XML. It runs after the TextView constructor, so it overrides them.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131165592, 0)
        compoundDrawablePadding = 4.dpToPx()
    }

}
