/*
 * Areas adapter whose header row shows a fixed title passed to the constructor, with area rows
 * drawn in the dark theme.
 */
package net.daldetra.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hikingproject.android.R
import app.model.Package
import io.realm.RealmResults

class HeaderAreasAdapter(private val title: String, context: Context, areas: RealmResults<Package>?, listener: AreaClickListener) : BaseAreasAdapter(context, areas, listener) {
    override var theme = AreaViewHolder.Theme.Dark
    private val showBadge = true

    /**
     * Header holders get the title. Every other holder goes to the base class, which binds area
     * rows from areas[position - 1].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.titleView.text = title
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    /**
     * Header rows inflate areas_header into a HeaderViewHolder. Other types go to the base class,
     * which throws for any type it does not know.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == BaseAreasAdapter.ViewType.Header.id) {
            val view = LayoutInflater.from(context).inflate(R.layout.areas_header, parent, false)
            HeaderViewHolder(view)
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }
}
