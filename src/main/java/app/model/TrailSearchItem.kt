/*
 * Immutable trail search result that carries display fields plus the t, b, r, l, scoreAvg and
 * scoreCount values required by BoundingBox and SortableTrailItem.
 */
package app.model

import net.daldetra.apcore.models.TrailDifficulty
import geo.BoundingBox

data class TrailSearchItem(
        val id: Int,
        val difficulty: TrailDifficulty,
        val title: String,
        val length: Int,
        override val scoreAvg: Float,
        override val scoreCount: Int,
        val location: String,
        override val t: Int,
        override val b: Int,
        override val r: Int,
        override val l: Int,
        // set if the item was found in the offline db
        val foundOffline: Boolean) : BoundingBox, SortableTrailItem
