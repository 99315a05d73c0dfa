/*
 * Holds what a map screen shows (camera bounds, four edge paddings and at most one selected item)
 * and round-trips it through an Android Bundle. writeToBundle stores each value under a fixed key
 * from the companion object, and fromBundle reads the same keys back into a new instance. Both
 * methods must agree on the key strings, so renaming one stops earlier saved states from restoring
 * that value. Only the bounds are required; without them nothing is restored.
 */
package net.daldetra.apcore.map

import android.os.Bundle
import com.google.android.gms.maps.model.LatLngBounds

/**
 * This class represents a map state: the shown bounds, paddings and selection, which can be written to and restored from a [Bundle].
 */
class MapState(val bounds: LatLngBounds, var selectionType: SelectionType? = null) {

    enum class SelectionType {
        Area,
        Trail,
        Photo,
        Symbol,
        Gem
    }
    var topPadding: Int = 0
    var bottomPadding: Int = 0
    var leftPadding: Int = 0
    var rightPadding: Int = 0

    var symbolId: String? = null
    var gemId: Int? = null
    var trailIds: List<Int>? = null
    var photoId: Int? = null

    fun writeToBundle(bundle: Bundle) {
        bundle.putParcelable(boundsKey, bounds)

        // Copied into a local so the smart cast to non-null holds for the mutable property; when
        // there is no selection, no key is written.
        val selectionType = selectionType
        if (selectionType != null) {
            bundle.putString(selectionTypeKey, selectionType.name)
        }

        mapOf(
            leftPaddingKey to leftPadding,
            topPaddingKey to topPadding,
            rightPaddingKey to rightPadding,
            bottomPaddingKey to bottomPadding
        ).forEach { entry ->
            bundle.putInt(entry.key, entry.value)
        }

        // Only one selected id is stored: trails first, then gem, symbol and photo
        val trailIds = trailIds
        // An empty trail list counts as no trail selection, so with trailIds = [] and gemId = 7
        // only GEM_ID is written. Which branch runs depends on which ids are set, not on
        // selectionType.
        if (trailIds != null && trailIds.size > 0) {
            bundle.putIntegerArrayList(trailIdKey, ArrayList(trailIds))
        } else if (gemId != null) {
            bundle.putInt(gemIdKey, gemId!!)
        } else if (symbolId != null) {
            bundle.putString(symbolIdKey, symbolId)
        } else if (photoId != null) {
            bundle.putInt(photoIdKey, photoId!!)
        }
    }

    companion object {
        val boundsKey: String
            get() = "BOUNDS"

        val selectionTypeKey: String
            get() = "SELECTION_TYPE"

        val topPaddingKey: String
            get() = "TOP_PADDING"

        val bottomPaddingKey: String
            get() = "BOTTOM_PADDING"

        val leftPaddingKey: String
            get() = "LEFT_PADDING"

        val rightPaddingKey: String
            get() = "RIGHT_PADDING"

        val trailIdKey: String
            get() = "TRAIL_ID"

        val gemIdKey: String
            get() = "GEM_ID"

        val symbolIdKey: String
            get() = "SYMBOL_ID"

        val photoIdKey: String
            get() = "PHOTO_ID"

        fun fromBundle(bundle: Bundle): MapState? {
            // If the Bundle has no BOUNDS entry, the method returns null further down.
            val bounds = bundle.getParcelable(boundsKey) as LatLngBounds?
            val selectionTypeStr = bundle.getString(selectionTypeKey)
            // valueOf throws IllegalArgumentException if the stored name matches no SelectionType
            // constant.
            val selectionType = if (selectionTypeStr != null) SelectionType.valueOf(selectionTypeStr) else null
            // Bundle.getInt returns 0 for a missing key, which matches the padding defaults.
            val topPadding = bundle.getInt(topPaddingKey)
            val bottomPadding = bundle.getInt(bottomPaddingKey)
            val leftPadding = bundle.getInt(leftPaddingKey)
            val rightPadding = bundle.getInt(rightPaddingKey)

            if (bounds != null) {
                val mapState = MapState(bounds)
                mapState.selectionType = selectionType
                mapState.topPadding = topPadding
                mapState.bottomPadding = bottomPadding
                mapState.leftPadding = leftPadding
                mapState.rightPadding = rightPadding
                // Only the id that belongs to selectionType is read, so with no selection type no
                // id is restored. Gem and photo ids come back as 0 if their key is absent.
                if (mapState.selectionType == SelectionType.Trail) {
                    mapState.trailIds = bundle.getIntegerArrayList(trailIdKey)?.toList()
                } else if (mapState.selectionType == SelectionType.Gem) {
                    mapState.gemId = bundle.getInt(gemIdKey)
                } else if (mapState.selectionType == SelectionType.Photo) {
                    mapState.photoId = bundle.getInt(photoIdKey)
                } else if (mapState.selectionType == SelectionType.Symbol) {
                    mapState.symbolId = bundle.getString(symbolIdKey)
                }
                return mapState
            }
            return null
        }
    }
}
