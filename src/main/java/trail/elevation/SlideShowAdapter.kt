/*
 * Shows a collection of SlideShowPhoto items as slideshow pages. Each page loads the photo's
 * medium URL through the shared Picasso instance and reports its position to the IndexListener
 * when tapped.
 */
package trail.elevation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.daldetra.apcore.ImageCache
import net.daldetra.apcore.R

internal class SlideShowAdapter(
    private val items: Collection<SlideShowPhoto>,
    private val clickListener: IndexListener
) : RecyclerView.Adapter<SlideShowViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlideShowViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.slideshow_item, parent, false)

        return SlideShowViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SlideShowViewHolder, position: Int) {
        // elementAt follows the collection's iteration order, so page positions match that order.
        val photo = items.elementAt(position)

        ImageCache.picasso.load(photo.mediumUrl).into(holder.imageView)
        holder.rootView.setOnClickListener { clickListener.onIndexSelected(position) }
    }

    override fun getItemCount() = items.size
}
