/*
 * Backs a RecyclerView of rides from Realm as sections, each a header row followed by one row per
 * ride. findSection maps a flat adapter position to a section and a position inside it. setResults
 * installs one section titled with the sport's plural item name, and the caller must notify the
 * adapter itself. Binding records ride ids, which updateTrailConditions drains, removes duplicates
 * from and passes to TaskRunner.loadTrails. The adapter owns a Realm opened at construction and
 * closed when it leaves the RecyclerView; row taps go to itemClickListener and favorite taps to
 * onRowClick.
 */
package net.daldetra.android.controller.traillist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.hikingproject.android.R
import app.model.Ride
import io.realm.Realm
import io.realm.RealmResults
import formatting.Formatters
import app.measure.MeasurementFormatter
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.TaskRunner
import net.daldetra.apcore.openDataRealm
import logging.Logger
import java.util.Collections

open class TrailListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val realm: Realm = AppCore.openDataRealm()
    /**
     * Ids bound since the last updateTrailConditions; a ride bound twice appears twice until the
     * list is drained.
     */
    private val trailConditionUpdateIds: MutableList<Int> = Collections.synchronizedList(mutableListOf<Int>())
    private var itemClickListener: SelectionCallback? = null
    private val distanceFormatter: MeasurementFormatter = Formatters.distanceFormat
    private val durationFormatter = Formatters.getElevationFormat()

    /**
     * setResults replaces the whole list; it stays empty until then.
     */
    private var sections = emptyList<Section>()

    /**
     * fold starts from zero, so an adapter with no sections yet reports no items.
     */
    override fun getItemCount(): Int {
        return sections.map { section ->
            section.getItemCount()
        }.fold(0) { sum, members ->
            sum + members
        }
    }

    override fun getItemViewType(position: Int): Int {
        val r = findSection(position)!!
        return r.section.getViewType(r.position)!!.value
    }

    /**
     * Walks the sections while summing their sizes. With sections of 4 and 3 items, position 5
     * fails 5<4, the start becomes 4, then 1<3 gives (second section, 1, index 1). Empty sections
     * are skipped, and positions past the total return null.
     */
    fun findSection(position: Int): SectionedPosition? {
        var sectionStart = 0
        for (i in 0..sections.size - 1) {
            val section = sections[i]
            val sectionRelativePosition = position - sectionStart
            if (sectionRelativePosition < section.getItemCount()) {
                return SectionedPosition(section, sectionRelativePosition, i)
            }
            sectionStart += section.getItemCount()
        }
        return null
    }

    fun setResults(data: TrailListData) {
        val app = AppCore.app!!
        val metric = app.sport.itemNamePlural
        sections = listOf(TrailListAdapter.Section(
            metric,
            data.results,
            ViewType.Header,
            ViewType.Row
        ))
    }


    /**
     * Position 0 of a section is its header, so ride rows use position−1. The first and last flags
     * compare against 1 and results.size. Each bind adds the id again and replaces both click
     * listeners on the recycled view.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val r = findSection(i)
        if (holder is HeaderViewHolder) {
            holder.bindTitle(r!!.section.title)
        } else if (holder is TrailItemViewHolder) {
            val ride = r!!.section.results[r.position - 1]
            if (ride != null) {
                holder.bindItem(ride, r.position == 1, r.position == r.section.results.size, realm)
                val id = ride.id
                holder.itemView.setOnClickListener { view: View? -> this@TrailListAdapter.onItemClick(id, view) }
                holder.favoriteButton.setOnClickListener { view: View? -> onRowClickForward(id, view) }
                trailConditionUpdateIds.add(ride.id)
            }
        }
    }

    private fun onRowClickForward(id: Int, view: View?) {
        onRowClick(id)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder? = when (ViewType.fromValue(viewType)) {
            ViewType.Header -> {
                val headerView = LayoutInflater.from(context).inflate(R.layout.list_header_item, parent, false)
                HeaderViewHolder(headerView)
            }
            ViewType.Row -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.trail_list_card, parent, false)
                TrailItemViewHolder(itemView, distanceFormatter, durationFormatter)
            }
        }
        return viewHolder!!
    }

    /**
     * A section with n rides takes n+1 positions (header plus rows); an empty section takes none
     * and shows no header.
     */
    class Section(val title: String, val results: RealmResults<Ride>, private val headerViewType: ViewType, private val itemViewType: ViewType) {
        fun getItemCount(): Int {
            return if (results.size > 0) {
                results.size + 1
            } else {
                0
            }
        }

        /**
         * Returns null only for an empty section, where no position exists.
         */
        fun getViewType(position: Int): ViewType? {
            if (position == 0 && getItemCount() > 0) {
                return headerViewType
            }
            return if (getItemCount() > 0) {
                itemViewType
            } else null
        }
    }

    data class SectionedPosition(val section: Section, val position: Int, val sectionPosition: Int)

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleTextView: TextView
        private val headerRightImageView: ImageView

        fun bindTitle(title: String) {
            titleTextView.text = title
            headerRightImageView.visibility = View.GONE
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.ap_black_boxes_and_text))
        }

        init {
            titleTextView = view.findViewById(R.id.titleTextView)
            headerRightImageView = view.findViewById(R.id.headerRightImageView)
        }
    }

    /**
     * Closes the Realm opened at construction; every bound holder was given this same instance.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        realm.close()
    }

    /**
     * Stops each ride holder's own subscription once its view leaves the window.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is TrailItemViewHolder) {
            (holder as TrailItemViewHolder).disposeSubscription()
        }
    }

    fun setItemClickListener(itemClickListener: SelectionCallback?) {
        this.itemClickListener = itemClickListener
    }

    /**
     * value is the int RecyclerView stores as the view type; fromValue throws
     * NoSuchElementException for an int with no match, because first() runs on an empty list.
     */
    enum class ViewType(val value: Int) {
        Header(0), Row(1);

        companion object {
            fun fromValue(value: Int): ViewType {
                return values().filter { type ->
                    type.value == value
                }.first()
            }
        }
    }

    private fun onItemClick(id: Int, view: View?) {
        if (itemClickListener != null) {
            itemClickListener!!.onItemSelected(id)
        }
    }

    /**
     * Runs under a lock so two calls can't drain the ids at the same time. The set drops
     * duplicates before the list is cleared. Load errors are only logged.
     */
    @Synchronized
    fun updateTrailConditions() {
        val immutableIds = trailConditionUpdateIds.toSet().toList()
        trailConditionUpdateIds.clear()
        TaskRunner.loadTrails(immutableIds) { throwable: Exception? ->
            if (throwable != null) {
                Logger.e(throwable, "Error updating trail condition")
            }
        }
    }

    /**
     * Receives favorite-button taps through onRowClickForward; subclasses override it.
     */
    open fun onRowClick(id: Int) {
        throw NullPointerException()
    }
}
