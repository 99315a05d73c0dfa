package net.daldetra.android

import android.content.res.Resources
import com.bluelinelabs.conductor.Router
import io.reactivex.disposables.Disposable

/**
 * Disposes only if not yet disposed, so repeated calls are harmless.
 */
fun Disposable.ensureDisposed() {
    if (!isDisposed) {
        dispose()
    }
}

fun Router.popIfPresent() {
    if (hasRootController()) {
        popCurrentController()
    }
}

/**
 * Uses system display density, e.g. 8dp at density 2.5 gives 20px, truncated rather than rounded.
 */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
