/*
 * Inflates the controller_map_legend layout as its view and reports APScreen.MapKey as its screen;
 * it keeps no state.
 */
package net.daldetra.android.controller.misc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.daldetra.android.controller.base.BaseController
import com.hikingproject.android.R
import oc.PhotoMenu
import net.daldetra.android.APScreen

class MapLegendController : BaseController() {
    override val screen: PhotoMenu get() = APScreen.MapKey

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        // Passing false returns the view unattached, so the container only supplies layout
        // parameters.
        return inflater.inflate(R.layout.controller_map_legend, container, false)
    }
}
