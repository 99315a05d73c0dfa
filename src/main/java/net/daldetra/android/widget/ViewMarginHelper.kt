/*
 * Sets a view's top and bottom margins to one or two multiples of the R.dimen.unit dimension.
 */
package net.daldetra.android.widget

import android.view.View
import android.view.ViewGroup
import com.hikingproject.android.R

object ViewMarginHelper {
    fun setTopBottomMargins(view: View, doubleTop: Boolean, doubleBottom: Boolean) {
        val lp = view.layoutParams
        val unitDp = view.resources.getDimension(R.dimen.unit).toInt()
        // Params without margins are left unchanged; a unit of 8 px with doubleTop gives a top
        // margin of 16.
        if (lp is ViewGroup.MarginLayoutParams) {
            lp.topMargin = if (doubleTop) unitDp * 2 else unitDp
            lp.bottomMargin = if (doubleBottom) unitDp * 2 else unitDp
        }
    }
}
