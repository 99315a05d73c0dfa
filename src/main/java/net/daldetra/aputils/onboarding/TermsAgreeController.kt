/*
 * Shows an onboarding screen with close and agree buttons and a blurb built from a formatted
 * string resource that takes the app name, two URLs and their link texts. The blurb is parsed as
 * HTML, and each URLSpan is swapped for an unstyled clickable span; a tap on one pushes a
 * BrowserUrl controller onto the same router. Either button pops this controller, and agree then
 * runs agreeCallback. Subclasses can override the two link-text getters to change the visible link
 * labels.
 */
package net.daldetra.aputils.onboarding

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import app.measure.HtmlFormatter
import common.R
import app.webview.BrowserUrl

/**
 * Controller that asks the user to agree to the terms of use and the privacy policy.
 */
open class TermsAgreeController(val appName: String, val agreeCallback: () -> Unit,
                                private val detachCallback: (() -> Unit)?,
                                savedInstanceState: Bundle?) : Controller(savedInstanceState) {

    /**
     * Builds the controller from a Bundle alone, with an empty app name, a no-op agree callback
     * and no detach callback, so agreeing after this path only dismisses.
     */
    constructor(savedInstanceState: Bundle?) :
            this("", {}, null, savedInstanceState)

    companion object UrlSpanHelper {
        private class UrlClickSpan(private val clickHandler: (String) -> Unit,
                                   urlSpan: URLSpan) : ClickableSpan() {
            val url: String? = urlSpan.url // keep the url since the URLSpan should be about to be removed

            /**
             * Not calling super leaves the paint untouched, so linked text keeps the surrounding
             * color and gets no underline.
             */
            override fun updateDrawState(textPaint: TextPaint) {
                // leave the link text unstyled
            }

            override fun onClick(view: View) {
                // A null URL makes the click do nothing.
                url?.let(clickHandler)
            }
        }

        fun replaceUrlSpan(strBuilder: SpannableStringBuilder, span: URLSpan, clickHandler: (String) -> Unit) {
            val spanStart = strBuilder.getSpanStart(span)
            val spanEnd = strBuilder.getSpanEnd(span)
            val spanFlags = strBuilder.getSpanFlags(span)
            // The new span reuses the URLSpan's start, end and flags, so a URLSpan over characters
            // 10 to 22 yields a UrlClickSpan over exactly 10 to 22.
            strBuilder.setSpan(UrlClickSpan(clickHandler, span), spanStart, spanEnd, spanFlags)
            strBuilder.removeSpan(span)
        }
    }

    lateinit var closeButton: ImageButton
    lateinit var blurbTextView: TextView
    lateinit var agreeButton: Button

    protected override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.terms_agree_controller, container, false)

        closeButton = view.findViewById(R.id.closeButton)
        blurbTextView = view.findViewById(R.id.blurbTextView)
        agreeButton = view.findViewById(R.id.agreeButton)

        closeButton.setOnClickListener { dismiss() }
        agreeButton.setOnClickListener {
            // The pop is requested before the callback runs.
            dismiss()
            agreeCallback()
        }

        // set the blurb text
        (activity as Context?)?.let { context ->
            val tosUrl = context.getString(R.string.terms_of_use_url)
            val privUrl = context.getString(R.string.privacy_policy_url)
            val blurbFormat = context.getString(R.string.terms_agree_message,
                appName, tosUrl, getTermsOfUseLinkText(context), privUrl, getPrivacyPolicyLinkText(context))
            val blurb = linkUrls(blurbFormat) {
                // open the link that was clicked
                router.pushController(RouterTransaction.with(BrowserUrl(it)))
            }
            blurbTextView.text = blurb
            // Without LinkMovementMethod, taps on the text would not reach the ClickableSpan
            // onClick handlers.
            blurbTextView.movementMethod = LinkMovementMethod.getInstance()
        }

        return view
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        // Runs each time the view detaches, not only when the screen is dismissed.
        detachCallback?.invoke()
    }

    open fun getTermsOfUseLinkText(context: Context): String =
        context.getString(R.string.terms_of_use_link_text)

    open fun getPrivacyPolicyLinkText(context: Context): String =
        context.getString(R.string.privacy_policy_link_text)

    fun dismiss() {
        router.popController(this)
    }

    /** Converts any URLSpans found to UrlClickSpans with the callback argument supplied to handle click actions */
    private fun linkUrls(s: String, clickHandler: (String) -> Unit) : SpannableStringBuilder {
        val txt = HtmlFormatter.toSpanned(s)
        val strBuilder = SpannableStringBuilder(txt)
        // getSpans returns an array, so removing spans inside the loop does not change which spans
        // are visited.
        strBuilder.getSpans(0, txt.length, URLSpan::class.java).forEach {
            replaceUrlSpan(strBuilder, it, clickHandler)
        }
        return strBuilder
    }
}
