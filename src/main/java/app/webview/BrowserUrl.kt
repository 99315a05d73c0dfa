/*
 * Shows a web page in a WebView as a Conductor controller with a close button. onCreateView
 * inflates the layout, wires the button and the WebView client, then loads urlString; close pops
 * this controller from its router.
 */
package app.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import com.bluelinelabs.conductor.Controller
import resources.R

class BrowserUrl(private val urlString: String) : Controller() {
    lateinit var closeButton: ImageButton
    lateinit var webView: WebView

    /**
     * The bundle is not read; this controller gets an empty URL string.
     */
    constructor(savedInstanceState: Bundle) : this("")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.browser_url, container, false)

        closeButton = view.findViewById(R.id.closeButton)
        webView = view.findViewById(R.id.webView)

        closeButton.setOnClickListener { close() }

        webView.settings.javaScriptEnabled = true
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        webView.webViewClient = object : WebViewClient() {
            // Each followed link is loaded again in this same WebView, so the page stays inside
            // the controller.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)

                return false
            }
        }

        webView.loadUrl(urlString)

        return view
    }

    fun close() {
        router.popController(this)
    }
}
