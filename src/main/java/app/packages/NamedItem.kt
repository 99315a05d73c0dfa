package app.packages

/**
 * Only name is required; summary may be null.
 */
interface NamedItem {
    val name: String
    val summary: String?
}
