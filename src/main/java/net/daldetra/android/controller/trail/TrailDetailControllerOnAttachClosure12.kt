/*
 * Implements a Kotlin function type accepting a nullable Exception.
 */
package net.daldetra.android.controller.trail

// No-op error callback.
internal class TrailDetailControllerOnAttachClosure12 : (Exception?) -> Unit {
    /**
     * Null or not, the exception is dropped and never rethrown.
     */
    override fun invoke(e: Exception?) {}
}
