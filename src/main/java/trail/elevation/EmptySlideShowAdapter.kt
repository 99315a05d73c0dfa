/*
 * Supplies a slideshow with a single placeholder page, inflated from the slideshow item layout and
 * never bound.
 */
package trail.elevation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.daldetra.apcore.R

internal class EmptySlideShowAdapter : RecyclerView.Adapter<SlideShowViewHolder>() {

    override fun getItemCount(): Int {
        return 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlideShowViewHolder {
        val view = LayoutInflater.from(
            parent.context
        ).inflate(R.layout.slideshow_item, parent, false)

        return SlideShowViewHolder(view)
    }

    /**
     * Nothing is bound, so the page shows only what the layout itself defines.
     */
    override fun onBindViewHolder(holder: SlideShowViewHolder, position: Int) {

    }


}
