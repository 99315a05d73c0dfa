package net.daldetra.android.controller.home

import android.view.View
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState

/**
 * Callback side of SlidingPanelController. getPanelState may return null, so callers must handle
 * that.
 */
interface SlidingPanelListener {
    fun setPanelState(state: PanelState)
    fun getPanelState(): PanelState?
    fun setSlidingView(slidingView: View?)
    fun setPanelHeight(height: Int)
}
