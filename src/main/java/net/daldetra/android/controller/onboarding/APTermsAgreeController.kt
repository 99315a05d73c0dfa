/*
 * Adapts the shared terms-agreement controller to this app. It supplies the privacy-policy and
 * terms-of-use link texts from APValues and reports the PrivacyPolicy screen each time the view
 * attaches.
 */
package net.daldetra.android.controller.onboarding

import android.content.Context
import android.os.Bundle
import android.view.View
import net.daldetra.android.APScreen
import net.daldetra.android.controller.base.ScreenReporter
import net.daldetra.apcore.utils.APValues
import net.daldetra.aputils.onboarding.TermsAgreeController
import oc.PhotoMenu

class APTermsAgreeController(appName: String,
                             agreeCallback: () -> Unit,
                             detachCallback: (() -> Unit)? = null,
                             savedInstanceState: Bundle? = null) : TermsAgreeController(appName, agreeCallback, detachCallback, savedInstanceState), ScreenReporter {

    /**
     * Builds an instance from a saved Bundle alone, with an empty app name, a no-op agree callback
     * and no detach callback.
     */
    constructor(savedInstanceState: Bundle?) : this("", {}, savedInstanceState = savedInstanceState)

    override val screen: PhotoMenu
        get() = APScreen.PrivacyPolicy

    override fun getPrivacyPolicyLinkText(context: Context): String {
        return APValues.instance.getPrivacyPolicyLinkText(context)
    }

    override fun getTermsOfUseLinkText(context: Context): String {
        return APValues.instance.getTermsOfUseLinkText(context)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // This runs on every attach, so the screen is reported again each time the view comes
        // back.
        reportScreen(activity)
    }
}
