/*
 * Implementers get the raw link string and decide where it leads.
 */
package links

/**
 * Takes the links tapped in a panel's text (LinkTextView.appLinkProcessor) instead of the browser.
 */
interface PanelCallback {
    fun processLink(link: String)
}
