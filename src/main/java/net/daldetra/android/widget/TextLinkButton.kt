/*
 * Text view styled as a link, using the secondary button colour and a drawable on its right spaced
 * 4 dp from the text.
 */
package net.daldetra.android.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.hikingproject.android.R
import net.daldetra.android.dpToPx

class TextLinkButton(context: Context, attrs: AttributeSet?, defStyle: Int) : TextView(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    init {
        // Runs after TextView has read the XML attributes, so it overrides any text colour set
        // there.
        setTextColor(ContextCompat.getColor(context, R.color.secondary_button))
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131165591, 0)
        compoundDrawablePadding = 4.dpToPx()
    }

}
