/*
 * Builds the feedback screen and fills its texts from the current sport's site name, display name
 * and lowercased plural item name. It hides the survey section and wires four buttons. Rate, add
 * and feedback each open a URL with an ACTION_VIEW intent and log an analytics event; the survey
 * handler only logs.
 */
package net.daldetra.android.controller.misc

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.hikingproject.android.R
import analytics.AnalyticsLogger
import net.daldetra.android.APScreen
import net.daldetra.android.controller.base.BaseController
import net.daldetra.apcore.AppCore
import oc.PhotoMenu
import logging.Logger

class RateAppController : BaseController() {

    // region Lifecycle

    override val screen: PhotoMenu
        get() = APScreen.RateApp

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_rate_app, container, false)

        // AppCore.sport must be set before this view is created, because each of these three reads
        // throws if it is null.
        val site = AppCore.sport!!.siteName
        val sport = AppCore.sport!!.displayName
        val sports = AppCore.sport!!.itemNamePlural.lowercase()

        // The survey divider, title and button are all hidden, so only the rate, add and feedback
        // actions are visible.
        view.findViewById<View>(R.id.surveyLine).visibility = View.GONE
        view.findViewById<View>(R.id.surveyTitle).visibility = View.GONE
        view.findViewById<View>(R.id.surveyButton).visibility = View.GONE

        val resources = view.resources
        view.findViewById<TextView>(R.id.loveTextView).text = resources.getString(R.string.feedback_rate_blurb, site)

        view.findViewById<TextView>(R.id.missingHeaderTextView).text = resources.getString(R.string.feedback_dont_see, sports)
        view.findViewById<TextView>(R.id.missingTextView).text = resources.getString(R.string.feedback_dont_see_blurb, site, sport)

        view.findViewById<Button>(R.id.rateButton).setOnClickListener { onRateClicked(it) }
        view.findViewById<Button>(R.id.surveyButton).setOnClickListener { onSurveyClicked(it) }
        view.findViewById<Button>(R.id.addButton).setOnClickListener { onAddClicked(it) }
        view.findViewById<Button>(R.id.feedbackButton).setOnClickListener { onFeedbackClicked(it) }

        return view
    }

    // endregion

    // region Button Clicks

    private fun onRateClicked(view : View) {
        // The store launch is guarded. If startActivity throws, the error is logged and
        // logTappedRateApp is skipped, because that call comes after the launch.
        try {
            val client = Intent(Intent.ACTION_VIEW, Uri.parse(AppCore.app!!.storeUrl))
            startActivity(client)

            AnalyticsLogger.logTappedRateApp()
        } catch (e: Exception) {
            Logger.e(e, "Error launching google play")
        }
    }

    private fun onSurveyClicked(view : View) {
       // Logs the survey tap only while the controller has an activity; no page is opened.
       activity?.let {
           AnalyticsLogger.logTappedTakeSurvey()
       }
    }

    private fun onAddClicked(view : View) {
        // The mapping help page is the sport's base URL with /mapping appended.
        val client = Intent(Intent.ACTION_VIEW, Uri.parse("${AppCore.sport!!.baseUrl}/mapping"))
        startActivity(client)
        AnalyticsLogger.logTappedAddTrailHelp()
    }

    private fun onFeedbackClicked(view: View) {
        val client = Intent(Intent.ACTION_VIEW, Uri.parse(AppCore.app!!.contactUrl))
        startActivity(client)
        AnalyticsLogger.logTappedHelpCenter()
    }

    // endregion Button Clicks

}
