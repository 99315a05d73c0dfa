package net.daldetra.android.controller.gem

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.github.ksoichiro.android.observablescrollview.ScrollState
import com.hikingproject.android.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import de.hdodenhof.circleimageview.CircleImageView
import io.realm.Realm
import io.realm.Sort
import io.reactivex.disposables.Disposable
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks
import trail.elevation.DistanceListener
import trail.elevation.IndexListener
import net.daldetra.android.Utils
import net.daldetra.android.dpToPx
import net.daldetra.android.ensureDisposed
import net.daldetra.android.controller.ExploreEvent
import net.daldetra.android.controller.LoggedInEvent
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.controller.base.LoginRequiredDialogController
import net.daldetra.android.controller.home.HomeController
import net.daldetra.android.controller.home.SlidingPanelController
import net.daldetra.android.controller.home.SlidingPanelListener
import net.daldetra.android.controller.photo.ApPhotoGalleryController
import net.daldetra.android.controller.profile.RatingController
import net.daldetra.android.controller.profile.RatingListener
import net.daldetra.android.controller.trail.TrailDetailController
import net.daldetra.android.widget.DetailToolbar
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.ImageCache
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.models.toGemDifficulty
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.ui.view.SlideShowView
import app.model.Gem
import app.model.GemIdEntry
import app.model.ScoreEntry
import analytics.reportScreen
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import oc.PhotoMenu
import org.greenrobot.eventbus.ThreadMode
import logging.Logger
import app.measure.BundleBuilder
import app.measure.HtmlFormatter
import util.HtmlTagHandler
import net.daldetra.android.APScreen

/**
 * Implements SlidingPanelController so a HomeController can host it, and DistanceListener to learn
 * which way the panel is moving.
 */
class GemDetailController(args: Bundle) : BaseController(args), SlidingPanelController, DistanceListener {
    private val toolbarHeight = 75.dpToPx()
    private val imageHeight = 100.dpToPx()
    /**
     * The collapsed thumbnail is about 4:3: its width is imageHeight × 1.3333334, so an image
     * height of 200px gives a width of about 266.7px.
     */
    private val detailImageWidth = imageHeight * 1.3333334f
    /**
     * Bundle.getInt returns 0 when the key is absent; newInstance is the shown way the key gets
     * set.
     */
    val gemId = args.getInt(gemIdKey)
    /**
     * Written in onDistanceChanged; true when the reported distance is positive.
     */
    private var scrollingDown: Boolean = true

    /**
     * Bundle keys for instance and view state, plus fragment tags for the dialogs shown through
     * the home controller.
     */
    companion object {
        private const val loginControllerTag = "GemDetailController.LOGIN_CONTROLLER_TAG"
        private const val checkinControllerTag = "GemDetailController.CHECKIN_CONTROLLER_TAG"
        private const val ratingControllerTag = "GemDetailController.RATING_CONTROLLER_TAG"
        private const val transitionOffsetKey = "GemDetailController.TRANSITION_OFFSET"
        private const val scrollYKey = "GemDetailController.SCROLL_Y"
        val gemIdKey = "GemDetailController.GEM_ID"
        private const val pendingActionKey = "GemDetailController.PENDING_ACTION"
        private const val ssScaleXKey = "GemDetailController.SS_SCALE_X"
        private const val ssScaleYKey = "GemDetailController.SS_SCALE_Y"
        private const val ssTransXKey = "GemDetailController.SS_TRANS_X"
        private const val ssTransYKey = "GemDetailController.SS_TRANS_Y"
        private const val dtTransYKey = "GemDetailController.DT_TRANS_Y"
        fun newInstance(id: Int) =
                GemDetailController(
                        BundleBuilder(Bundle()).putInt(gemIdKey, id).build())
    }

    override val screen: PhotoMenu? get() {
        return APScreen.GemDetail
    }

