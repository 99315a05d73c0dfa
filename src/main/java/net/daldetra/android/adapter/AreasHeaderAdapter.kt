/*
 * Extends the area list adapter with a dark theme and a header row: views of the header type
 * inflate the areas_header layout into an AreasHeaderViewHolder, and every other view type is
 * built by the base adapter.
 */
package net.daldetra.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hikingproject.android.R
import io.realm.RealmResults
import logging.Logger
import app.model.Package
import io.reactivex.disposables.CompositeDisposable

class AreasHeaderAdapter(context: Context, areas: RealmResults<Package>?, listener: BaseAreasAdapter.AreaClickListener) : BaseAreasAdapter(context, areas, listener) {
    /**
     * Only stored here; setHeaderState replaces it and redraws adapter position 0, which it treats
     * as the header row.
     */
    private var headerState = 0
    override val theme = AreaViewHolder.Theme.Dark
    private val hasHeader = true

    override fun clearSubscriptions() {
        super.clearSubscriptions()
        // Runs after the base class has cleared its own subscriptions; any exception is logged and
        // swallowed, so this method never throws.
        try {
            subscriptions.clear()
        } catch (e: Exception) {
            Logger.i(e, "Error clearing composite subscription")
        }
    }

    fun setHeaderState(headerState: Int) {
        this.headerState = headerState
        // refresh the header row
        notifyItemChanged(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == BaseAreasAdapter.ViewType.Header.id) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.areas_header, parent, false)
            AreasHeaderViewHolder(itemView)
        } else super.onCreateViewHolder(parent, viewType)
    }

    private val subscriptions: CompositeDisposable = CompositeDisposable()

}
