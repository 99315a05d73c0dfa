/*
 * Provides one shared callback that does nothing when it is invoked.
 */
package net.daldetra.android.controller.track

internal object RecordControllerCheckLoginBeforeStartCClosure : () -> Unit {
    // Intentionally does nothing
    override fun invoke() {}
}