    fun completePendingAction(loggedIn: Boolean) {
        if (loggedIn) {
            // The title falls back to the back-button label, then to an empty string, so the
            // dialogs always get a non-null title even before the gem query has emitted.
            val gemTitle = this.gemTitle ?: activity?.getString(R.string.back_button_label) ?: ""
            when (pendingAction) {
                TrailDetailController.PendingAction.Todo -> {
                    // With no application context, the toggle is skipped but the dialog is still
                    // dismissed.
                    applicationContext?.let { Utils.toggleTodoGem(gemId, it) }
                    getHomeController()?.dismissDialog()
                }
                TrailDetailController.PendingAction.Checkin -> {
                    val checkin = GemCheckinController.newInstance(gemId, gemTitle)
                    getHomeController()?.showDialog(checkin, checkinControllerTag, true, true)
                }
                TrailDetailController.PendingAction.TrailRating -> {
                    // The rating dialog closes itself through the home controller once a rating is
                    // saved.
                    val rating = RatingController.newInstance(gemId, RatingController.Mode.Gem, gemTitle, object : RatingListener {
                        override fun onRatingSaved() {
                            getHomeController()?.dismissDialog()
                        }
                    })
                    getHomeController()?.showDialog(rating, ratingControllerTag, true, true)
                }
                else -> {
                }
            }
        } else {
            getHomeController()?.dismissDialog()
        }
        // Cleared on every path so a later LoggedInEvent cannot repeat the same action.
        pendingAction = null
    }

    /**
     * These four views are assigned in onCreateView and read by the anchor and scroll code.
     */
    lateinit var slideShowView: SlideShowView
    lateinit var scrollView: ObservableScrollView
    lateinit var detailContentView: View
    lateinit var toolbar: DetailToolbar
    /**
     * Set by the host through setPanelListener; getHomeController casts it, so every dialog call
     * depends on it being a HomeController.
     */
    private var parentController: SlidingPanelListener? = null
    private var pendingAction: TrailDetailController.PendingAction? = null
    /**
     * The last scroll position from the scroll callbacks; updateBarVisibility compares it with the
     * content's top.
     */
    var scrollY = 0
    /**
     * Previous position minus new position, so scrolling down by 30px gives -30.
     */
    var scrollDelta = 0
    private var contentView: View? = null
    /**
     * Zero means "not measured yet". onCreateView resets it, and setAnchorPoint measures lazily
     * through updateImageHeight.
     */
    private var slideHeight = 0
    /**
     * Panel progress: 0 is collapsed (thumbnail), 1 is fully expanded (full-width header).
     */
    var transitionOffset = 0f

