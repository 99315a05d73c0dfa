/*
 * Shows the first-launch onboarding screen: a background image sized to the visible window, with
 * the main onboarding controller hosted above it in a child router. onCreateView inflates the
 * layout, loads the image and creates the child root only when the router has none. onAttach later
 * fixes the image's size and reports the screen through the child controller, but only when this
 * instance created it.
 */
package net.daldetra.android.controller.onboarding

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import net.daldetra.android.controller.base.BaseController
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.hikingproject.android.R
import com.squareup.picasso.Picasso
import net.daldetra.android.APScreen
import oc.PhotoMenu

/**
 * Layout for the onboarding screen. Hosts the main onboarding controller, with a
 * common image behind the layout.
 */
class OnboardingBackgroundController(private val savedState: Bundle?) : BaseController(savedState) {

    lateinit var bgImageView: ImageView
    lateinit var activityLayout: FrameLayout

    /**
     * Stays null when the child router already had a root, so onAttach then skips reporting.
     */
    private var controller : OnboardingMainController? = null

    override val screen: PhotoMenu get() = APScreen.FirstLaunch

    override fun onAttach(view: View) {
        super.onAttach(view)

        // After the delay the view has been measured, and fixed pixel params stop the image from
        // following later parent size changes.
        view.postDelayed({
            // Pin the background image's layout to its current size.
            bgImageView.layoutParams = FrameLayout.LayoutParams(bgImageView.width, bgImageView.height)
        }, 100)

        controller?.reportScreen(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.container_onboarding, container, false)

        activityLayout = view.findViewById(R.id.onboarding_activity)
        bgImageView = view.findViewById(R.id.backgroundImageView)

        activity?.run {
            val bounds = Rect()

            with(activityLayout) {
                // Area excluding system bars; for example, 1080×1920 bounds decode the image at
                // 1080×1920 and crop to fill.
                getWindowVisibleDisplayFrame(bounds)
                Picasso.get()
                    .load(R.drawable.onboarding_bg)
                    .resize(bounds.width(), bounds.height())
                    .centerCrop()
                    .into(bgImageView)
            }

            // Host the main onboarding controller in a nested child router.
            val container = view.findViewById<ViewGroup>(R.id.onboarding_container)
            val childRouter = getChildRouter(container, null, true)
            // Checking for an existing root avoids stacking a second main controller when the view
            // is recreated.
            if (childRouter != null && !childRouter.hasRootController()) {
                val childController = OnboardingMainController(savedState)
                childRouter.setRoot(RouterTransaction.with(childController))
                controller = childController
            }
        }

        // Keeps the view while detached, so onCreateView is not rerun on reattach.
        setRetainViewMode(Controller.RetainViewMode.RETAIN_DETACH)

        return view
    }
}
