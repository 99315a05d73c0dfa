/*
 * Callback interface that receives whether something became visible or hidden.
 */
package net.daldetra.android.controller.trail

interface VisibilityListener {
    fun onVisibilityChanged(visible: Boolean)
}
