/*
 * Immutable area search result holding a type, id, title, location string, offline flag and the
 * four BoundingBox edge values; as a data class it compares by all nine.
 */
package app.model

import geo.BoundingBox
import net.daldetra.apcore.models.AreaSearchItemType

data class AreaSearchItem(val type: AreaSearchItemType,
                          val id: Int,
                          val title: String,
                          val location: String,
                          val foundOffline: Boolean,
                          override val t: Int,
                          override val b: Int,
                          override val r: Int,
                          override val l: Int) : BoundingBox
