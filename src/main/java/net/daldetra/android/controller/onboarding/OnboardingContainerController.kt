/*
 * Hosts the onboarding flow: it inflates a container layout, loads a background image sized to the
 * window's visible frame, and opens a child router whose root is an OnboardingMainController built
 * from the same saved state. The root is set only when the child router has none, so a recreated
 * view keeps the existing child. After binding, the background's layout size is pinned to its
 * measured size, and the held child receives the current activity.
 */
package net.daldetra.android.controller.onboarding

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.squareup.picasso.Picasso

import com.hikingproject.android.R

import net.daldetra.android.APScreen
import net.daldetra.android.controller.base.BaseController

import oc.PhotoMenu

class OnboardingContainerController(savedInstanceState: Bundle?) : BaseController(savedInstanceState) {

    /**
     * Kept so onCreateView can hand the constructor's state to the child controller.
     */
    private val savedState:Bundle? = savedInstanceState
    lateinit var activityLayout:FrameLayout
    lateinit var bgImageView:ImageView
    /**
     * Set only when this container creates the root child; otherwise it stays null and onViewBound
     * does not update it.
     */
    private var mainController:OnboardingMainController? = null

    override val screen:PhotoMenu get() {
        return APScreen.FirstLaunch
    }

    private fun fitBackgroundToWindow() {
        // Fixes the image view to its current pixel size. If this ran before layout, both width
        // and height would be 0.
        val layoutParams = FrameLayout.LayoutParams(bgImageView.width, bgImageView.height)
        bgImageView.layoutParams = layoutParams
    }

    override fun onViewBound(view:View) {
        super.onViewBound(view)
        // The 100 ms delay gives the view time to be laid out, so fitBackgroundToWindow reads
        // measured sizes rather than zeros.
        view.postDelayed({
            fitBackgroundToWindow()
        }, 100L)
        // On re-bind, the current activity result is passed to the existing child.
        if (mainController != null) mainController!!.updateActivity(activity)
    }

    override fun onCreateView(inflater:LayoutInflater, container:ViewGroup):View {
        val v = inflater.inflate(R.layout.container_onboarding, container, false)
        activityLayout = v.findViewById(R.id.onboarding_activity)
        bgImageView = v.findViewById(R.id.backgroundImageView)
        val activity = activity
        if (activity != null) {
            val backgroundInfo = Rect()
            // Fills the rect with the window's visible area. For a 1080×2000 frame, Picasso
            // resizes the drawable to 1080×2000 and centerCrop fills it without distortion.
            activityLayout.getWindowVisibleDisplayFrame(backgroundInfo)
            Picasso.get().load(R.drawable.onboarding_bg).resize(backgroundInfo.width(), backgroundInfo.height()).centerCrop().into(bgImageView)
            val onboardingContainer = v.findViewById<ViewGroup>(R.id.onboarding_container)
            // The null tag with createIfNeeded set returns the existing child router on later
            // calls instead of making a new one.
            val router = getChildRouter(onboardingContainer, null, true)
            // The main controller is pushed only when router.hasRootController() is false, and it receives the
            // saved state.
            if (router != null && !router.hasRootController()) {
                val controller = OnboardingMainController(savedState)
                router.setRoot(RouterTransaction.with(controller))
                mainController = controller
            }
        }
        // RETAIN_DETACH keeps this view when the controller detaches, so it is not inflated again.
        setRetainViewMode(Controller.RetainViewMode.RETAIN_DETACH)
        return v
    }
}
