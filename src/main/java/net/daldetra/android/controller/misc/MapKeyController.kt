/*
 * Shows the map legend: the view is a plain inflation of the legend layout with no bindings, and
 * the screen reports itself as the map key.
 */
package net.daldetra.android.controller.misc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.hikingproject.android.R
import net.daldetra.android.APScreen
import net.daldetra.android.controller.base.BaseController
import oc.PhotoMenu

class MapKeyController : BaseController() {

    override val screen: PhotoMenu
        get() = APScreen.MapKey

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.controller_map_legend, container, false)
    }
}
