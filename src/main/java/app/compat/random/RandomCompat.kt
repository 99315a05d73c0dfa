package app.compat.random

import app.compat.suppress.SuppressionStrategy
import kotlin.random.Random

/**
 * Picks the Random implementation by SDK level on top of the suppression strategy.
 */
open class RandomCompat : SuppressionStrategy() {
    // An unknown SDK version counts as new enough.
    private fun isSdkAtLeast(version: Int): Boolean {
        val sdkVersion = SdkVersion.sdkVersion
        return sdkVersion == null || sdkVersion >= version
    }

    override fun b(): Random {
        // From SDK 24, or when the SDK level is unknown, ja.a_2 is used; older levels fall back to
        // the parent.
        return if (isSdkAtLeast(24)) ja.a_2() else super.b()
    }

    // SDK_INT is read reflectively; null when unavailable or not positive.
    private object SdkVersion {
        @JvmField
        val sdkVersion: Int? = try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch (e: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}
