/*
 * Callback that receives the gem id of a newly selected marker.
 */
package net.daldetra.apcore.map

interface GemSelectionListener {
    fun onGemSelected(gemId: Int?)
}
