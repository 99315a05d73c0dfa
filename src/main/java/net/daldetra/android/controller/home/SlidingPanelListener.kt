/*
 * Callback a panel-hosted controller uses to read or set panel state, view and height.
 */
package net.daldetra.android.controller.home

import android.view.View
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState

interface SlidingPanelListener {
    var panelState: PanelState?
    fun setSlidingView(slidingView: View?)
    fun setPanelHeight(height: Int)
}
