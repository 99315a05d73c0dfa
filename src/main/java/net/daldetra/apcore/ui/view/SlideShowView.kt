/*
 * Shows a horizontal pager of photos with a loading spinner, or an empty-state overlay when
 * nothing can be shown. setSlideShowPhotos turns Photo objects into SlideShowPhoto items, and
 * assigning them starts loading. First Picasso fetches the first photo while the spinner shows,
 * then a PhotoDownloader on one background thread fetches the rest and hands them back on the UI
 * thread. Every fetched item collects in downloadedPhotos, which backs the SlideShowAdapter.
 * addPhotos then either refreshes the pager or builds the empty state, and it starts any
 * auto-scroll that was requested too early.
 */
package net.daldetra.apcore.ui.view

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPager
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import logging.Logger
import app.packages.Photo
import net.daldetra.apcore.R
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.ImageCache
import trail.elevation.EmptySlideShowAdapter
import trail.elevation.IndexListener
import trail.elevation.ScaledImageView
import trail.elevation.SlideShowAdapter
import trail.elevation.PhotoDownloader
import trail.elevation.PhotosListener
import trail.elevation.DistanceListener
import trail.elevation.SlideShowPhoto
import java.util.ArrayList
import java.util.Collections
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors

class SlideShowView : FrameLayout, IndexListener {

    /**
     * Every assignment restarts loading through loadFirstPhoto, which relies on the views created
     * in setupViews.
     */
    private var photos: Collection<SlideShowPhoto>? = null
        set(photos) {
            field = photos
            loadFirstPhoto()
        }

