/*
 * Registered as a change listener on a router, it reselects a tab as each push or pop starts, so
 * the indicator moves with the change animation and not after it.
 */
package net.daldetra.android.controller

import android.view.ViewGroup
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.Router
import com.google.android.material.tabs.TabLayout

/**
 * Keeps a step indicator in line with a child router: the tab selected is the one at the depth of
 * the router's backstack, so each pushed step selects the next tab and each pop the one before.
 */
class TabIndicatorListener(private val tabLayout: TabLayout, private val router: Router) :
    ControllerChangeHandler.ControllerChangeListener {

    override fun onChangeStarted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {
        // Example: three controllers on the stack select tab 2. An empty router gives index -1,
        // and more controllers than tabs gives an index past the end; either way getTabAt returns
        // null and nothing changes.
        tabLayout.getTabAt(router.backstackSize - 1)?.select()
    }

    override fun onChangeCompleted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {
    }
}
