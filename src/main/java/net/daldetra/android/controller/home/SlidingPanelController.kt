/*
 * Declares how a controller configures a sliding panel; defaults give zero heights, a collapsed
 * start, an enabled panel and anchor point 1, leaving only the view and two setters to implement.
 */
package net.daldetra.android.controller.home

import android.view.View
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState

interface SlidingPanelController {

    val panelMinHeight: Int
        get() = 0

    val panelMaxHeight: Int get() = 0

    val initialPanelState: PanelState
        get() = PanelState.COLLAPSED

    val isPanelEnabled: Boolean
        get() = true

    val slidingView: View?

    val anchorPoint: Float
        get() = 1f

    fun setPanelListener(listener: SlidingPanelListener?)
    fun setAnchorPoint(anchorPoint: Float)
}
