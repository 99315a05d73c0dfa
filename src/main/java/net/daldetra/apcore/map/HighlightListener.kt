/*
 * Declares a single-method callback interface that receives a list of integer ids.
 */
package net.daldetra.apcore.map

interface HighlightListener {
    fun onHighlight(ids: List<Int>)
}
