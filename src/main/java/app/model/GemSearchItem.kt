/*
 * Immutable gem search result whose coordinates and scores satisfy GeoPoint and SortableTrailItem.
 */
package app.model

import geo.GeoPoint

data class GemSearchItem(
    val id: Int,
    val title: String,
    override val scoreAvg: Float,
    override val scoreCount: Int,
    val location: String,
    override val x: Int,
    override val y: Int,
    val foundOffline: Boolean
) : GeoPoint, SortableTrailItem
