package app.packages

/**
 * Only name is required; summary may be null.
 */
interface NamedItem {
    val name: String
    val summary: String?

    /**
     * The owner's picture; none of the stored owners keeps one.
     */
    val imageUrl: String?
        get() = null
}
