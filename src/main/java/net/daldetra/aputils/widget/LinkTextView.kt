/*
 * Displays text as HTML with clickable links that are routed to an app callback. setText first
 * turns every kind of line break into a br tag and converts the markup with HtmlFormatter and
 * HtmlTagHandler. It then swaps each URLSpan for a ClickableSpan that hands the URL to
 * appLinkProcessor.
 */
package net.daldetra.aputils.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import util.HtmlTagHandler
import app.measure.HtmlFormatter
import links.PanelCallback

class LinkTextView : AppCompatTextView {

    /**
     * When this is null, clicks on links do nothing.
     */
    var appLinkProcessor : PanelCallback? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * The new span takes over the start, end and flags of the URLSpan before the old span is
     * removed, so the link covers the same text.
     */
    fun replaceLinkSpan(strBuilder: SpannableStringBuilder, span: URLSpan) {
        val spanStart = strBuilder.getSpanStart(span)
        val spanEnd = strBuilder.getSpanEnd(span)
        val spanFlags = strBuilder.getSpanFlags(span)
        val url = span.url
        // Hand link clicks to the app link processor instead of the default URL handling
        strBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                appLinkProcessor?.processLink(url)
            }
        }, spanStart, spanEnd, spanFlags)
        strBuilder.removeSpan(span)
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        var text = text
        // CRLF is replaced first so that "a\r\nb" becomes "a<br/>b" with one break rather than
        // two.
        val lineBreak = "\r\n".toRegex()
        if(text != null) {
            text = text.replace(lineBreak, "<br/>").replace("\n", "<br/>").replace("\r", "<br/>")
            val charSequence : CharSequence = HtmlFormatter.toSpannedWithHandlers(text, null, HtmlTagHandler(context))
            val strBuilder = SpannableStringBuilder(charSequence)
            val spans = strBuilder!!.getSpans(0, charSequence.length, URLSpan::class.java)
            for (span in spans) {
                replaceLinkSpan(strBuilder, span)
            }
            // Without a link movement method, the clickable spans would not receive taps.
            movementMethod = LinkMovementMethod.getInstance()
            super.setText(strBuilder, type)
        } else {
            // Null text bypasses the HTML conversion.
            super.setText(text, type)
        }
    }
}
