/*
 * One callback, passing the Int id of the trail whose report saved.
 */
package net.daldetra.android.controller.trail

/**
 * Told by TrailConditionsController once a condition report has been written for the trail id.
 */
interface TrailConditionsListener {
    fun onConditionSaved(id: Int)
}
