/*
 * Pairs the trail ids to label with the label manager to use.
 */
package app.zenletro

import net.daldetra.apcore.map.MapLabelManager2

data class LabelTrailsRequest(
    val ids: List<Int>,
    val labelManager: MapLabelManager2
)
