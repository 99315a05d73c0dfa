/*
 * Pairs a list of ids with a label manager.
 */
package app.trail.render

import net.daldetra.apcore.map.MapLabelManager2

data class LineRequest(val ids: List<Int>, val labelManager: MapLabelManager2)
