/*
 * Shows a swipeable ViewPager of photos, giving each page its own router whose root is a detail
 * controller from the subclass, with shared overlays, a page counter and a rating panel on top.
 * Data enters through setPhotos, which stores the list, refreshes the adapter, moves the pager to
 * photoIndex and shows that photo at once. From then on, swiping drives onPageSelected, which
 * keeps photoIndex, the shown photo and the counter in step. View references live from
 * onCreateView to onDestroyView, while the photo list is dropped in onDetach, so setPhotos must be
 * called again after a reattach.
 */
package app.photos.viewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.support.RouterPagerAdapter
import com.hikingproject.android.R
import net.daldetra.aputils.widget.ExpandablePanel
import net.daldetra.aputils.widget.starview.StarView
import model.Photo
import app.packages.RatedPhoto

abstract class PhotoGalleryController(args: Bundle) : Controller(args),
        ViewPager.OnPageChangeListener, PhotoDetailController2.PhotoDetailListener, PhotoPanelHost {

    /**
     * Argument key holding the page to open first.
     */
    companion object {
        const val PHOTO_INDEX = "PHOTO_INDEX"
    }

    private var pager: ViewPager? = null
    private var pagerAdapter: RouterPagerAdapter? = null
    private var overlayTop: View? = null
    private var overlayBottom: View? = null
    private var pageCounter: TextView? = null
    override var captionView: TextView? = null
    override var photoView: ImageView? = null
    override var ratingPanel: ExpandablePanel? = null
    override var userRating: StarView? = null
    override var expandIcon: ImageView? = null
    override var titleView: TextView? = null
    override var headerView: View? = null
    override var footerView: View? = null
    override var openButton: Button? = null
    override var communityRating: StarView? = null
    private var photos: List<Photo>? = null
    /**
     * Starting page from the arguments, or 0 when the key is absent; afterwards only page
     * selection changes it.
     */
    var photoIndex = args.getInt(PHOTO_INDEX)
        private set

    /**
     * Called only for a page router that has no root yet, so each page gets its own instance.
     */
    abstract fun createDetailController(): PhotoDetailController2

    override fun onAttach(view: View) {
        super.onAttach(view)
        // onDetach clears the pager's adapter, so it is set again on every attach.
        pager?.adapter = pagerAdapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val pagerContainer = inflater.inflate(R.layout.photo_gallery, container, false)
        pager = pagerContainer.findViewById(R.id.view_pager) as ViewPager?
        pager?.pageMargin = container.context.getResources().getDimension(R.dimen.page_margin).toInt()
        pagerAdapter = object : RouterPagerAdapter(this) {
            // The pager has no pages until setPhotos supplies a list.
            override fun getCount() = photos?.size ?: 0

            override fun configureRouter(router: Router, position: Int) {
                val photo = photos?.get(position)
                if (photo != null) {
                    // A page's router can already hold its root, so a controller is created only
                    // when it is empty; either way the photo is then bound below.
                    if (!router.hasRootController()) {
                        router.setRoot(RouterTransaction.with(createDetailController())
                                .tag("PHOTO_DETAIL_CONTROLLER"))
                    }

                    // Finding the controller by tag covers both a new and an existing root; the
                    // safe cast skips binding if the tagged controller has another type.
                    val photosController = router.getControllerWithTag("PHOTO_DETAIL_CONTROLLER") as? PhotoDetailController2
                    if(photosController != null) {
                        photosController.setPhoto(photo)
                        photosController.setGallery(this@PhotoGalleryController)
                    }
                }
            }
        }

        overlayTop = pagerContainer.findViewById(R.id.headerOverlay)
        overlayBottom = pagerContainer.findViewById(R.id.footerOverlay)
        pageCounter = pagerContainer.findViewById(R.id.counter) as TextView?
        photoView = pagerContainer.findViewById(R.id.favoriteIcon) as ImageView?
        captionView = pagerContainer.findViewById(R.id.subtitle) as TextView?
        ratingPanel = pagerContainer.findViewById(R.id.panel) as ExpandablePanel?
        expandIcon = pagerContainer.findViewById(R.id.expandArrow) as ImageView?
        userRating = pagerContainer.findViewById(R.id.userRating) as StarView?
        userRating?.isEditable = false
        titleView = pagerContainer.findViewById(R.id.ratingLabel) as TextView?
        openButton = pagerContainer.findViewById(R.id.actionButton) as Button?
        openButton?.setOnClickListener(View.OnClickListener { _ -> toggleExpanded() })
        headerView = pagerContainer.findViewById(R.id.panel)
        footerView = pagerContainer.findViewById(R.id.actionBar)
        communityRating = pagerContainer.findViewById(R.id.communityRating) as StarView?
        pagerContainer.findViewById<View>(R.id.clearRating).setOnClickListener ({ _ -> setRating(0f, true) })
        pager?.addOnPageChangeListener(this)

        pagerContainer.findViewById<View>(R.id.close_button).setOnClickListener ( {
            // Pops only when the backstack has an entry.
            if (router.backstack.isNotEmpty()) {
                router.popCurrentController()
            }
        })

        return pagerContainer
    }

    /**
     * The controller outlives its view, so every view reference is released here.
     */
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        pager = null
        pagerAdapter = null
        overlayTop = null
        overlayBottom = null
        pageCounter = null
        captionView = null
        photoView = null
        ratingPanel = null
        userRating = null
        titleView = null
        headerView = null
        footerView = null
        openButton = null
        communityRating = null
        expandIcon = null
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        pager?.adapter = null
        // Without the list, the counter shows 0 photos and no page is configured until setPhotos
        // runs again.
        photos = null
    }

    fun fadeOverlays() {
        // Only the top overlay's alpha decides the direction: exactly 0 fades both in, and any
        // other value fades both out.
        val alpha = if (overlayTop?.alpha == 0f) 1f else 0f
        overlayTop?.animate()?.setDuration(250)?.alpha(alpha)
        overlayBottom?.animate()?.setDuration(250)?.alpha(alpha)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        // photoIndex follows the visible page, so currentPhoto and updateRating read the photo on
        // screen.
        photoIndex = position
        photos?.get(position)?.let { showPhoto(it) }
        updatePageCounter(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    fun setPhotos(photos: List<Photo>) {
        this.photos = photos
        pagerAdapter?.notifyDataSetChanged()
        // Jumps without animation; the photo is then shown directly instead of waiting for a
        // page-change callback.
        pager?.setCurrentItem(photoIndex, false)
        // Show the photo at the current index right away.
        val list = this.photos
        // The index from the arguments can lie beyond the list, in which case nothing is shown
        // yet.
        if (list != null && photoIndex < list.size) {
            showPhoto(list[photoIndex])
            updatePageCounter(photoIndex)
        }
    }

    fun updatePageCounter(pageIndex: Int) {
        // For example, index 2 with 5 photos gives "3 of 5"; with no list it reads "1 of 0".
        pageCounter?.text = (pageIndex + 1).toString() + " of " + (photos?.size ?: 0)
    }

    val currentPhoto: Photo?
        get() = photos?.get(photoIndex)

    /**
     * A positive rating shows the user style with that value; 0 or less switches to the community
     * style, using the ratio of a RatedPhoto or 0 for any other photo.
     */
    override fun updateRating(rating: Float, fromUser: Boolean) {
        // Update the rating & text fields
        if (rating > 0) {
            userRating?.ratingStyle = StarView.RatingStyle.User
            userRating?.rating = rating
            userRating?.setContentDescription(view?.context?.getString(R.string.photo_rating_user_desc, rating))
        } else {
            // Show the community rating instead.
            userRating?.ratingStyle = StarView.RatingStyle.Community
            val ratedPhoto = photos?.get(photoIndex)
            if (ratedPhoto is RatedPhoto) {
                // Actual rating
                val rated = ratedPhoto
                userRating?.rating = rated.ratio
                val communityRatingString = view?.context?.getString(R.string.photo_rating_community_desc, rated.ratio)
                userRating?.setContentDescription(communityRatingString)
            } else {
                // Not a rated photo: show an empty rating
                userRating?.rating = 0f
                val noRatingString = view?.context?.getString(R.string.rating_stars_unrated_desc)
                userRating?.setContentDescription(noRatingString)
            }
        }
    }

    override fun setRating(rating: Float, fromUser: Boolean) {
        // When the header is GONE, toggleExpanded runs before the rating is updated.
        if (headerView?.visibility == View.GONE) {
            toggleExpanded()
        }
        updateRating(rating, fromUser)
    }

    /**
     * Collapsing only hides the icon and leaves its rotation as it was.
     */
    override fun setExpanded(expanded: Boolean) {
        if (expanded) {
            expandIcon?.alpha = 1f
            expandIcon?.rotation = 180f
        } else {
            expandIcon?.alpha = 0f
        }
    }


    override fun onPanelOpened(handle: View, content: View) {
        // Rotates the icon back to 0 over 250 ms, then fades it out over 500 ms.
        expandIcon?.animate()?.rotation(0f)?.setDuration(250)?.withEndAction {
            expandIcon?.animate()?.alpha(0f)?.setDuration(500)
        }
    }

    override fun onPanelSlide(handle: View, content: View) {
    }

    override fun onPanelCollapsed() {
        // Collapsing the panel toggles both overlays.
        fadeOverlays()
    }

}
