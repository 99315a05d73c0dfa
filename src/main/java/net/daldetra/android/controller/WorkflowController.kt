/*
 * A Conductor controller that hosts a child router inside its own frame layout and uses a
 * TabLayout as a step indicator. Mode 17, which is set by newInstance, builds two dot tabs and
 * pushes TrailsNearController for the search location as the first child step. The mode and the
 * search location's x and y are written to view state, while instance state keeps only the mode.
 * The close button pops this controller from its parent router and logs an analytics event in mode
 * 17.
 */
package net.daldetra.android.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatImageView
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.tabs.TabLayout
import com.hikingproject.android.R
import analytics.AnalyticsLogger
import net.daldetra.android.controller.trail.TrailsNearController
import geo.GeoPoint

class WorkflowController : Controller {

    /**
     * -1 means no mode is set. Only 17 triggers any behaviour.
     */
    private var mode: Int = -1
    /**
     * Null means onCreateView pushes no child controller.
     */
    private var searchLocation: GeoPoint? = null

    private lateinit var closeButton: ImageButton
    private lateinit var childContainer: ChangeHandlerFrameLayout

    constructor() : super() {

    }

    constructor(args: Bundle) : super(args) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_workflow, container, false)

        closeButton = view.findViewById(R.id.closeButton)
        childContainer = view.findViewById(R.id.child_container)

        closeButton.setOnClickListener(::onCloseClicked)

        // Binding the child router to childContainer makes child controllers render inside this
        // workflow's layout.
        val childRouter = getChildRouter(childContainer)
        val tabLayout = view.findViewById<TabLayout>(R.id.pageIndicatorTabLayout)
        childRouter.addChangeListener(TabIndicatorListener(tabLayout, childRouter))

        // Mode 17: trail search workflow started from a search location
        if (mode == 17) {
            // Clearing first keeps exactly two indicator tabs each time the view is recreated.
            tabLayout.removeAllTabs()
            (0..1).forEach { _ ->
                val tabView = AppCompatImageView(view.context)
                tabView.setImageResource(R.drawable.circle_12)
                // A color state list lets the tint differ by the tab view's state.
                tabView.setImageTintList(view.context.getColorStateList(R.color.workflow_step_tint))
                val tab = tabLayout.newTab()
                tab.setCustomView(tabView)
                tabLayout.addTab(tab)
            }
            searchLocation?.let {
                // Skipping the push when a root already exists keeps the first step from being
                // added twice.
                if (!childRouter.hasRootController()) {
                    childRouter.pushController(RouterTransaction.with(TrailsNearController(it)))
                }
            }
        }

        // The tabs only indicate the current step and must not react to taps
        tabLayout.touchables.forEach { it.isClickable = false }

        return view
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)

        mode = savedViewState.getInt("KEY_MODE")
        val searchLocationX = savedViewState.getInt("KEY_SEARCH_LOCATION_X")
        val searchLocationY = savedViewState.getInt("KEY_SEARCH_LOCATION_Y")
        // If no location was saved, both getInt calls return 0, so the restored point is (0, 0)
        // rather than null.
        searchLocation = FixedSearchLocation(searchLocationX, searchLocationY)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the mode goes into instance state. The coordinates are saved in onSaveViewState.
        outState.putInt("KEY_MODE", mode)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Falls back to -1, the unset value, when the key is missing.
        mode = savedInstanceState.getInt("KEY_MODE", -1)
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)

        outState.putInt("KEY_MODE", mode)
        searchLocation?.let {
            outState.putInt("KEY_SEARCH_LOCATION_X", it.x)
            outState.putInt("KEY_SEARCH_LOCATION_Y", it.y)
        }
    }

    private fun onCloseClicked(view: View) {
        // Pops the whole workflow from the parent router, not just the current child step.
        router.popCurrentController()

        if (mode == 17) {
            AnalyticsLogger.logClosedTrailConditionWizard()
        }
    }

    /**
     * Holds plain copied coordinates, because only the two Ints survive in the Bundle.
     */
    private class FixedSearchLocation(override val x: Int, override val y: Int) : GeoPoint

    companion object WorkflowFactory {
        /**
         * Mode and location must be set before the view is created, because onCreateView reads
         * both.
         */
        fun newInstance(searchLocation: GeoPoint): WorkflowController {
            val workflow = WorkflowController()
            workflow.mode = 17

            // Reads x and y from the wrapped GeoPoint on every access, so it follows later changes
            // to that object instead of keeping a snapshot.
            class SearchLocationWrapper(private val location: GeoPoint) : GeoPoint {
                override val x: Int
                    get() = location.x

                override val y: Int
                    get() = location.y
            }

            workflow.searchLocation = SearchLocationWrapper(searchLocation)
            return workflow
        }
    }
}
