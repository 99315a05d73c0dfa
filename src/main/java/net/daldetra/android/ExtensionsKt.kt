package net.daldetra.android

import android.content.res.Resources
import com.bluelinelabs.conductor.Router
import disposables.Disposable

/**
 * Attaches only if not yet attached, so repeated calls are harmless.
 */
fun Disposable.ensureAttached() {
    if (!isAttached) {
        attach()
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
