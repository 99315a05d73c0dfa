/*
 * Sets a view's top and bottom margins to one or two times the unit dimension; views whose layout
 * params carry no margins are left alone.
 */
package net.daldetra.android.widget

import android.view.View
import android.view.ViewGroup
import com.hikingproject.android.R

object MarginHelper {

    fun setVerticalMargins(view: View, doubleTop: Boolean, doubleBottom: Boolean) {
        val lp = view.layoutParams
        // The pixel value is truncated, e.g. 8.75 gives 8, which doubles to 16.
        val margin = view.resources.getDimension(R.dimen.unit).toInt()

        if (lp is ViewGroup.MarginLayoutParams) {
            val mlp = lp as ViewGroup.MarginLayoutParams
            mlp.topMargin = if (doubleTop) margin * 2 else margin
            mlp.bottomMargin = if (doubleBottom) margin * 2 else margin
        }
    }

}
