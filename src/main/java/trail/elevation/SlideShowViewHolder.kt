/*
 * Holds a slideshow page's root view and its image view, looked up once when the holder is
 * created.
 */
package trail.elevation

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import net.daldetra.apcore.R

internal class SlideShowViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val rootView = view
    val imageView: ImageView = view.findViewById(R.id.slideshow_imageView)

}
