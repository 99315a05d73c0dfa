package app.briterio

/**
 * Process-wide switch that starts off and can only be turned on.
 */
object BriteRio {
    /**
     * Enables the report gate for the current application lifetime. Once enabled, the only way to
     * disable is by closing the app.
     */
    @JvmStatic
    fun enable() {
        enabled = true
    }

    private var enabled = false

    private val TAG = BriteRio::class.java.canonicalName

}
