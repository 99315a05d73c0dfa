/*
 * Holds the map's visible bounds and current selection, and moves them into and out of a Bundle.
 * saveState writes the bounds only when they are set, the selection type by enum name, and the id
 * list. fromBundle reads the same keys back. Missing or unknown values fall back to defaults: no
 * bounds, SelectionType.None and an empty list.
 */
package net.daldetra.android.map

import android.os.Bundle
import com.google.android.gms.maps.model.LatLngBounds
import timber.log.Timber

class MapState {
    var bounds: LatLngBounds? = null
    var selectionType: SelectionType = SelectionType.None
    var selectedIds: ArrayList<String> = arrayListOf()

    enum class SelectionType {
        None, Trail, Gem, Photo, Symbol
    }

    fun saveState(bundle: Bundle) {
        // The bounds key is left out when bounds are null, so fromBundle then reads null.
        bounds?.let { bundle.putParcelable(LAT_LNG_BOUNDS_KEY, it) }
        bundle.putString(SELECTION_TYPE_KEY, selectionType.name)
        bundle.putStringArrayList(SELECTED_IDS_KEY, selectedIds)
    }

    companion object {
        private const val LAT_LNG_BOUNDS_KEY = "MapState.LAT_LNG_BOUNDS_KEY"
        private const val SELECTION_TYPE_KEY = "MapState.SELECTION_TYPE_KEY"
        private const val SELECTED_IDS_KEY = "MapState.SELECTED_IDS_KEY"

        fun fromBundle(bundle: Bundle): MapState {
            val mapState = MapState()
            try {
                val bounds = bundle.getParcelable<LatLngBounds>(LAT_LNG_BOUNDS_KEY)
                val selectionTypeStr = bundle.getString(SELECTION_TYPE_KEY)
                // A name not in the enum makes valueOf throw and becomes None, and so does a
                // missing entry.
                val selectionType: SelectionType = if (selectionTypeStr != null) {
                    (try {
                        SelectionType.valueOf(selectionTypeStr)
                    } catch (e: Exception) {
                        null
                    }) ?: SelectionType.None
                } else {
                    SelectionType.None
                }
                mapState.bounds = bounds
                mapState.selectionType = selectionType
                val selectedIds = bundle.getStringArrayList(SELECTED_IDS_KEY) ?: arrayListOf()
                mapState.selectedIds = selectedIds
            } catch (e: Exception) {
                Timber.e(e, "Error getting map state from bundle")
            }
            return mapState
        }
    }
}
