package web

/**
 * A web page to open in the app's web view.
 */
class WebLink(val url: String)
