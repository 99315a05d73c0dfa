package app.compat.suppress

/**
 * Attaches one throwable to another as suppressed, choosing the platform call by SDK level.
 */
open class SuppressionStrategy : aa.a_2() {
    // An unknown SDK version counts as new enough.
    private fun isSdkAtLeast(version: Int): Boolean {
        val sdkVersion = SdkVersion.sdkVersion
        return sdkVersion == null || sdkVersion >= version
    }

    override fun a(cause: Throwable, exception: Throwable) {
        // Below SDK 19 the inherited behaviour is used instead of addSuppressed.
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.a(cause, exception)
        }
    }

    // SDK_INT is read reflectively; null when unavailable or not positive.
    private object SdkVersion {
        @JvmField
        val sdkVersion: Int? = try {
            // Read reflectively so this also runs where the Android Build class is absent, leaving
            // the value null.
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch (e: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}
