/*
 * Callback that receives the arrows ArrowCalculator placed along a route.
 */
package net.daldetra.apcore.map

interface ArrowListener {
    fun onArrowsReady(arrows: List<ArrowData>)
}
