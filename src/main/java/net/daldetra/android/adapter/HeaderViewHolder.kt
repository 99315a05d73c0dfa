/*
 * Holds a header row's title view, looked up once when the holder is created so that binding only
 * has to set the text.
 */
package net.daldetra.android.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hikingproject.android.R

open class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val rootView = view
    val titleView: TextView

    init {
        titleView = view.findViewById(R.id.titleTextView) as TextView
    }
}