    /**
     * Set when startAutoScroll cannot start yet. addPhotos retries once photos arrive, and
     * stopAutoScroll clears it.
     */
    private var autoScrollPending = false
    var emptyMessage: String? = null
    var emptyTitle: String? = null
    var emptyResId: Int? = null
    var emptyTintColor: Int? = null
    lateinit var recyclerViewPager: LoopRecyclerViewPager
    lateinit var progressSpinner: ProgressBar
    var timer: Timer? = null
    val executor = Executors.newSingleThreadExecutor()
    var lifecycleCallbacks: DistanceListener? = null
    var clickListener: IndexListener? = null
    /**
     * Once cleanup sets this, addPhotoToAdapter and addPhotos return at once, so late download
     * callbacks change neither the list nor the views. startAutoScroll also refuses to start.
     */
    var cleanupCalled = false
    /**
     * Photos fetched so far, in arrival order. The same list object is handed to every
     * SlideShowAdapter.
     */
    var downloadedPhotos = Collections.synchronizedList(ArrayList<SlideShowPhoto>())

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupViews()
    }

    /**
     * The adapter gets this view as its listener, and selections are passed on to clickListener.
     */
    override fun onIndexSelected(index: Int) {
        clickListener?.onIndexSelected(index)
    }

    fun cleanup() {
        cleanupCalled = true
    }

    fun loadFirstPhoto() {
        val photoList = photos
        // When there is nothing to fetch, or photos were already downloaded, the first fetch is
        // skipped. The code still goes through addPhotoToAdapter so that the remaining photos
        // load.
        if (photoList == null || photoList.isEmpty() || downloadedPhotos.size != 0) {
            addPhotoToAdapter(null)
            return
        }
        val firstPhoto = photoList.first()


        progressSpinner.visibility = View.VISIBLE

        // fetch only downloads into Picasso's cache without a target view. Both success and
        // failure continue to the remaining photos.
        ImageCache.picasso.load(firstPhoto.mediumUrl)
            .fetch(object : Callback {
                override fun onError(e: Exception) {
                    progressSpinner.visibility = View.GONE
                    addPhotoToAdapter(null)
                    Logger.logError("Error downloading photo: " + firstPhoto.mediumUrl)
                }

                override fun onSuccess() {
                    progressSpinner.visibility = View.GONE
                    addPhotoToAdapter(firstPhoto)
                }

            })
    }

    fun loadRemainingPhotos() {
        val photoList = photos
        // With zero or one photo nothing remains to download, but addPhotos still runs to decide
        // between the empty state and auto-scroll.
        if (photoList == null || photoList.size <= 1) {
            addPhotos(emptyList())
            return
        }

        // Every photo after the first, which loadFirstPhoto handles. For 4 photos these are
        // indices 1..3.
        val photoSubset = photoList.toTypedArray().slice(1..photoList.size - 1)
        val downloader = PhotoDownloader(photoSubset, object : PhotosListener {
            override fun onPhotosLoaded(photos: List<SlideShowPhoto>) {
                val context = context
                // Results are dropped when the view is not hosted by an Activity, because
                // runOnUiThread is then unavailable.
                if (context !is Activity) return
                // The downloader runs on a background thread; hand the photos over on the UI thread.
                context.runOnUiThread { addPhotos(photos) }
            }
        })
        executor.submit(downloader)
    }

    fun addPhotoToAdapter(photo: SlideShowPhoto?) {
        if (cleanupCalled) return
        if (photo != null) {
            downloadedPhotos.add(photo)
            recyclerViewPager.adapter = SlideShowAdapter(
                downloadedPhotos,
                this@SlideShowView
            )
        }
        loadRemainingPhotos()
    }

    fun addPhotos(photos: Collection<SlideShowPhoto>) {
        if (cleanupCalled) return
        for (photo in photos) {
            // Items already present are skipped, for example when the remaining photos are
            // downloaded again after photos is assigned a second time.
            if (!downloadedPhotos.contains(photo)) {
                downloadedPhotos.add(photo)
            }
        }
        // Reports the current count to lifecycleCallbacks, even when it is zero.
        lifecycleCallbacks?.onDistanceChanged(downloadedPhotos.size)
        if (downloadedPhotos.size == 0) {

            val photoList = this.photos
            // A non-null but empty source list means there are no photos at all. Ending with
            // nothing for any other reason, such as failed downloads or no list, is shown as a
            // connectivity problem.
            if (photoList != null && photoList.size == 0) {
                val app = AppCore.app!!
                emptyMessage = "Upload a photo on " + app.sport.siteName
                emptyTitle = "Add Your Masterpiece"
            } else {
                emptyTitle = "No Internet Connection"
                emptyMessage = "Don't worry, GPS and map functionality always works!"
            }
            showEmptyState()
        } else {
            // Replaces the EmptySlideShowAdapter installed by setupViews before notifying.
            if (recyclerViewPager.adapter == null || recyclerViewPager.adapter !is SlideShowAdapter) {
                recyclerViewPager.adapter = SlideShowAdapter(
                    downloadedPhotos,
                    this@SlideShowView
                )
            }
            recyclerViewPager.adapter?.notifyDataSetChanged()
            if (autoScrollPending) {
                startAutoScroll()
            }
        }
    }

    /**
     * Overlays are stacked in the order they are added, over the pager: the full-size image, an
     * optional tint taken from a colour resource, then the centred white title and message on top.
     */
    fun showEmptyState() {
        val context = context
        val imageView = ScaledImageView(context)
        imageView.setPercents(0F, 1F)
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        addView(imageView, params)
        if (emptyResId != null) {
            Picasso.get().load(emptyResId!!).into(imageView)
        }

        if (emptyTintColor != null) {
            val tint = View(context)
            tint.setBackgroundColor(ContextCompat.getColor(context, emptyTintColor!!))
            addView(tint, params)
        }

        val empty = LinearLayout(context)
        empty.orientation = LinearLayout.VERTICAL
        val title = TextView(context)
        title.setTextColor(ContextCompat.getColor(context, R.color.white))
        title.text = emptyTitle
        title.gravity = Gravity.CENTER
        title.setTypeface(null, Typeface.BOLD)

        val message = TextView(context)
        message.setTextColor(ContextCompat.getColor(context, R.color.white))
        message.text = emptyMessage
        message.gravity = Gravity.CENTER
        val childParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        empty.addView(title, childParams)
        empty.addView(message, childParams)
        val emptyParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        emptyParams.gravity = Gravity.CENTER
        addView(empty, emptyParams)
    }

    fun setupViews() {
        // The pager is added first and the spinner second, so the spinner draws above the pager.
        recyclerViewPager = LoopRecyclerViewPager(context)
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(recyclerViewPager, layoutParams)

        val progressParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        progressParams.gravity = Gravity.CENTER
        progressSpinner = ProgressBar(context, null, android.R.attr.progressBarStyleSmall)
        progressSpinner.visibility = View.GONE
        addView(progressSpinner, progressParams)



        val layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )


        recyclerViewPager.setTriggerOffset(0.15f)
        recyclerViewPager.setFlingFactor(0.25f)
        recyclerViewPager.layoutManager = layoutManager


        recyclerViewPager.setHasFixedSize(true)
        setLongClickable(true)

        // A placeholder until photos arrive; addPhotos swaps it for a SlideShowAdapter.
        recyclerViewPager.adapter = EmptySlideShowAdapter()
    }

    fun startAutoScroll() {
        // With fewer than two photos, a timer already running, or after cleanup, the request is
        // only remembered for addPhotos.
        if (downloadedPhotos.size <= 1 || timer != null || cleanupCalled) {
            autoScrollPending = true
            return
        }
        timer = Timer()
        // The Timer runs on its own thread, first after 3000 ms and then every 3000 ms, so each
        // tick posts a scroll to the next position onto the pager's UI thread.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                recyclerViewPager.post {
                    val likePosition = recyclerViewPager.currentPosition + 1
                    recyclerViewPager.smoothScrollToPosition(likePosition)
                }
            }
        }, slideIntervalMs, slideIntervalMs)
    }

    fun stopAutoScroll() {
        // Clearing the timer lets a later startAutoScroll create a new one; any pending request is
        // dropped too.
        timer?.cancel()
        timer = null
        autoScrollPending = false
    }

    fun setSlideShowPhotos(photos: Collection<Photo>) {
        try {
            // Each Photo becomes a SlideShowPhoto built from its secondary URL for the current
            // sport, with its id as the caption.
            val slideShowPhotos: MutableCollection<SlideShowPhoto> = ArrayList(photos.size)
            for (imagePhoto in photos) {
                val imageUrl =
                    imagePhoto.getSecondaryUrl(AppCore.sport!!)
                val caption = imagePhoto.id
                val slideShowPhoto = SlideShowPhoto(imageUrl, caption)
                slideShowPhotos.add(slideShowPhoto)
            }
            this.photos = slideShowPhotos
        } catch (e: IllegalStateException) {
            Logger.logException(e, "Error setting slideshow photos")
        }
    }

    companion object {
        private const val slideIntervalMs: Long = 3000
    }
}
