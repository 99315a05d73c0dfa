/*
 * Runs a photo gallery screen. It loads photos by id from a Realm, keeps the star rating of the
 * shown photo in step with any stored user rating, saves the user's ratings, and asks for login
 * when a logged-out user tries to rate. onViewBound opens the Realm before it starts any query,
 * and both queries use that Realm, so with no Realm they subscribe to nothing. onDestroyView
 * undoes this work in reverse: it unregisters from EventBus, disposes both subscriptions, then
 * closes the Realm.
 */
package net.daldetra.android.controller.photo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.viewpager.widget.ViewPager
import app.gallery.PhotoDetailController
import app.gallery.PhotoGalleryController
import app.measure.BundleBuilder
import app.model.Photo
import app.model.PhotoRating
import app.sync.useritems.saveRating
import com.hikingproject.android.R
import io.realm.Realm
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import net.daldetra.android.ensureDisposed
import net.daldetra.android.controller.ExploreEvent
import net.daldetra.android.controller.LoggedInEvent
import net.daldetra.android.controller.ModalContainerController
import net.daldetra.android.controller.base.LoginRequiredDialogController
import net.daldetra.android.controller.base.ScreenReporter
import net.daldetra.android.controller.home.HomeController
import net.daldetra.android.controller.trail.TrailDetailController
import net.daldetra.android.widget.TitledController
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.ImageCache
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.sync.SyncService
import net.daldetra.apcore.sync.usersync.UserItem
import net.daldetra.apcore.AppConfig
import net.daldetra.android.APScreen
import net.daldetra.aputils.Sport
import net.daldetra.aputils.widget.LinkTextView
import net.daldetra.aputils.widget.starview.StarView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.packages.NamedItem
import app.packages.RatedPhoto
import logging.Logger
import links.PanelCallback
import kotlin.coroutines.EmptyCoroutineContext

class ApPhotoGalleryController(args: Bundle) : PhotoGalleryController(args), PanelCallback, ScreenReporter, TitledController {

    companion object {

        /**
         * Packs the arguments: loadData reads the "ID" array, and the backButtonLabel field reads
         * the label when the controller is built.
         */
        fun newInstance(ids: List<Int>, index: Int, backButtonLabel: String): ApPhotoGalleryController {
            val args = BundleBuilder(Bundle())
                .putIntArray("ID", ids.toIntArray())
                .putInt("PHOTO_INDEX", index)
                .putString("ApPhotoGalleryController.BACK_BUTTON_LABEL", backButtonLabel)
                .build()
            return ApPhotoGalleryController(args)
        }
    }

    class PhotoImageBinder : PhotoDetailController()  {
        /**
         * Returns early when there is no image view. A null photo clears the image so the previous
         * picture does not stay on screen.
         */
        override fun onPhotoChanged(photo: app.packages.Photo?) {
            val imageView = photoImageView ?: return

            if (photo != null) {
                val url = Uri.parse(photo.getSecondaryUrl(Sport.Climb))
                ImageCache.picasso.load(url).into(imageView)
            } else {
                imageView.setImageDrawable(null)
            }
        }
    }

    /**
     * Opened in onViewBound and closed and cleared in onDestroyView.
     */
    private var realm: Realm? = null
    private var photosSubscription: Disposable? = null
    private var ratingSubscription: Disposable? = null
    override val screen = APScreen.PhotoGallery
    /**
     * Null when the bundle holds no label under this key.
     */
    override val backButtonLabel = args.getString("ApPhotoGalleryController.BACK_BUTTON_LABEL")

    override fun createDetailController() = PhotoImageBinder()

    /**
     * Disposes any earlier subscription first, so calling this again never leaves two live
     * queries. The async query emits again whenever the results change. Only valid, loaded results
     * are passed on, and only on the main thread. Without ids the gallery gets an empty list.
     */
    fun loadData() {
        disposePhotos()
        val ids = args.getIntArray("ID")
        if (ids != null) {
            photosSubscription = realm?.where(Photo::class.java)?.`in`("id", ids.toTypedArray())?.findAllAsync()
                    ?.asFlowable()
                    ?.filter { it.isValid }
                    ?.filter { it.isLoaded }
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe { photos -> this@ApPhotoGalleryController.setPhotos(photos) }
        } else {
            setPhotos(listOf())
        }
    }

    /**
     * When logged out, the login dialog is shown through whichever kind of parent is present. A
     * parent that is neither kind only gets a debug log and no dialog.
     */
    override fun toggleRate() {
        if (AppConfig.user == null) {
            // user isn't logged in
            val p = parentController
            if (p !is HomeController) {
                val pp = p?.parentController?.javaClass?.name
                Logger.debug("toggleRate parent not HomeC: ${p?.javaClass?.name} $pp")
            }

            if (p is HomeController) {
                val rater = LoginRequiredDialogController(TrailDetailController.PendingAction.PhotoRating, detachCallback = {
                    p.dismissDialog()
                })
                p.showModal(rater)
            }

            // Captured so the detach callback dismisses the modal on this parent, whatever
            // parentController is by then.
            val photoGalleryParent = parentController
            if (parentController is ModalContainerController) {
                val rater = LoginRequiredDialogController(TrailDetailController.PendingAction.PhotoRating, detachCallback = {
                    (photoGalleryParent as? ModalContainerController)?.dismissModal()
                })
                (parentController as? ModalContainerController)?.showModal(rater)
            }
        } else {
            super.toggleRate()
        }
    }