    lateinit var realm: Realm
    lateinit var disposable: Disposable
    lateinit var todoDisposable: Disposable
    lateinit var ratingDisposable: Disposable
    var gemTitle: String? = null
    /**
     * Reapplies the current offset after a layout pass, because setAnchorPoint needs the view's
     * real width. setAnchorPoint removes it once the transforms have been applied.
     */
    private val layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        setAnchorPoint(transitionOffset)
    }

    /**
     * Set again at offset 0 and consumed at offset 1, so the screen is reported once per
     * collapse-to-expand cycle.
     */
    private var screenViewPending = true

    /**
     * Opens the Realm first because all three queries and their subscriptions use it; onDetach
     * disposes of them and closes it in reverse order.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        realm = AppCore.openDataRealm()

        // Realm's asFlowable emits the current results and then emits again on each change, so the
        // details redraw whenever the gem is updated.
        val gemRealmQuery = realm
                .where(Gem::class.java)
                .equalTo("id", gemId)
        val gemLiveData = gemRealmQuery
                .findAll()
                .asFlowable()
        disposable = gemLiveData.subscribe({
            // An empty result, such as a gem not yet stored, leaves the view as it is.
            if (it.size > 0) {
                it.first()?.let { gem ->
                    showGemDetails(gem)
                    val parent = parentController
                    (parent as? HomeController)?.updatePanelLayout()
                }
            }
        }, {
            // Query errors are only logged; the subscription ends after an error.
            Logger.error(it, "Error querying for gem $gemId")
        })

        // Entries marked PendingDelete are left out, so a removal that is still waiting to sync
        // already shows as "not on list".
        val todoQuery = realm.where(GemIdEntry::class.java)
                .equalTo("gem.id", gemId)
                .notEqualTo("rawStatus", UserItemStatus.PendingDelete.value)
        val todoLiveData = todoQuery
                .findAll().asFlowable()
        todoDisposable = todoLiveData.subscribe { updateTodoButton(it.size > 0) }

        val checkinButton: LinearLayout = view.findViewById(R.id.checkinButton)
        checkinButton.setOnClickListener { requestPendingAction(TrailDetailController.PendingAction.Checkin) }

        val todoButton: LinearLayout = view.findViewById(R.id.todoButton)
        todoButton.setOnClickListener { requestPendingAction(TrailDetailController.PendingAction.Todo) }

        val rateButton: LinearLayout = view.findViewById(R.id.rateButton)
        rateButton.setOnClickListener { requestPendingAction(TrailDetailController.PendingAction.TrailRating) }

        val shareButton: LinearLayout = view.findViewById(R.id.shareButton)
        // The shared text is the base URL plus "/gem/" plus the id, so gem 42 gives ".../gem/42".
        // The `!!` throws if AppCore.sport is null.
        shareButton.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, AppCore.sport!!.baseUrl + "/gem/" + gemId)
            startActivity(Intent.createChooser(shareIntent, "Please choose share method"))
        }

        // Added on each attach; it is removed only after setAnchorPoint has applied its
        // transforms.
        view.addOnLayoutChangeListener(layoutChangeListener)

        // The first non-deleted score entry, or null, drives the rated or unrated state.
        val ratingQuery = realm.where(ScoreEntry::class.java)
                .equalTo("gemId", gemId)
                .notEqualTo("rawStatus", UserItemStatus.PendingDelete.value)
        val ratingLiveData = ratingQuery
                .findAll()
                .asFlowable()
        ratingDisposable = ratingLiveData.subscribe {
            updateUserRating(it.firstOrNull())
        }

        // Hands the scroll view to the host so that panel drags and inner scrolling can be
        // coordinated; skipped when no listener has been set yet.
        parentController?.setSlidingView(scrollView)

        // Registration here is paired with the unregister at the start of onDetach.
        EventBus.getDefault().register(this)
    }

    /**
     * Called on each gem emission, so it rebuilds everything instead of patching it. Reviews
     * sorted by distanceKm in descending order feed the slideshow.
     */
    fun showGemDetails(gem: Gem) {
        val reviewList = gem.reviews.sort("distanceKm", Sort.DESCENDING)
        slideShowView.setSlideShowPhotos(reviewList)

        val titleTextView: TextView = view!!.findViewById(R.id.titleTextView)
        titleTextView.text = gem.title
        // Cached for dialog titles and the gallery's back label.
        gemTitle = gem.title

        val rateBar: RatingBar = view!!.findViewById(R.id.rateBar)
        rateBar.rating = gem.scoreAvg
        // The same spoken description, built from the average and the count, is used for both the
        // bar and the count text.
        val stars = activity?.getString(R.string.rating_stars_desc, gem.scoreAvg, gem.scoreCount)
        rateBar.contentDescription = stars

        val ratingCountTextView: TextView = view!!.findViewById(R.id.ratingCountTextView)
        ratingCountTextView.text = gem.scoreCount.toString()
        ratingCountTextView.contentDescription = stars

        val difficultyTextView: TextView = view!!.findViewById(R.id.difficultyTextView)
        val level = gem.toGemDifficulty()
        // Throws if the controller has lost its activity; this is only reached while attached.
        val context = activity!!
        difficultyTextView.text = level.getDisplayName(context)

        toolbar.titleTextView.text = gem.title

        val textSectionLayout: LinearLayout = view!!.findViewById(R.id.textSectionLayout)
        // Clears the previous emission's sections so that repeated updates do not stack duplicate
        // views.
        textSectionLayout.removeAllViewsInLayout()

        // Add text sections
        val inflater = LayoutInflater.from(activity)
        val items = gem.textSections()
        for ((sectionPos, section) in items.withIndex()) {
            val view = inflater.inflate(R.layout.text_section_item, textSectionLayout, false)

            val bodyTextView: TextView = view.findViewById(R.id.bodyTextView)
            val titleTextView: TextView = view.findViewById(R.id.titleTextView)
            titleTextView.text = section.title

            // CRLF is replaced first so it becomes one break: "a\r\nb" gives "a<br/>b". If "\n"
            // were handled first, it would give "a\r<br/>b" and then "a<br/><br/>b".
            val body = section.body
                    .replace("\r\n", "<br/>")
                    .replace("\n", "<br/>")
                    .replace("\r", "<br/>")
            bodyTextView.text = HtmlFormatter.toSpannedWithHandlers(body, null, HtmlTagHandler(context))
            // Without LinkMovementMethod, links in the formatted body would show but not respond
            // to taps.
            bodyTextView.movementMethod = LinkMovementMethod.getInstance()

            textSectionLayout.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val hrView = view.findViewById<View>(R.id.hrView)
            // The divider is hidden in every section.
            hrView.visibility = View.GONE

            // The "added by" block is placed after the first section only, and only when the gem
            // has a check-in. Its avatar URL comes from the summary field, with a placeholder
            // while it loads.
            if (sectionPos == 0) {
                gem.checkin?.let { creatorItem ->
                    // Add added by section
                    val addedByView = inflater.inflate(R.layout.gem_added_by, textSectionLayout, false)
                    val profilePhotoView: CircleImageView = addedByView.findViewById(R.id.profileImageView)
                    ImageCache.picasso.load(Uri.parse(creatorItem.summary))
                            .placeholder(R.drawable.avatar)
                            .into(profilePhotoView)
                    val authorName: TextView = addedByView.findViewById(R.id.authorTextView)
                    val creatorItem = gem.checkin!!
                    authorName.text = creatorItem.name
                    textSectionLayout.addView(addedByView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
            }

        }

    }

    /**
     * Unregisters before the rest so that no LoggedInEvent reaches a half-torn-down controller.
     * Disposing the three subscriptions before realm.close() stops the live queries while their
     * Realm is still open.
     */
    override fun onDetach(view: View) {
        EventBus.getDefault().unregister(this)
        super.onDetach(view)
        slideShowView.stopAutoScroll()
        slideShowView.cleanup()
        disposable.ensureDisposed()
        todoDisposable.ensureDisposed()
        ratingDisposable.ensureDisposed()
        realm.close()
    }

    /**
     * Always the entry point for a user action. completePendingAction runs now if a user exists;
     * otherwise it runs after login.
     */
    fun requestPendingAction(action: TrailDetailController.PendingAction) {
        // The action is stored before login is requested, so handleLoggedIn can finish it. It is
        // also kept in instance state in onSaveInstanceState.
        pendingAction = action
        if (AppConfig.user != null) {
            completePendingAction(true)
        } else {
            // The dialog gets the action, and its callback opens the login screen through the home
            // controller.
            val loginController = LoginRequiredDialogController(action, true) {
                getHomeController()?.showLogin()
            }
            getHomeController()?.showDialog(loginController)
        }
    }

    /**
     * Runs on the main thread because it can show dialogs. Any login while attached triggers it,
     * and with no stored action completePendingAction only clears state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleLoggedIn(event: LoggedInEvent) {
        EventBus.getDefault().post(ExploreEvent())
        completePendingAction(true)
    }

    /**
     * A saved score hides the average bar and shows the user's own score instead; null restores
     * the average bar and the "rate it" label.
     */
    fun updateUserRating(score: ScoreEntry?) {
        val rateImageView: ImageView = view!!.findViewById(R.id.rateImageView)
        val rateTextView: TextView = view!!.findViewById(R.id.rateTextView)
        val rateBar: RatingBar = view!!.findViewById(R.id.rateBar)
        val userRateBar: RatingBar = view!!.findViewById(R.id.userRateBar)

        if (score != null) {
            rateImageView.setImageResource(R.drawable.star_selected)
            rateTextView.setText(R.string.rated)
            rateBar.visibility = View.GONE
            userRateBar.rating = score.score.toFloat()
            userRateBar.contentDescription = activity?.getString(R.string.rating_stars_user_desc, score.score)
            userRateBar.visibility = View.VISIBLE
        } else {
            rateImageView.setImageResource(R.drawable.star)
            rateTextView.setText(R.string.rate_it)
            rateBar.visibility = View.VISIBLE
            userRateBar.visibility = View.GONE
        }
    }

    fun updateTodoButton(isOnTodoList: Boolean) {
        val todoImageView: ImageView = view!!.findViewById(R.id.todoImageView)
        val todoTextView: TextView = view!!.findViewById(R.id.todoTextView)
        if (isOnTodoList) {
            todoImageView.setImageResource(R.drawable.heart_selected)
            todoTextView.setText(R.string.remove_todo)
        } else {
            todoImageView.setImageResource(R.drawable.heart)
            todoTextView.setText(R.string.add_todo)
        }
    }

    /**
     * Converting the dimension to an int drops the fraction, so 16.5px becomes 16.
     */
    fun getUnitSize(): Int {
        return resources!!.getDimension(R.dimen.unit).toInt()
    }

    override val slidingView: View? get() {
        return contentView
    }

    override fun setPanelListener(listener: SlidingPanelListener?) {
        parentController = listener
    }

    fun getPanelListener(): SlidingPanelListener? {
        return parentController
    }

    /**
     * For example, with a toolbar of 150px, an image of 200px and a unit of 16px, this gives
     * 366px. updateBarVisibility also uses this value as its fade distance.
     */
    override val panelMinHeight: Int get() {
        return toolbarHeight + imageHeight + getUnitSize()
    }

    override val panelMaxHeight: Int get() {
        return imageHeight
    }

    /**
     * Screen reporting happens in setAnchorPoint when the panel reaches full expansion.
     */
    override fun shouldReportScreen(): Boolean {
        return false
    }

    /**
     * Interpolates linearly from the thumbnail to full size: scale = min + (1 − min) × f. With a
     * view 1000px wide, imageHeight 200 and slideHeight 600, at f=0: scaleY = 0.333, scaleX =
     * 0.2667 (266.7px), translationX = −366.7 + unit (moved left from a centre-based scale),
     * translationY = −200, and the content moves up by 400 − unit. At f=1 every scale is 1 and
     * every translation is 0.
     */
    override fun setAnchorPoint(f: Float) {
        if (!isAttached) return
        // Measures the header on first use.
        if (slideHeight == 0)
            updateImageHeight()
        transitionOffset = f
        val scaleHeight = imageHeight.toFloat() / slideHeight
        val minWidthScale = detailImageWidth / view!!.width
        val scaleHeight2 = ((1 - scaleHeight) / 1f) * f + scaleHeight
        val scaleWidth2 = ((1 - minWidthScale) / 1f) * f + minWidthScale
        val newWidth = scaleWidth2 * view!!.width
        val newHeight = scaleHeight2 * slideHeight

        // With a view width of 0, minWidthScale is infinite and the interpolation is NaN for any
        // f. The early return skips the transforms and leaves the layout listener registered, so
        // the next layout retries.
        if (scaleWidth2.isNaN()) {
            Logger.log("inTransitionWithOffset scaleWidth is Nan, minWidthScale=$minWidthScale offset=$f detailImageWidth=$detailImageWidth")
            return
        }

        slideShowView.setScaleX(scaleWidth2)
        slideShowView.setScaleY(scaleHeight2)

        slideShowView.setTranslationX(-(view!!.width / 2f - (newWidth / 2f)) + (getUnitSize() * (1 - f)))
        // slideHeight / 2 is integer division, so an odd height drops half a pixel here.
        slideShowView.setTranslationY(-(slideHeight / 2 - (newHeight / 2f)))
        detailContentView.setTranslationY(-(slideHeight - newHeight) + (getUnitSize() * (1 - f)))
        updateBarVisibility()
        view!!.removeOnLayoutChangeListener(layoutChangeListener) // Stop listening for layout changes

        // At full collapse the next full expansion is marked for reporting.
        if (transitionOffset == 0f)
            screenViewPending = true

        // Auto-scroll starts only at full expansion.
        if (transitionOffset == 1f) {
            slideShowView.startAutoScroll()
            if (screenViewPending) {
                screen?.let { it.reportScreen(activity) }
                screenViewPending = false
            }
        }
    }

    /**
     * The toolbar fades in over panelMinHeight pixels once the scroll passes the content's top.
     * For example, with top 600, scrollY 783 and height 366, alpha is 183/366 = 0.5; the result is
     * clamped to the range 0 to 1.
     */
    fun updateBarVisibility() {
        val alpha = Math.min(1f, Math.max(scrollY.toFloat() - detailContentView.top, 0f) / panelMinHeight)
        toolbar.setBarVisibility(alpha)
    }

    /**
     * Only a collapsed panel is expanded; anchored or dragging states are left alone.
     */
    fun expandPanel() {
        parentController?.let {
            if (it.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                parentController?.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
            }
        }
    }

    /**
     * Builds the view and wires the header, toolbar and scroll callbacks. The data arrives later
     * from onAttach.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {

        val view = inflater.inflate(R.layout.controller_gem_detail, container, false)
        slideShowView = view.findViewById(R.id.slideshowView)
        slideShowView.emptyResId = R.drawable.no_image
        slideShowView.emptyTintColor = R.color.signInTint
        slideShowView.lifecycleCallbacks = this
        slideShowView.recyclerViewPager.contentDescription = activity?.getString(R.string.photo_list_desc)
        scrollView = view.findViewById(R.id.scroll_view)
        detailContentView = view.findViewById(R.id.detail_content)
        toolbar = view.findViewById(R.id.card_toolbar)
        toolbar.setToolbarBackgroundColor(ContextCompat.getColor(container.context, R.color.gray0))
        // The toolbar bar starts fully transparent until the user scrolls.
        toolbar.setBarVisibility(0f)

        // Use the card details to handle clicks when showing panel
        val detailCard: RelativeLayout = detailContentView.findViewById(R.id.detail_card)
        detailCard.setOnClickListener { expandPanel() }

        scrollView
                .setScrollViewCallbacks(object : ObservableScrollViewCallbacks {
                    override fun onUpOrCancelMotionEvent(state: ScrollState?) {}

                    override fun onDownMotionEvent() {}

                    // Moves the slideshow down by the scroll amount so that it stays in place
                    // while the content scrolls. This replaces any Y translation that
                    // setAnchorPoint applied.
                    override fun onScrollChanged(i: Int, first: Boolean, dragging: Boolean) {
                        val last = scrollY
                        scrollY = i
                        scrollDelta = last - scrollY
                        slideShowView.setTranslationY(scrollY.toFloat())
                        updateBarVisibility()
                    }
                })

        // A new view must be measured again, so the next setAnchorPoint calls updateImageHeight.
        slideHeight = 0
        return view
    }

    /**
     * The header height is min(width × 0.75, viewHeight / 2), truncated: 1080×1920 gives 810, and
     * 1920×1080 gives 540. The local variable shadows the field until the last line writes it
     * back.
     */
    fun updateImageHeight() {
        var slideHeight = view!!.height
        val slideWidth = view!!.width
        slideHeight = (slideWidth * .75f).let { if (it > slideHeight / 2) (slideHeight / 2).toFloat() else it }.toInt()
        val layoutParams = slideShowView.layoutParams
        layoutParams.height = slideHeight
        slideShowView.layoutParams = layoutParams
        this.slideHeight = layoutParams.height
    }

    /**
     * When the panel rests at either end and is not moving down, the current offset is reapplied
     * and the header is measured again.
     */
    override fun onDistanceChanged(i: Int) {
        scrollingDown = i > 0
        val offset = transitionOffset
        if ((offset == 1f || offset == 0f) && !scrollingDown) {
            setAnchorPoint(offset)
            updateImageHeight()
        }

        // The click listener is replaced on every distance change; it always reads the current
        // transitionOffset.
        slideShowView.clickListener = (object : IndexListener {
            override fun onIndexSelected(index: Int) {
                // Taps on a partly open panel expand it instead of opening the gallery.
                if (transitionOffset >= 1) { // Only bring up gallery if you're fully expanded
                    // Only downloaded photos go to the gallery, so index refers to that list.
                    val list = slideShowView.downloadedPhotos.map { it.id }
                    val gemTitle = this@GemDetailController.gemTitle ?: activity?.getString(R.string.back_button_label) ?: ""
                    val photoPager = ApPhotoGalleryController.newInstance(list, index, gemTitle)
                    getHomeController()?.pushController(photoPager)
                } else {
                    expandPanel()
                }
            }
        })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing or non-matching value becomes null through as?, leaving no action pending.
        pendingAction = savedInstanceState.getSerializable(GemDetailController.pendingActionKey) as? TrailDetailController.PendingAction
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the action across process death so that a login that finishes later can still
        // complete it.
        outState.putSerializable(GemDetailController.pendingActionKey, pendingAction)
    }

    /**
     * Restores the exact transforms saved in onSaveViewState, so the header keeps its morph state without
     * waiting for a new anchor call.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        // These keys are written together in onSaveViewState, so one restore reads one consistent
        // set of transforms.
        transitionOffset = savedViewState.getFloat(GemDetailController.transitionOffsetKey)
        scrollY = savedViewState.getInt(GemDetailController.scrollYKey)
        detailContentView.setTranslationY(savedViewState.getFloat(GemDetailController.dtTransYKey))
        slideShowView.setScaleX(savedViewState.getFloat(GemDetailController.ssScaleXKey))
        slideShowView.setScaleY(savedViewState.getFloat(GemDetailController.ssScaleYKey))
        slideShowView.setTranslationX(savedViewState.getFloat(GemDetailController.ssTransXKey))
        slideShowView.setTranslationY(savedViewState.getFloat(GemDetailController.ssTransYKey))
    }

    /**
     * Saves the transforms that are actually on the views rather than recomputing them, so
     * restoring does not need a measured width.
     */
    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        outState.putFloat(GemDetailController.transitionOffsetKey, transitionOffset)
        outState.putInt(GemDetailController.scrollYKey, scrollY)
        outState.putFloat(GemDetailController.ssScaleXKey, slideShowView.getScaleX())
        outState.putFloat(GemDetailController.ssScaleYKey, slideShowView.getScaleY())
        outState.putFloat(GemDetailController.ssTransXKey, slideShowView.getTranslationX())
        outState.putFloat(GemDetailController.ssTransYKey, slideShowView.getTranslationY())
        outState.putFloat(GemDetailController.dtTransYKey, detailContentView.getTranslationY())
    }

    /**
     * Returns null when the listener is missing or of another type, which turns every dialog and
     * navigation call here into a no-op.
     */
    fun getHomeController(): HomeController? {
        return getPanelListener() as? HomeController
    }
}
