/*
 * Shows the trails from TrailResults as selected-trail cards, each bound by
 * SelectedTrailViewHolder using the realm opened when the adapter is constructed. When exactly one
 * trail is present, its card is bound with the photo and elevation profile visible. Its holder is
 * also kept, so setCurrentLocation can forward locations to that profile. A tap reports the trail
 * id and the single-item flag to trailSelectedHandler. Nothing is listed until setData supplies
 * results, and the realm is closed when the adapter is detached from its RecyclerView.
 */
package net.daldetra.android.controller.traillist

import android.content.Context
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.elevation.ScrubListener
import app.measure.MeasurementFormatter
import formatting.Formatters
import app.model.Activity2
import com.hikingproject.android.R
import io.realm.RealmResults
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm

open class SelectedTrailAdapter(
    private val context: Context,
    private val scrubListener: ScrubListener,
    private val trailSelectedHandler: (Int, Boolean) -> Unit
) :
    RecyclerView.Adapter<SelectedTrailViewHolder>() {

    /**
     * Opened once per adapter and passed to every bind; after onDetachedFromRecyclerView it is
     * closed, so the adapter should not be reattached.
     */
    private val realm = AppCore.openDataRealm()
    private var trails: RealmResults<Activity2>? = null
    private val lengthFormatter: MeasurementFormatter
    private val elevationFormatter: MeasurementFormatter
    private var listener: TrailSelectionListener? = null
    /**
     * Non-null only if the holder was created while the list held exactly one trail; otherwise
     * location updates are dropped.
     */
    private var selectedHolder: SelectedTrailViewHolder? = null

    init {
        val formatters = Formatters
        lengthFormatter = formatters.distanceFormat
        elevationFormatter = formatters.getElevationFormat()
    }

    private fun onSelectedTrailClick(adapter: SelectedTrailAdapter, value: Int, shouldHaveExpandMap: Boolean, view: View) =
        adapter.trailSelectedHandler.invoke(value, shouldHaveExpandMap)

    override fun onBindViewHolder(holder: SelectedTrailViewHolder, position: Int) {
        // True only for a one-item list, for example a single search hit; with two or more trails
        // every card is compact.
        val shouldHaveExpandMap = itemCount == 1

        trails?.get(position)?.let {
            holder.bind(it, shouldHaveExpandMap, realm)
            val id = it.id
            // The id is captured per bind, so a reused view reports the trail it currently shows,
            // not the one it first held.
            holder.view.setOnClickListener { view -> onSelectedTrailClick(this, id, shouldHaveExpandMap, view) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedTrailViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_selected_trail, parent, false)
        val holder = SelectedTrailViewHolder(
            view = view,
            lengthFormatter = lengthFormatter,
            elevationFormatter = elevationFormatter,
            scrubListener = scrubListener
        )
        // Evaluated at creation time, so a holder created for a one-item list stays the target
        // even if the list changes later.
        selectedHolder = if (itemCount == 1) holder else null
        return holder
    }

    override fun onViewRecycled(holder: SelectedTrailViewHolder) {
        // Releases the holder's subscription before the view is reused for another trail.
        holder.disposeSubscription()
    }

    fun setData(data: TrailResults) {
        trails = data.trails
    }

    fun setListener(listener: TrailSelectionListener?) {
        this.listener = listener
    }

    fun setCurrentLocation(location: Location?) {
        selectedHolder?.profileView?.setCurrentLocation(location)
    }

    /**
     * Zero until setData is called, so an empty or unset adapter shows no rows.
     */
    override fun getItemCount() = trails?.size ?: 0

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        realm.close()
    }
}
