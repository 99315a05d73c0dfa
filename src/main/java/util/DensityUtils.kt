/*
 * Small helpers that convert dp to pixels for the display's density, scale a colour's RGB channels
 * toward black, and copy a stream into a file.
 */
package util

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import java.io.File
import java.io.InputStream

object DensityUtils {

    fun dpToPx(dp: Float, context: Context): Float {
        // At density 2.0, 8dp gives 16px; the float is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }

    /**
     * Darkens the colour by the given fraction (0.25 keeps 75% of each channel); alpha is kept.
     */
    fun darken(color: Int, fraction: Float): Int {
        // A red channel of 200 with fraction 0.25 gives 150; each product is truncated.
        val keep = 1f - fraction
        return Color.argb(
            Color.alpha(color),
            (Color.red(color) * keep).toInt(),
            (Color.green(color) * keep).toInt(),
            (Color.blue(color) * keep).toInt()
        )
    }

    /**
     * Copies the stream into the app's files directory (where Realm keeps its files) under fileName,
     * replacing any file already there, and closes the stream.
     */
    fun copyStream(context: Context, input: InputStream, fileName: String) {
        input.use { source ->
            File(context.filesDir, fileName).outputStream().use { source.copyTo(it) }
        }
    }
}
