/*
 * Shows Ride records from a RealmResults in a RecyclerView, binding each one to a TrailViewHolder
 * inflated from the selected-trail layout. A list counts as selected when it holds exactly one
 * trail. That flag goes to the holder on bind and, with the trail id, to the click handler. The
 * adapter opens a data Realm at construction, passes it to every bind and closes it when detached
 * from the RecyclerView. Location updates reach only the elevation profile of a lone listed trail,
 * through the holder remembered at creation.
 */
package net.daldetra.android.controller.traillist

import android.content.Context
import android.location.Location
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hikingproject.android.R
import trail.elevation.ScrubListener
import formatting.Formatters
import io.realm.Realm
import io.realm.RealmResults
import app.model.Ride
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm

open class TrailListAdapter2(
    private val context: Context,
    private val scrubListener: ScrubListener,
    private val trailSelectedHandler: (Int, Boolean) -> Unit
) : RecyclerView.Adapter<TrailViewHolder>() {
    private var trails: RealmResults<Ride>? = null
    private var selectionCallback: SelectionCallback? = null
    // Only kept while a single trail is listed, so its elevation profile can follow the location
    private var boundHolder: TrailViewHolder? = null
    private val realm: Realm = AppCore.openDataRealm()
    private val lengthFormatter = Formatters.distanceFormat
    private val elevationFormatter = Formatters.getElevationFormat()

    override fun getItemCount(): Int = trails?.size ?: 0

    override fun onBindViewHolder(holder: TrailViewHolder, position: Int) {
        // Exactly one trail means selected. With 1 trail the photo and profile are shown; with 3
        // trails both are hidden on every row.
        val selected = itemCount == 1
        trails?.get(position)?.let { item ->
            holder.bind(item, selected, realm)
            // The id is read now, so the click handler captures a plain Int at bind time instead
            // of reading the Realm object later.
            val trailId = item.id
            holder.itemView.setOnClickListener { trailSelectedHandler.invoke(trailId, selected) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrailViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_selected_trail, parent, false)
        val result = TrailViewHolder(itemView,  lengthFormatter, elevationFormatter, scrubListener)
        // The holder is kept only when the list has exactly one trail at creation time. Otherwise
        // it is cleared, and setCurrentLocation does nothing.
        boundHolder = if (itemCount == 1) result else null
        return result
    }

    override fun onViewDetachedFromWindow(holder: TrailViewHolder) {
        // Stops the holder's subscription as soon as its view leaves the window.
        holder.disposeSubscription()
    }

    fun setData(data: TrailListData) {
        this.trails = data.results
    }

    fun setSelectionCallback(callback: SelectionCallback?) {
        this.selectionCallback = callback
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Closes the Realm that was opened at construction and handed to each bind.
        realm.close()
    }

    /**
     * Passes the location, null included, to the remembered holder's elevation chart. Nothing
     * happens while no single-trail holder is stored.
     */
    fun setCurrentLocation(location: Location?) {
        val profile = boundHolder?.elevationProfile()
        if (profile != null) {
            profile.currentLocation = location
        }
    }
}
