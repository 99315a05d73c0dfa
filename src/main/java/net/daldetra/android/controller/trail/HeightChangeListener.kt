/*
 * Callback interface that receives the new height as a single integer.
 */
package net.daldetra.android.controller.trail

interface HeightChangeListener {
    fun onHeightChanged(height: Int)
}
