/*
 * Dark-themed areas adapter that inflates the areas_header layout into an AreasHeaderViewHolder
 * for position 0 and leaves area rows to the base class.
 */
package net.daldetra.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hikingproject.android.R
import app.model.Package
import io.realm.RealmResults
import logging.Logger

class DarkAreasAdapter(context: Context, areas: RealmResults<Package>?, listener: AreaClickListener) : BaseAreasAdapter(context, areas, listener) {
    override val theme = AreaViewHolder.Theme.Dark
    private val stableIds = true
    private val subscriptions2 = io.reactivex.disposables.CompositeDisposable()
    /**
     * Setting it rebinds only position 0, the header row.
     */
    var headerCount = 0
        set(headerCount) {
            field = headerCount
            notifyItemChanged(0)
        }

    /**
     * Clears a second composite after the base one and logs any failure the same way.
     */
    override fun clearSubscriptions() {
        super.clearSubscriptions()
        try {
            subscriptions2.clear()
        } catch (e: Exception) {
            Logger.i(e, "Error clearing composite subscription")
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == BaseAreasAdapter.ViewType.Header.id) {
            val view = LayoutInflater.from(context).inflate(R.layout.areas_header, parent, false)
            AreasHeaderViewHolder(view)
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Whether the installed list is being edited; AreasController keeps it across view state
     * saves.
     */
    var editMode = false
}