    /**
     * Any failure is logged instead of thrown, including a bad URI or no activity that can handle
     * ACTION_VIEW.
     */
    override fun processLink(link: String) {
        try {
            val uri = Uri.parse(link)
            val i = Intent(Intent.ACTION_VIEW)
            i.data = uri
            activity?.startActivity(i)
        } catch (e: Exception) {
            Logger.error(e, "Error processing link $link")
        }

    }

    fun getBackButtonTitle(): String? = backButtonLabel

    /**
     * The Realm has to be opened before loadData runs. EventBus registration comes last and is
     * paired with the unregister in onDestroyView.
     */
    override fun onViewBound(view: View) {
        super.onViewBound(view)

        realm = AppCore.openDataRealm()
        if (subtitleView is LinkTextView) {
            (subtitleView as? LinkTextView)?.appLinkProcessor = this
        }

        loadData()
        reportScreen(activity)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)
        // Hidden with INVISIBLE, so it still takes up its space in the layout.
        view.findViewById<ImageButton>(R.id.close_button)?.visibility = View.INVISIBLE
        val pager = view.findViewById<ViewPager>(R.id.view_pager)
        val parent = pager?.parent as FrameLayout
        parent.contentDescription = activity?.getString(R.string.photo_list_desc)

        return view
    }

    /**
     * Unregisters first so a login event cannot arrive while teardown is under way. The Realm is
     * closed only after the subscriptions on it are disposed.
     */
    override fun onDestroyView(view: View) {
        EventBus.getDefault().unregister(this)

        super<PhotoGalleryController>.onDestroyView(view)
        disposePhotos()
        ratingSubscription?.dispose()
        ratingSubscription = null

        realm?.close()
        realm = null
    }

    /**
     * Delivered on the main thread. It re-runs toggleRate, which goes to the superclass once
     * AppConfig.user is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleLoggedIn(event: LoggedInEvent) {
        EventBus.getDefault().post(ExploreEvent())
        toggleRate()
    }

    /**
     * Does nothing when there is no view, no item or no URL, so the current image stays.
     */
    override fun loadImage(photo: NamedItem?) {
        val iv = profileImageView

        if (iv != null && photo != null) {
            val imageUrl = photo.imageUrl

            if (!imageUrl.isNullOrEmpty()) {
                val uri = Uri.parse(imageUrl)
                ImageCache.picasso.load(uri).placeholder(R.drawable.raw_placeholder_drawable).into(iv)
            }
        }
    }

    /**
     * Drops the old photo's rating subscription before switching, so its late updates cannot
     * overwrite the new photo's stars.
     */
    override fun showPhoto(photo: app.packages.Photo) {
        // dispose the existing rating subscription if set
        ratingSubscription?.ensureDisposed()

        super.showPhoto(photo)
        bindUserRating(photo)
    }

    /**
     * Saves the user's rating of the current photo, then syncs photo ratings.
     */
    override fun updateUserRating(rating: Float, fromUser: Boolean) {
        // Only changes the user makes are saved. Values set from code are ignored.
        if (!fromUser) {
            return
        }

        val photoId = this.currentPhoto?.id ?: return

        // saveRating runs in a separate async coroutine that is awaited on the main dispatcher. A
        // non-null result is logged as the save error. The sync starts whether or not the save
        // failed, as long as an activity is still attached.
        val coroutineScope = CoroutineScope(EmptyCoroutineContext)
        coroutineScope.launch(Dispatchers.Main) {
            val saveException = CoroutineScope(EmptyCoroutineContext).async {
                saveRating(photoId, rating)
            }.await()
            if (saveException != null) {
                Logger.error(saveException, "Error updating user photo rating")
            }

            activity?.let { SyncService.startUserItemSync(listOf(UserItem.PhotoRating), it) }
        }
    }

    fun bindUserRating(userPhoto: app.packages.Photo) {
        // Uses the photo's ratio as the community fallback, or 0 for photos that are not
        // RatedPhoto.
        val communityRating = (userPhoto as? RatedPhoto)?.ratio ?: 0f

        ratingSubscription = realm?.where(PhotoRating::class.java)
                ?.equalTo("photoId", userPhoto.id)
                ?.findAllAsync()
                ?.asFlowable()
                ?.filter { it.isValid }
                ?.filter { it.isLoaded }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { photos ->
                    val rating = photos.firstOrNull()
                    // Example: a stored score of 4 shows User style at 4 and sets the editable
                    // stars to 4. When there is no row or the score is 0, the community ratio
                    // shows in Community style and the editable stars reset to 0.
                    if (rating != null && rating.score > 0f) {
                        this@ApPhotoGalleryController.starsView?.ratingStyle = StarView.RatingStyle.User
                        this@ApPhotoGalleryController.starsView?.rating = rating.score.toFloat()

                        editableStarView?.rating = rating.score.toFloat()
                    } else {
                        this@ApPhotoGalleryController.starsView?.ratingStyle = StarView.RatingStyle.Community
                        this@ApPhotoGalleryController.starsView?.rating = communityRating
                        editableStarView?.rating = 0f
                    }
                }
    }

    /**
     * Cleared after disposing so the next loadData starts from a clean state.
     */
    fun disposePhotos() {
        photosSubscription?.ensureDisposed()
        photosSubscription = null
    }
}
