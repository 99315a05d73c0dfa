/*
 * Shows two Realm result sets in one RecyclerView as titled sections. Each section adds a header
 * row plus one row per item, and adds nothing when it is empty. Positions map to a section and an
 * offset through getSectionedItem, and getItemViewType relies on that mapping. setItems replaces
 * both sections and refreshes the whole list. The adapter opens its own Realm when it is built and
 * closes it when it is detached from the RecyclerView.
 */
package net.daldetra.android.controller.profile.base

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import io.realm.RealmResults
import io.realm.RealmObject
import net.daldetra.android.Utils
import net.daldetra.android.controller.profile.TodoMarker
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm

abstract class BaseUserItemAdapter<in A: RealmObject, B: RealmObject, C: RealmObject> (
    val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This Realm belongs to the adapter and is closed in onDetachedFromRecyclerView.
     */
    val realm = AppCore.openDataRealm()
    val context2: Context get() {return context}
    private var loaded = false
    private var sections:List<Section<*>> = listOf()

    enum class ViewType(val value:Int) {
        Header(0), TrailRow(1), GemRow(2);

        companion object {
            fun fromValue(value: Int): ViewType? {
                return ViewType.values().filter { it.value == value }.firstOrNull()
            }
        }
    }

    /**
     * The loop walks sections and keeps a running last position for each. For example, with sizes
     * 3 and 4, position 4 passes the first section (lastPos 2) and lands in the second (lastPos
     * 6). Its offset is 4-(7-4)=1, which is the first item after that header. The method returns
     * null past the last row.
     */
    fun getSectionedItem(position: Int): SectionedPosition? {
        var idx = 0
        var lastPos = -1
        for (section in sections) {
            lastPos += section.size
            if (position <= lastPos) {
                // Figure out the position WITHIN the section
                val offset = position - (lastPos + 1 - section.size)
                return SectionedPosition(section, offset, idx)
            }
            idx++
        }
        return null
    }

    data class SectionedPosition(val section: Section<*>, val index:Int, val sectionPosition: Int)

    /** A titled group of results, shown as a header row followed by one row per item when not empty */
    class Section<T : RealmObject>(val title: String, val items:RealmResults<T>, val headerViewType: ViewType, val itemViewType: ViewType) {
        /**
         * An empty result set gives size 0, so its header is hidden as well.
         */
        val size get() = if (items.size > 0) 1 + items.size  else 0
        fun getViewType(position: Int): ViewType? {
            // Offset 0 is the header row and every later offset is an item row.
            if (position == 0 && size > 0) return headerViewType
            if (size > 0) return itemViewType
            return null
        }
    }

    fun setItems(gems: RealmResults<B>, trails: RealmResults<C>) {
        // The second section is titled with the current sport's plural access name.
        val sportString = AppCore.app!!.sport.accessNamePlural

        sections = listOf(
            Section("Gems", gems, ViewType.Header, ViewType.GemRow),
            Section(sportString, trails, ViewType.Header, ViewType.TrailRow))

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return sections.map{it.size}.reduce{acc, i -> acc + i}
    }

    override fun getItemViewType(position: Int): Int {
        // This call assumes that position is below getItemCount, since a null result would throw
        // here.
        val sectionedPosition = getSectionedItem(position)!!
        return sectionedPosition.section.getViewType(sectionedPosition.index)!!.value
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        realm.close()
    }

    val placeholder : TodoMarker? get() {return null}
    val isLoaded get() = loaded

    var isEditing = false

    fun dismissKeyboard() = Utils.hideKeyboard(context)
}
