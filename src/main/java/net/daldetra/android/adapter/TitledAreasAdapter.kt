/*
 * Lists areas like the base adapter but uses the dark theme and adds a header view type that shows
 * a fixed title. Header rows are created from their own layout and bound here, and every other
 * view type is created and bound by the base class.
 */
package net.daldetra.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.Package
import com.hikingproject.android.R
import io.realm.RealmResults

class TitledAreasAdapter(private val title: String, context: Context, areas: RealmResults<Package>?, listener : BaseAreasAdapter.AreaClickListener) : BaseAreasAdapter(context, areas, listener) {
    override var theme: AreaViewHolder.Theme = AreaViewHolder.Theme.Dark
    private val headerVisible = true

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder is HeaderViewHolder) {
            // A header holder only shows the title, so position i is not used for it.
            holder.titleView.setText(title)
        } else {
            super.onBindViewHolder(holder, i)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = if (viewType == ViewType.Header.id) HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.areas_header, parent, false)) else super.onCreateViewHolder(parent, viewType)
}
