/*
 * Builds the account "About" screen and routes its buttons elsewhere. onCreateView assembles one
 * HTML string for the version label and fills in six buttons. Four buttons never navigate
 * themselves: each posts a ControllerWithLabel on the default EventBus, naming the target
 * controller and the back-button label. The terms and privacy buttons instead open URLs from
 * string resources through openLink. The controller registers on EventBus in onViewBound and
 * unregisters in onViewUnbound, so goToRateApp only receives RateAppEvent while the view is bound.
 */
package net.daldetra.android.controller.account

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.hikingproject.android.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.measure.HtmlFormatter
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import net.daldetra.android.APScreen
import net.daldetra.android.controller.ControllerWithLabel
import net.daldetra.android.controller.RateAppEvent
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.controller.misc.MapKeyController
import net.daldetra.android.controller.misc.AboutController as MiscAboutController
import net.daldetra.android.controller.misc.RateAppController
import net.daldetra.android.controller.misc.SettingsController
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.utils.APValues
import org.greenrobot.eventbus.ThreadMode
import oc.PhotoMenu
import web.WebLink

class AboutController : BaseController() {
    override val screen: PhotoMenu
        get() = APScreen.About

    override fun custom_getIsTabbed(): Boolean {
        return false
    }

    override fun onViewBound(view: View) {
        super.onViewBound(view)
        // This registration is paired with the unregister in onViewUnbound; without that pairing,
        // a second bind would register the same subscriber twice.
        EventBus.getDefault()
            .register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val rootView: View = inflater.inflate(R.layout.controller_account_about, container, false)


        val label = rootView.findViewById<View>(R.id.versionTextView) as TextView
        var versionText = "Version 24.26.0 (Build 191) "
        // Build timestamp
        val buildDate = Date(1719564863987L)

        versionText += DateFormat.getDateInstance(DateFormat.MEDIUM).format(buildDate)

        val copyrightText = activity!!.resources.getString(R.string.app_copyright_line)
        versionText +=
            "<br/>" + copyrightText + " " + SimpleDateFormat("yyyy").format(
                Date()
            )

        // The anchor's href and text both come from AppCore.sport, so a sport must already be set
        // before this screen is created.
        versionText += "<br/><a href='" + AppCore.sport!!.baseUrl + "'>" + AppCore.sport!!
            .siteName + "</a>"
        label.text = HtmlFormatter.toSpanned(versionText)

        // Without LinkMovementMethod, the anchor would render as a link but taps on it would do
        // nothing.
        label.movementMethod = LinkMovementMethod.getInstance()

        val aboutButton = rootView.findViewById<View>(R.id.aboutButton) as Button?
        aboutButton!!.setOnClickListener { view -> this.openAboutUs(view) }

        val settingsButton = rootView.findViewById<View>(R.id.settingsButton) as Button?
        settingsButton!!.setOnClickListener { view -> this.openSettings(view) }

        val appFeedbackButton = rootView.findViewById<View>(R.id.appFeedbackButton) as Button?
        appFeedbackButton!!.setOnClickListener { view -> this.openAppFeedback(view) }

        val helpfulTipsButton =
            rootView.findViewById<View>(R.id.helpfulTipsButton) as Button?
        helpfulTipsButton!!.setOnClickListener { view -> this.openHelpfulTips(view) }

        val termsButton = rootView.findViewById<View>(R.id.termsButton) as Button?
        termsButton!!.text = APValues.instance.getTermsOfUseLinkText(termsButton.context)
        termsButton.setOnClickListener { view -> this.openTermsOfUse(view) }

        val privacyButton =
            rootView.findViewById<View>(R.id.privacyButton) as Button?
        privacyButton!!.text = APValues.instance.getPrivacyPolicyLinkText(privacyButton.context)
        privacyButton.setOnClickListener { view -> this.openPrivacyPolicy(view) }

        return rootView
    }

    private fun openSettings(view: View) {
        // The same pattern is used by every navigation button: whichever subscriber handles
        // ControllerWithLabel pushes the controller and shows the given back label.
        EventBus.getDefault().post(ControllerWithLabel(SettingsController(), R.string.about_back_button))
    }

    private fun openAboutUs(view: View) {
        EventBus.getDefault().post(
            ControllerWithLabel(
                MiscAboutController(),
                R.string.about_back_button
            )
        )
    }

    private fun openAppFeedback(view: View) {
        EventBus.getDefault().post(
            ControllerWithLabel(
                RateAppController(),
                R.string.about_back_button
            )
        )
    }

    private fun openHelpfulTips(view: View) {
        EventBus.getDefault().post(
            ControllerWithLabel(
                MapKeyController(),
                R.string.about_back_button
            )
        )
    }

    private fun openTermsOfUse(view: View) {
        // If the controller is no longer attached to an activity, the tap is silently ignored.
        activity?.let {
            val termsOfUseUrl = it.getString(R.string.terms_of_use_url)
            openLink(WebLink(termsOfUseUrl))
        }
    }

    private fun openPrivacyPolicy(view: View) {
        activity?.let {
            val privacyPolicyUrl = it.getString(R.string.privacy_policy_url)
            openLink(WebLink(privacyPolicyUrl))
        }
    }

    /**
     * This is delivered on the main thread. It re-posts the same navigation as the app feedback
     * button, so RateAppEvent and that button reach the same RateAppController screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun goToRateApp(event: RateAppEvent) {
        EventBus.getDefault().post(ControllerWithLabel(RateAppController(), R.string.about_back_button))
    }

    override fun onViewUnbound(view: View) {
        EventBus.getDefault().unregister(this)
        super.onViewUnbound(view)
    }
}
