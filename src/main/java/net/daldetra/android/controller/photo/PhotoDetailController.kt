/*
 * Shows one photo in a sliding panel, with its image, caption, profile picture and star rating.
 * When the view is bound, a Realm is opened and the Photo with this id is queried asynchronously.
 * bindPhoto then stores the photo's URL, location and community rating, and opens a second live
 * query for the user's PhotoRating. The image is loaded only from the bottom bar's layout
 * callback. Picasso delivers it to this controller as a Target, and showBitmap sizes the image and
 * root views. Rating needs a logged-in user; otherwise a login dialog is shown, and the later
 * LoggedInEvent retries the rating action.
 */
package net.daldetra.android.controller.photo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.maps.model.LatLng
import com.hikingproject.android.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import io.realm.Realm

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.absoluteValue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import app.measure.BundleBuilder
import links.PanelCallback
import app.packages.NamedItem
import logging.Logger
import oc.PhotoMenu
import app.model.Photo
import app.model.PhotoRating
import app.gallery.PanelStateListener
import app.sync.useritems.saveRating

import net.daldetra.android.controller.ExploreEvent
import net.daldetra.android.controller.LoggedInEvent
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.controller.base.LoginRequiredDialogController
import net.daldetra.android.controller.home.HomeController
import net.daldetra.android.controller.home.SlidingPanelController
import net.daldetra.android.controller.home.SlidingPanelListener
import net.daldetra.android.controller.trail.TrailDetailController
import net.daldetra.android.ensureDisposed
import net.daldetra.android.dpToPx
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.ImageCache
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.models.toLatLng
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.sync.SyncService
import net.daldetra.apcore.sync.usersync.UserItem
import net.daldetra.aputils.widget.ExpandablePanel
import net.daldetra.aputils.widget.LinkTextView
import net.daldetra.aputils.widget.starview.StarView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PhotoDetailController(args: Bundle) : BaseController(args), SlidingPanelController, Target,
    View.OnLayoutChangeListener, PanelCallback, PanelStateListener {

    /**
     * Read from the arguments on every access; newInstance stores it under PHOTO_ID_KEY, and a
     * missing key reads as 0.
     */
    val photoId: Int
        get() = args.getInt(PHOTO_ID_KEY)

    /**
     * Null until onCreateView runs; it is exposed as slidingView and compared in onLayoutChange to
     * tell the root view apart from the bottom bar.
     */
    private var rootView: View? = null
    override val slidingView: View?
        get() = rootView

    var latLng: LatLng? = null
    var photoListener: PhotoSelectionListener? = null

    private var imageView: ImageView? = null
    /**
     * Set by bindPhoto; onLayoutChange loads this URL only while the image view still has no
     * drawable.
     */
    private var photoUrl: String? = null

    override var ratingLabel: TextView? = null
    override var editableStarView: StarView? = null
    override var profileImageView: ImageView? = null
    override var subtitleView: TextView? = null
    override var captionView: View? = null

    override var starsView: StarView? = null
    private var bottomBar: View? = null
    private var realm: Realm? = null

    private var bindDisposable: Disposable? = null
    private var loadDisposable: Disposable? = null

    /**
     * Last widths seen for the bottom bar and the root view; null forces the next layout to
     * re-size the image, so both are cleared in onDestroyView.
     */
    private var lastPhotoWidth: Int? = null
    private var lastCaptionWidth: Int? = null

    val communityRating: Float
        get() = communityRatingValue

    /**
     * Copied from photo.ratio in bindPhoto and shown whenever the user has no positive score.
     */
    private var communityRatingValue: Float = 0f

    override var panel: ExpandablePanel? = null
    override var ratingContainer: View? = null
    override var toggleImageView: ImageView? = null
    override var actionButton: Button? = null

    var panelListener: SlidingPanelListener? = null
        private set

    /**
     * Starts at 0 px and afterwards tracks the root view height reported through setPanelHeight.
     */
    private var minHeight = 0.dpToPx()
    override val panelMinHeight: Int get() = minHeight
    override val isPanelEnabled: Boolean = false

    override val screen: PhotoMenu?
        get() = null

    /**
     * Both panel and captionView come from the same caption_view id. The bottom bar and the root
     * view share this controller as their layout listener, and onLayoutChange tells them apart by
     * identity.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val v = inflater.inflate(R.layout.controller_photo_detail, container, false)
        imageView = v.findViewById(R.id.imageView)
        toggleImageView = v.findViewById(R.id.toggle_image_view)
        starsView = v.findViewById(R.id.stars_view)
        starsView?.editable = false
        ratingLabel = v.findViewById(R.id.count_text_view)
        actionButton = v.findViewById(R.id.rate_photo_button)
        actionButton?.setOnClickListener { toggleRate() }
        captionView = v.findViewById(R.id.caption_view)

        ratingContainer = v.findViewById<View>(R.id.rate_container)
        profileImageView = v.findViewById(R.id.profile_image_view)
        subtitleView = v.findViewById(R.id.caption_text_view)
        panel = v.findViewById(R.id.caption_view)
        editableStarView = v.findViewById(R.id.editable_rating_view)
        val clearButton = v.findViewById<Button>(R.id.clear_button)
        // Clearing reports a rating of 0 as a user change.
        clearButton.setOnClickListener {
            onRatingChanged(0f, true)
        }
        bottomBar = v.findViewById(R.id.bottom_bar)
        bottomBar?.addOnLayoutChangeListener(this)
        v.addOnLayoutChangeListener(this)
        rootView = v
        return v
    }

    override fun onViewBound(view: View) {
        // The Realm must be open before loadData, whose query chain yields no subscription while
        // realm is null.
        realm = AppCore.openDataRealm()
        loadData()
        (subtitleView as? LinkTextView)?.appLinkProcessor = this
        super.onViewBound(view)
        EventBus.getDefault().register(this)
    }

    /**
     * Subscriptions are disposed before the Realm is closed so that no query result arrives after
     * it closes.
     */
    override fun onDestroyView(view: View) {
        EventBus.getDefault().unregister(this)
        super.onDestroyView(view)
        bindDisposable?.ensureDisposed()
        loadDisposable?.ensureDisposed()
        realm?.close()
        lastPhotoWidth = null
        lastCaptionWidth = null
        view.removeOnLayoutChangeListener(this)
        bottomBar?.removeOnLayoutChangeListener(this)
    }

    /**
     * Delivered on the main thread after login, so the rating action the login dialog interrupted
     * is run again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleLoggedIn(event: LoggedInEvent) {
        EventBus.getDefault().post(ExploreEvent())
        toggleRate()
    }

    /**
     * Loads the profile picture into the profile view with a placeholder; nothing is loaded for a
     * null or empty URL.
     */
    override fun loadImage(photoData: NamedItem?) {
        profileImageView?.also { imageView ->
            photoData?.imageUrl?.also { url ->
                if (url.isNotEmpty()) {
                    val uri = Uri.parse(url)
                    ImageCache.picasso.load(uri).placeholder(R.drawable.ic_account_circle)
                        .into(imageView)
                }
            }
        }
    }

    /**
     * Nothing happens while loading; the image view keeps its current drawable.
     */
    override fun onPrepareLoad(drawable: Drawable?) {

    }

    /**
     * On failure the image view keeps a null drawable, so the next bottom bar layout starts the
     * load again.
     */
    override fun onBitmapFailed(e: Exception?, drawable: Drawable?) {

    }

    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        showBitmap(bitmap)
    }

    /**
     * Only user changes are saved. The coroutine starts on Main, and saveRating runs in an async
     * block with no dispatcher, so it runs on Dispatchers.Default. A non-null result is logged as
     * an error. A user item sync still starts if an activity is present after the await. The
     * scopes are not tied to this controller's lifecycle.
     */
    override fun updateUserRating(rating: Float, fromUser: Boolean) {
        if (fromUser) {
            CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
                val error = CoroutineScope(EmptyCoroutineContext).async {
                    saveRating(photoId, rating)
                }.await()

                error?.also {
                    Logger.e(it, "Error updating user photo rating")
                }

                activity?.also {
                    SyncService.startUserItemSync(listOf(UserItem.PhotoRating), it)
                }
            }
        }
    }

    /**
     * Receives links from the caption's LinkTextView and opens them with ACTION_VIEW; any
     * exception, such as no app handling the URI, is logged and dropped.
     */
    override fun processLink(link: String) {
        try {
            val uri = Uri.parse(link)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = uri
            }

            activity?.also{ it.startActivity(intent) }
        } catch (ex: Exception) {
            Logger.e(ex, "Error processing link $link")
        }
    }

    override fun setPanelListener(listener: SlidingPanelListener?) {
        panelListener = listener
    }

    /**
     * Left empty: this controller ignores anchor points.
     */
    override fun setAnchorPoint(anchorPoint: Float) {
    }

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Bottom bar changes trigger image loading or resizing. Root view changes trigger resizing
        // and report the panel height.
        v?.also { view ->
            when {
                view == bottomBar -> {
                    when {
                        // With no drawable yet, the Picasso load starts here, once the bottom bar
                        // has been laid out, so showBitmap can read its height.
                        imageView?.drawable == null -> photoUrl?.also { url ->
                            ImageCache.picasso.load(Uri.parse(url)).into(this)
                        }

                        // A reloaded drawable is re-sized only when the bottom bar width differs
                        // from the last one seen.
                        lastPhotoWidth.let { it == null || it != view.width } -> refreshImage()
                    }
                    lastPhotoWidth = view.width
                }
                view === rootView -> {
                    if (lastCaptionWidth.let { it == null || it != view.width }) {
                        refreshImage()
                        lastCaptionWidth = view.width
                    }
                    // The root view height is reported as the panel height, e.g. top 0 and bottom
                    // 480 gives 480.
                    setPanelHeight(bottom.minus(top).absoluteValue)
                }
            }
        }
    }

    /**
     * With no user, the login dialog is shown only if the panel listener is a HomeController;
     * otherwise nothing happens. After login, handleLoggedIn calls this again.
     */
    override fun toggleRate() {
        val user = AppConfig.user

        if (user == null) {
            (panelListener as? HomeController)?.also { home ->
                home.showDialog(LoginRequiredDialogController(TrailDetailController.PendingAction.PhotoRating) {
                    home.showLogin()
                })
            }
        } else {
            super<PanelStateListener>.toggleRate()
        }
    }

    /**
     * Re-runs showBitmap with the current bitmap so sizing follows new widths; a drawable that is
     * not a BitmapDrawable is skipped.
     */
    fun refreshImage() {
        imageView?.drawable
            ?.takeIf { it is BitmapDrawable }
            ?.also { showBitmap((it as BitmapDrawable).bitmap) }
    }

    /**
     * Works only while attached, and assumes a non-null activity and window manager at that point.
     */
    fun showBitmap(bitmap: Bitmap?) {
        imageView?.also { view ->
            bitmap?.takeIf { isAttached }?.also { b ->
                view.setImageBitmap(b)
                val height = b.height
                val width = b.width
                val metrics = DisplayMetrics()
                activity!!.also {
                    val wm = it.windowManager!!
                    wm.defaultDisplay.getMetrics(metrics)
                    val totalHeight = metrics.heightPixels

                    // Integer division means only width < height counts as portrait: 3000x4000
                    // gives 0 and is portrait, while a square 3000x3000 gives 1 and is landscape.
                    val isPortrait = (width / height).let { ratio -> ratio < 1 }
                    val minHeight = totalHeight * 0.33
                    val bottomHeight = bottomBar?.height ?: 0
                    val totalWidth = metrics.widthPixels
                    val yOffset = 16

                    // Space left for the photo above the bottom bar and the panel
                    val availableHeight =
                        totalHeight - minHeight - bottomHeight - yOffset.dpToPx() * 2

                    // Portrait photos scale to the available height and landscape photos to the
                    // screen width, e.g. 1106/4000 = 0.2765 for a 3000x4000 photo.
                    val scale = when {
                        isPortrait -> availableHeight.toFloat().div(height.toFloat())
                        else -> totalWidth.div(width.toFloat())
                    }

                    // Caps the scale so neither side overflows. A 4000x3000 photo at 1080/4000 =
                    // 0.27 is 810 px high, within 1106, so it is kept.
                    val fitScale = when {
                        width * scale > totalWidth -> totalWidth / width.toFloat()
                        height * scale > availableHeight -> availableHeight.toFloat().div(height.toFloat())
                        else -> scale
                    }

                    val photoHeight = height * fitScale
                    val targetHeight = photoHeight.toInt()
                    var lp = view.layoutParams
                    lp.height = targetHeight

                    val viewHeight = lp.height
                    view.layoutParams = lp

                    view.setOnClickListener {
                        photoListener?.onPhotoSelected(listOf(photoId), 0)
                    }

                    (bottomBar?.height ?: 0).also {
                        // Bottom padding matching the bottom bar keeps the photo clear of the bar
                        // that lies over it.
                        view.setPadding(0, 0, 0, it)
                    }

                    rootView?.also { slidingView ->
                        lp = view.layoutParams
                        // The root view is made as tall as the photo plus the bar, e.g. 1106 + 150
                        // = 1256.
                        lp.height = viewHeight + (bottomBar?.height ?: 0)
                        slidingView.layoutParams = lp
                        slidingView.invalidate()
                    }
                }
            }
        }
    }

    fun setPanelHeight(value: Int) {
        // Unchanged heights are dropped so the listener hears only real changes.
        value.takeIf { it != minHeight }?.also {
            minHeight = value
            panelListener?.setPanelHeight(value)
        }
    }

    companion object Factory {
        private const val PHOTO_ID_KEY = "PhotoDetailController.PHOTO_ID_KEY"
        fun newInstance(id: Int): PhotoDetailController {
            return PhotoDetailController(
                BundleBuilder(Bundle()).putInt(PHOTO_ID_KEY, id).build()
            )
        }
    }

    /**
     * The previous query subscription is dropped first. The flowable emits again on every change
     * to the matching photos, and an empty result binds nothing.
     */
    private fun loadData() {
        loadDisposable?.ensureDisposed()
        loadDisposable = realm?.where(Photo::class.java)?.equalTo(
            "id",
            photoId
        )?.findAllAsync()?.asFlowable()?.subscribe { photos ->
            photos.firstOrNull()?.also { photo ->
                bindPhoto(photo)
            }
        }
    }

    /**
     * Requires AppCore.sport to be non-null. The fields are set before showPhoto, and the image
     * load itself waits for the bottom bar layout.
     */
    fun bindPhoto(photo: Photo) {
        photoUrl = photo.getSecondaryUrl(AppCore.sport!!)
        latLng = photo.toLatLng()
        communityRatingValue = photo.ratio
        showPhoto(photo)

        bindDisposable?.ensureDisposed()
        // Any earlier rating subscription is replaced, so only one stays live. Ratings pending
        // delete are excluded, and only loaded, valid results on the main thread are used.
        bindDisposable = realm?.where(PhotoRating::class.java)?.equalTo("photoId", photoId)?.notEqualTo(
            "rawStatus", UserItemStatus.PendingDelete.value)?.findAllAsync()?.asFlowable()
            ?.observeOn(AndroidSchedulers.mainThread())?.filter { ps ->
            ps.isLoaded
        }?.filter { ds ->
            ds.isValid
        }?.subscribe { rs ->
            rs.firstOrNull().also {
                when {
                    // A positive score from the first rating shows the user's own stars; otherwise
                    // community stars are shown and the editable stars are reset to 0.
                    it != null && it.score > 0f -> {
                        starsView?.ratingStyle = StarView.RatingStyle.User
                        starsView?.rating = it.score.toFloat()
                        editableStarView?.rating = it.score.toFloat()
                    }
                    else -> {
                        starsView?.ratingStyle = StarView.RatingStyle.Community
                        starsView?.rating = communityRating
                        editableStarView?.rating = 0f
                    }
                }
            }
        }
    }
}
