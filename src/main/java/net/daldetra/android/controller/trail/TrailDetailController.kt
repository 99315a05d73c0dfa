/*
 * Shows the detail panel for one trail inside a sliding panel hosted by HomeController, and reacts
 * to the panel's movement and to actions on the trail. onCreateView inflates the layout and wires
 * its buttons. onAttach opens a Realm and subscribes to the trail record, its to-do links and its
 * scores, so the views are bound again whenever those rows change. onDetach tears all of this down
 * again. Trail actions go through performPendingAction, which runs the action at once for a
 * logged-in user, or shows a login dialog and keeps the action so handleLoggedIn can resume it.
 * Panel movement arrives through setAnchorPoint, and child panels such as check-in, conditions,
 * nearby conditions and rating report back through the listener callbacks.
 */
package net.daldetra.android.controller.trail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.google.android.gms.maps.model.LatLngBounds
import com.hikingproject.android.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import de.hdodenhof.circleimageview.CircleImageView

import formatting.Formatters

import io.reactivex.disposables.Disposable
import io.realm.Realm
import io.realm.Sort

import app.model.Ride
import app.model.TrailLink
import app.model.TrailScore

import net.daldetra.android.APScreen
import net.daldetra.android.Utils
import net.daldetra.android.controller.ExploreEvent
import net.daldetra.android.controller.LoggedInEvent
import net.daldetra.android.controller.RateAppEvent
import net.daldetra.android.controller.TrailEvent
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.controller.base.LoginRequiredDialogController
import net.daldetra.android.controller.base.showDialog
import net.daldetra.android.controller.home.HomeController
import net.daldetra.android.controller.home.SlidingPanelController
import net.daldetra.android.controller.home.SlidingPanelListener
import net.daldetra.android.controller.photo.ApPhotoGalleryController
import net.daldetra.android.controller.profile.RatingController
import net.daldetra.android.controller.profile.RatingListener
import net.daldetra.android.ensureDisposed
import net.daldetra.android.dpToPx
import net.daldetra.android.widget.ElevationProfileLight
import net.daldetra.android.widget.TitledController
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.ImageCache
import net.daldetra.apcore.TaskRunner
import net.daldetra.apcore.analytics.RemoteConfigManager
import net.daldetra.apcore.map.openDirections
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.models.toLatLng
import net.daldetra.apcore.models.toLatLngBounds
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.sync.SyncService
import net.daldetra.apcore.sync.usersync.UserItem
import net.daldetra.apcore.ui.view.SlideShowView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import oc.PhotoMenu
import trail.elevation.DistanceListener
import trail.elevation.IndexListener
import analytics.AnalyticsLogger
import analytics.reportScreen
import app.measure.BundleBuilder
import util.HtmlTagHandler
import app.measure.HtmlFormatter
import app.measure.MeasurementFormatter


/**
 * Implements the panel and listener interfaces so that the child panels it pushes can call back
 * into it to close the panel or to chain the next panel.
 */
class TrailDetailController(args: Bundle) : BaseController(args), SlidingPanelController, DistanceListener,
        TrailCheckinListener, TrailConditionsListener, NearbyConditionsListener, TitledController {

    /**
     * Read once from the constructor bundle under trailIdKey, which newInstance fills in. If the
     * key is absent, Bundle.getInt yields 0.
     */
    val trailId: Int = args.getInt(trailIdKey)
    /**
     * Distance and elevation formats, passed together to TrailItemViewHolder2 in onCreateView.
     */
    private val formatter: MeasurementFormatter = Formatters.distanceFormat
    private val secondaryFormatter: MeasurementFormatter = Formatters.getElevationFormat()
    /**
     * Set in onCreateView. bindTrail, setAnchorPoint and onDetach use it without checks, so they
     * must not run before the view is created.
     */
    lateinit var trailItemViewHolder: TrailItemViewHolder2
    /**
     * Assigned in onCreateView. onDistanceChanged, updateSlideShowHeight and setAnchorPoint resize
     * it, translate it and start or stop its auto-scroll.
     */
    lateinit var slideShowView: SlideShowView
    /**
     * Exposed through slidingView. It stays null until onCreateView runs.
     */
    private var scrollView: ObservableScrollView? = null
    /**
     * setAnchorPoint translates this view vertically. Its translation is saved and restored with
     * the view state.
     */
    lateinit var detailContentView: View
    /**
     * Nullable because the layout may lack R.id.viewInOnx. bindTrail touches it only when it is
     * present.
     */
    private var viewInOnxButton: Button? = null

    /**
     * Set through setPanelListener. A tap on the detail card reads and writes its panelState.
     */
    var listener: SlidingPanelListener? = null
    /**
     * Assigned in onAttach and disposed in onDetach, so onDetach needs onAttach to have run first.
     */
    lateinit var todoDisposable: Disposable
    lateinit var ratingDisposable: Disposable

    /**
     * Slideshow height in pixels, as last computed by updateSlideShowHeight. Zero means it is not
     * computed yet, and setAnchorPoint then computes it on demand.
     */
    private var panelHeight: Int = 0
    /**
     * Last offset given to setAnchorPoint. 0 is fully closed and 1 is fully open.
     * onDistanceChanged recomputes the height only at one of these two resting values.
     */
    private var slideOffset: Float = 0.toFloat()
    /**
     * Starts true. onDistanceChanged sets it false when the distance is 0 or below, which switches
     * the slideshow to a fixed 150 dp height.
     */
    private var usesPercentHeight = true

    private var trailFlag = false

    /**
     * The action waiting on login. resumePendingAction clears it, and it survives recreation
     * through the instance state.
     */
    private var pendingAction: PendingAction? = null
    /**
     * Every navigation call goes through ?. on this field, so while it is null, pushes, closes and
     * dialogs are silently skipped.
     */
    var homeController: HomeController? = null
    private val layoutChangeListener = View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom -> }

    /**
     * Opened in onAttach and closed in onDetach. bindTrail also hands it to the view holder.
     */
    lateinit var realm: Realm
    lateinit var disposable: Disposable

    /**
     * Set by bindTrail. Until the trail is bound, the view-on-map button does nothing.
     */
    private var bounds: LatLngBounds? = null
    /**
     * Set by bindTrail. Child panels receive "" while it is still null.
     */
    var trailTitle: String? = null
        private set
    /**
     * Evaluated once, at construction. If no activity is available then, the label is null.
     */
    override var backButtonLabel: String? = activity?.getString(R.string.map_back_button)

    // true once the panel has been fully closed, so the next full open reports a screen view
    private var pageViewPending = true

    /**
     * The fixed peekHeight from the companion: 74 dp converted to pixels.
     */
    override val panelMinHeight: Int
        get() = peekHeight

    override fun setPanelListener(listener: SlidingPanelListener?) {
        this.listener = listener
    }

    override val screen: PhotoMenu?
        get() = APScreen.TrailDetail

    override val slidingView: View?
        get() = scrollView

    override fun allowsNavigationBack(): Boolean = false

    override fun onAttach(view: View) {
        super.onAttach(view)
        // The four trail actions all go through performPendingAction, so each one gets the same
        // login gating. Sharing below does not need a login.
        view.findViewById<View>(R.id.checkinButton).setOnClickListener { performPendingAction(PendingAction.Checkin) }
        view.findViewById<View>(R.id.rateButton).setOnClickListener { performPendingAction(PendingAction.TrailRating) }
        view.findViewById<View>(R.id.todoButton).setOnClickListener { performPendingAction(PendingAction.Todo) }
        view.findViewById<View>(R.id.updateConditionButton).setOnClickListener { performPendingAction(PendingAction.Condition) }
        view.findViewById<View>(R.id.shareButton).setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            // Throws if AppCore.sport is null. For trail 42 the shared text is the sport's baseUrl
            // followed by "/trail/42".
            val sport = AppCore.sport!!
            shareIntent.putExtra(Intent.EXTRA_TEXT, sport.baseUrl + "/trail/" + trailId)
            startActivity(Intent.createChooser(shareIntent, "Please choose share method"))
        }

        // The Realm opened here backs all three subscriptions below. onDetach disposes them before it
        // closes the Realm.
        realm = AppCore.openDataRealm()
        // Realm's asFlowable emits the current results and again after each change. Only the first
        // match is bound, so bindTrail runs on every update of this trail; with no match, nothing
        // is bound.
        disposable = realm.where(Ride::class.java).equalTo("id", trailId)
                .findAll()
                .asFlowable()
                .subscribe { res -> res.firstOrNull()?.let { bindTrail(it) } }

        // Links marked PendingDelete are excluded, so a to-do that is queued for removal already
        // shows as not saved. One or more remaining links show the selected heart.
        todoDisposable = realm.where(TrailLink::class.java)
                .equalTo("trail.id", trailId)
                .notEqualTo("rawStatus", UserItemStatus.PendingDelete.value)
                .findAll()
                .asFlowable()
                .subscribe { res -> this.toggleTodoState(res.size > 0) }

        // Same rule as the to-do query: scores marked PendingDelete do not count, and any
        // remaining score shows the rated star.
        ratingDisposable = realm.where(TrailScore::class.java)
                .equalTo("trailId", trailId)
                .notEqualTo("rawStatus", UserItemStatus.PendingDelete.value)
                .findAll()
                .asFlowable()
                .subscribe { res -> this.updateRatedState(res.size > 0) }

        (homeController?.findPanelController(checkinControllerTag) as? TrailCheckinController)?.attachListener(this)
        (homeController?.findPanelController(conditionControllerTag) as? TrailConditionsController)?.attachListener(this)
        (homeController?.findPanelController(nearbyConditionControllerTag) as? NearbyTrailConditionsController)?.attachListener(this)
        // The callback is empty, so any effect on this screen has to come through the Realm
        // subscriptions above.
        TaskRunner.loadTrails(listOf(trailId)) { }
        view.addOnLayoutChangeListener(layoutChangeListener)
        // Registers for LoggedInEvent. onDetach unregisters it before any other teardown.
        EventBus.getDefault().register(this)
    }

    /**
     * Fills every view from one Ride. It runs from the Ride subscription on each change and
     * dereferences view with !!, so it is only valid while the view exists.
     */
    fun bindTrail(trail: Ride) {
        this.bounds = trail.toLatLngBounds()

        // The slideshow gets the trail's sections, sorted by distanceKm in descending order.
        val photos = trail.sections.sort("distanceKm", Sort.DESCENDING)
        slideShowView.setSlideShowPhotos(photos)
        trailFlag = trail.deleted
        trailTitle = trail.title


        // The holder receives this controller's Realm, which onDetach closes only after the
        // holder's subscription is disposed.
        trailItemViewHolder.bind(trail, null, realm)

        // The button is shown only when notes is non-empty, the remote flag is on, the first
        // package exists and Utils.isPackageAvailable accepts its id. Non-null failures hide it.
        // When notes is null, the visibility is left as it was.
        viewInOnxButton?.let { onxButton ->
            val onx = trail.notes
            if(onx != null){
                if(onx.isNotEmpty() && RemoteConfigManager.instance.isOnxTrailDetailsHeaderEnabled){
                    // Realm's first(defaultValue) returns null here when packages is empty.
                    val segment = trail.packages.first(null)
                    if(segment != null && Utils.isPackageAvailable(segment.id)){
                        onxButton.visibility = View.VISIBLE
                        onxButton.setOnClickListener{ openUrl(onx) }
                    }
                    else onxButton.visibility = View.GONE
                }
                else onxButton.visibility = View.GONE
            }
        }

        view!!.apply {
            // This local shadows the class's distance formatter, so all four values below use the
            // elevation format.
            val formatter = Formatters.getElevationFormat()
            // Paired by position with the labels: rating to ascent, maxSpeed to descent, distance
            // to high and weight to low. zip stops at the shorter list, and both lists hold four
            // items.
            val values = listOf(trail.rating, trail.maxSpeed, trail.distance, trail.weight)
            val labels = listOf<Int>(R.id.ascentTextView, R.id.descentTextView,
                    R.id.highTextView, R.id.lowTextView)
            for(pair in labels.zip(values)){
                (findViewById<View>(pair.first) as TextView).text = formatter.formatDouble(pair.second.toDouble(), true, 0, 0)
            }

            // With a route, the author line shows route.name, the quote shows source, and the
            // avatar loads from route.summary parsed as a URI. Without a route, the whole
            // contributor block is hidden.
            if(trail.route != null){
                (findViewById<View>(R.id.authorTextView) as TextView).text = ("- ${trail.route?.name}")
                (findViewById<View>(R.id.quoteTextView) as TextView).text = "\"${trail.source}\""
                ImageCache.picasso.load(Uri.parse(trail.route!!.summary)).placeholder(R.drawable.ic_profile_blue).into((findViewById<View>(R.id.profileImageView) as CircleImageView))
            }
            else {
                (findViewById<View>(R.id.contributorLayout) as LinearLayout).visibility = View.GONE
            }

            (findViewById<View>(R.id.profileView) as ElevationProfileLight).trailId = trail.id

            (findViewById<View>(R.id.textSectionLayout) as LinearLayout).apply {
                // Clears the old sections first, because bindTrail runs on every Realm change and
                // the sections would otherwise pile up.
                removeAllViewsInLayout()
                val sections = buildTextSections(trail)
                val inflater = LayoutInflater.from(activity)
                sections.withIndex().forEach {
                    // Only the first section uses the layout with the driving-directions button
                    // and the restrictions box.
                    val view = if(it.index == 0) {
                        inflater.inflate(R.layout.text_section_first_item, this, false).apply {
                            val latLng = trail.toLatLng()
                            // Throws through activity!! if the controller has no activity at click
                            // time. A null title is passed as "".
                            findViewById<Button>(R.id.drivingButton).setOnClickListener { activity!!.openDirections(latLng, trail.title ?: "") }

                            findViewById<FrameLayout>(R.id.restrictionsLayout).also { vg ->
                                if(trail.comment == null){
                                    vg.visibility = View.GONE
                                }
                                else {
                                    vg.visibility = View.VISIBLE
                                    // CRLF must be replaced before the lone CR and LF. Then
                                    // "a\r\nb" becomes "a<br/>b". Replacing "\n" first would give
                                    // "a\r<br/>b", and then "a<br/><br/>b".
                                    var text = trail.comment!!.replace("\r\n", "<br/>")
                                    text = text.replace("\n", "<br/>")
                                    text = text.replace("\r", "<br/>")

                                    vg.findViewById<TextView>(R.id.restrictionsTextView).also { tv ->
                                        tv.text = HtmlFormatter.toSpannedWithHandlers(text, null, HtmlTagHandler(activity))
                                        // LinkMovementMethod makes links in the spanned HTML
                                        // respond to taps.
                                        tv.movementMethod = LinkMovementMethod.getInstance()
                                    }
                                }
                            }
                        }
                    }
                    else inflater.inflate(R.layout.text_section_item, this, false)
                    val title = view.findViewById<TextView>(R.id.titleTextView)
                    val body = view.findViewById<TextView>(R.id.bodyTextView)
                    title.text = it.value.title

                    // Same line-break order as for the restrictions text, so a CRLF yields exactly
                    // one <br/>.
                    var htmlDesc: String = it.value.body.replace("\r\n", "<br/>")
                    htmlDesc = htmlDesc.replace("\n", "<br/>")
                    htmlDesc = htmlDesc.replace("\r", "<br/>")
                    // The first section's body gets extra lines appended. With sport "Yes", an
                    // empty category and tags [A, B], it ends with "<br/><br/><b>Dogs:</b>
                    // Yes<br/><b>Features:</b> A — B". A null or empty category is skipped.
                    if (it.index == 0) {
                        val desc = arrayListOf<String>()
                        if (trail.sport.isNotEmpty()) desc.add("<b>Dogs:</b> ${trail.sport}")
                        if (trail.category?.isNotEmpty() == true) desc.add("<b>E-Bikes:</b> ${trail.category}")
                        if (trail.tags.isNotEmpty()) {
                            desc.add("<b>Features:</b> ${trail.tags.joinToString(" — ")}")
                        }
                        if (desc.isNotEmpty()) htmlDesc = htmlDesc + "<br/><br/>" + desc.joinToString("<br/>")
                    }
                    body.text = HtmlFormatter.toSpannedWithHandlers(htmlDesc, null, HtmlTagHandler(activity))
                    body.movementMethod = LinkMovementMethod.getInstance()

                    // Each section takes the full width and wraps its height.
                    val layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    addView(view, layoutParams)
                    // Only the last section hides its divider. With a single section, the first
                    // item is also the last and loses it.
                    if(it.index == sections.size - 1) {
                        val hrView = view.findViewById<View>(R.id.hrView)
                        hrView.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Driven by the TrailLink subscription. Its view!! calls need the view to exist, which
     * onDetach ensures by disposing that subscription.
     */
    fun toggleTodoState(value: Boolean) {
        val imageView = view!!.findViewById<ImageView>(R.id.todoImageView)
        val textView = view!!.findViewById<TextView>(R.id.todoTextView)
        if (value) {
            imageView.setImageResource(R.drawable.heart_selected)
            textView.setText(R.string.remove_todo)
        } else {
            imageView.setImageResource(R.drawable.heart)
            textView.setText(R.string.add_todo)
        }
    }

    /**
     * Driven by the TrailScore subscription, with the same need for a live view as
     * toggleTodoState.
     */
    fun updateRatedState(value: Boolean) {
        val imageView = view!!.findViewById<ImageView>(R.id.rateImageView)
        val textView = view!!.findViewById<TextView>(R.id.rateTextView)
        if (value) {
            imageView.setImageResource(R.drawable.ic_star_selected_orange_128px)
            textView.setText(R.string.rated)
        } else {
            imageView.setImageResource(R.drawable.ic_star_selected_gray_2_128px)
            textView.setText(R.string.rate_it)
        }
    }

    fun showConditionSavedMessage() {
        showDialog("Condition Saved", "Thanks for the report!")
        // Starts a user-item sync limited to TrailConditionReport. activity!! throws if the
        // controller is detached.
        SyncService.startUserItemSync(listOf(UserItem.TrailConditionReport), activity!!)
    }

    private fun openUrl(s: String) {
        // Opens the trail's notes string as a URI with ACTION_VIEW, then logs the tap with the
        // header as its source.
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(s))
        startActivity(i)
        AnalyticsLogger.logTappedViewTrailInOnx("trailDetailsHeader")
    }

    /**
     * The action is stored before the login check, so that handleLoggedIn can run it after login.
     * onSaveInstanceState also saves it with the instance state.
     */
    fun performPendingAction(action: PendingAction) {
        pendingAction = action
        // A non-null AppConfig.user counts as logged in, and the action runs straight away.
        if (AppConfig.user != null) {
            resumePendingAction(true)
        } else {
            // The dialog gets the action for its head and body strings, plus a detachCallback that
            // asks the home controller to show the login screen.
            val loginController = LoginRequiredDialogController(action, detachCallback = { homeController?.showLogin() })
            homeController?.showDialog(loginController)
        }
    }

    /**
     * With resume true, opens the panel for the pending action; with false, only closes the panel.
     * The action is cleared in both cases, so a later LoggedInEvent finds nothing to run.
     * PhotoRating and SaveTrack match no branch and are just cleared.
     */
    fun resumePendingAction(resume: Boolean) {
        if (resume) {
            // The title the child panels get: "" if the trail is not bound yet.
            val tid = trailTitle ?: ""
            if(pendingAction == PendingAction.Condition) {
                val controller = TrailConditionsController.newInstance(trailId, tid)
                controller.attachListener(this)
                homeController?.pushPanelController(controller, conditionControllerTag, true, false)
            }
            else if(pendingAction == PendingAction.Todo){
                // No panel opens for a to-do. The heart changes only when the TrailLink query
                // results change.
                applicationContext?.let{Utils.toggleTodoTrail(trailId, it)}
            }
            else if(pendingAction == PendingAction.Checkin){
                val controller = TrailCheckinController.newInstance(trailId, tid, this)
                homeController?.pushPanelController(controller, checkinControllerTag, true, false)
            }
            else if(pendingAction == PendingAction.TrailRating){
                // The rating panel closes the whole panel once a rating is saved.
                val controller = RatingController.newInstance(trailId, RatingController.Mode.Trail, trailTitle ?: "", object : RatingListener{override fun onRatingSaved(){ homeController?.closePanel() } })
                homeController?.pushPanelController(controller, ratingControllerTag, true, false)
            }
        } else {
            homeController?.closePanel()
        }
        pendingAction = null
    }

    /**
     * View translations and offset are saved here and restored in onRestoreViewState under the same keys.
     */
    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        outState.putFloat(slideShowTransKey, slideShowView.translationY)
        outState.putFloat(detailTransKey, detailContentView.translationY)
        outState.putFloat(transitionOffsetKey, slideOffset)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        // Bundle.getFloat yields 0 for a missing key, which leaves the views untranslated and the
        // offset at closed.
        slideShowView.translationY = savedViewState.getFloat(slideShowTransKey)
        detailContentView.translationY = savedViewState.getFloat(detailTransKey)
        slideOffset = savedViewState.getFloat(transitionOffsetKey)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // null is stored when nothing is pending, and the restore's safe cast turns that back into
        // null.
        outState.putSerializable(pendingActionKey, pendingAction)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        pendingAction = savedInstanceState.getSerializable(pendingActionKey) as? PendingAction
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_trail_detail, container, false)

        val slideShowView = view.findViewById<SlideShowView>(R.id.slideshowView)
        this.slideShowView = slideShowView
        // Drawable and tint shown while the slideshow has no photos.
        this.slideShowView.emptyResId = R.drawable.trail_placeholder
        this.slideShowView.emptyTintColor = R.color.signInTint
        this.slideShowView.lifecycleCallbacks = this
        this.slideShowView.recyclerViewPager.contentDescription = activity?.getString(R.string.photo_list_desc)
        this.scrollView = view.findViewById<ObservableScrollView>(R.id.scroll_view)
        this.detailContentView = view.findViewById(R.id.detail_content)

        // Does nothing until bindTrail has set bounds. It then pops the router to its root before
        // posting TrailEvent with the trail id and bounds.
        view.findViewById<Button>(R.id.viewOnMapButton)?.setOnClickListener{
            bounds?.apply {
                router.popToRoot()
                router.rebindIfNeeded()
                EventBus.getDefault().post(TrailEvent(trailId, this))
            }
        }
        this.viewInOnxButton = view.findViewById(R.id.viewInOnx)
        view.findViewById<RelativeLayout>(R.id.rateAppButton).setOnClickListener{
            EventBus.getDefault().post(RateAppEvent())
        }
        val rateAppTextView = view.findViewById<TextView>(R.id.rateAppTextView)
        rateAppTextView.text = rateAppTextView.resources.getString(R.string.rate_app_message, AppCore.app?.displayName)
        // A tap on the card expands the panel only from COLLAPSED. Other panel states are left
        // alone.
        detailContentView.findViewById<ViewGroup>(R.id.detailCardView).setOnClickListener{
            if (listener?.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                listener?.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
            }
        }

        trailItemViewHolder = TrailItemViewHolder2(view, formatter, secondaryFormatter)
        // Reset so that the next setAnchorPoint measures the height against this new view.
        panelHeight = 0
        return view
    }

    override fun onDetach(view: View) {
        EventBus.getDefault().unregister(this)
        super.onDetach(view)
        // Auto-scroll is stopped before the slideshow is cleaned up.
        slideShowView.stopAutoScroll()
        slideShowView.cleanup()
        disposable.ensureDisposed()
        todoDisposable.ensureDisposed()
        ratingDisposable.ensureDisposed()
        // The holder was bound with this Realm in bindTrail, so its subscription is disposed
        // before the Realm closes.
        trailItemViewHolder.disposeSubscription()
        realm.close()
    }

    /**
     * Delivered on the main thread. It posts ExploreEvent, then runs whatever action is pending;
     * with none pending, nothing opens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleLoggedIn(event: LoggedInEvent) {
        EventBus.getDefault().post(ExploreEvent())
        resumePendingAction(true)
    }

    /**
     * A follow-up panel opens only when the nearby query is non-null and count() is above zero.
     * Otherwise the panel closes and the saved message shows.
     */
    override fun onConditionSaved(id: Int) {
        // A separate Realm, closed in finally, so it is released even when the query or a push
        // throws. The controller's own Realm is not touched.
        val dataRealm = AppCore.openDataRealm()
        try {
            val query = NearbyTrailConditionsController.nearbyTrailsQuery(dataRealm, id)
            // With zero nearby trails, the panel closes and the saved dialog shows.
            if (query != null && query.count() > 0L) {
                val controller = NearbyTrailConditionsController.newInstance(id, trailTitle ?: "")
                controller.attachListener(this)
                homeController?.pushPanelController(controller, nearbyConditionControllerTag, true, true)
            } else {
                homeController?.closePanel()
                showConditionSavedMessage()
            }
        } finally {
            dataRealm.close()
        }
    }

    /**
     * The panel closes only when the refreshed panel is not visible. The saved message and sync
     * run in both cases.
     */
    override fun onPanelRefreshed(visible: Boolean) {
        if (!visible) {
            homeController?.closePanel()
        }

        showConditionSavedMessage()
    }

    override fun onPanelClosed() {
        homeController?.closePanel()
    }

    override fun onCheckinFinished() {
        homeController?.closePanel()
    }

    /**
     * A positive distance selects the percent-based height. When distance is 0 or less, the fixed
     * height is applied at once, but only while the panel rests at offset 0 or 1. Each call also
     * replaces the slideshow's click listener.
     */
    override fun onDistanceChanged(distance: Int) {
        usesPercentHeight = distance > 0
        if ((slideOffset == 1f || slideOffset == 0f) && !usesPercentHeight) updateSlideShowHeight()
        slideShowView.clickListener = (object : IndexListener {
            override fun onIndexSelected(position: Int) {
                // The tapped position indexes into downloadedPhotos, so the gallery opens on that
                // photo.
                val ids = slideShowView.downloadedPhotos.map{it.id}
                val shareLabel = trailTitle ?: ""
                val controller = ApPhotoGalleryController.newInstance(ids, position, shareLabel)
                homeController?.pushController(controller)
            }
        })
    }

    /**
     * Width-based height capped at half the view height. A 1080x1920 view gives 810, which is at
     * most 960, so it stays 810. A 2000x1200 view gives 1500 above 600, so 600. Without percent
     * height, it is 150 dp. Needs a non-null view.
     */
    fun updateSlideShowHeight() {
        var ssHeight: Float
        if (usesPercentHeight) {
            val h2 = view!!.height
            ssHeight = view!!.width * 0.75f
            if (ssHeight > h2 / 2) {
                ssHeight = h2 / 2f
            }
        }
        else ssHeight = 150.dpToPx().toFloat()
        val lp = slideShowView.layoutParams
        lp.height = ssHeight.toInt()
        slideShowView.setLayoutParams(lp)

        // Kept equal to the slideshow height, which setAnchorPoint uses as the translation range.
        panelHeight = ssHeight.toInt()
    }

    override fun setAnchorPoint(slideOffset: Float) {
        // Calls that arrive while the controller is detached are ignored.
        if (!isAttached) {
            return
        }

        if (panelHeight == 0) updateSlideShowHeight()

        this.slideOffset = slideOffset
        // Offset 1 gives 0 and offset 0 gives -panelHeight. With a height of 810, offset 0.5 gives
        // -405.
        detailContentView.translationY = (slideOffset - 1) * panelHeight
        // Removing a listener that is already gone is a no-op, so later calls are harmless.
        view?.removeOnLayoutChangeListener(layoutChangeListener)
        activity?.apply{
            trailItemViewHolder.titleView.setTextColor(ContextCompat.getColor(this, R.color.white))
            trailItemViewHolder.lengthView.setTextColor(ContextCompat.getColor(this, R.color.gray5))
            trailItemViewHolder.ratingCountTextView.setTextColor(ContextCompat.getColor(this, R.color.gray5))
        }

        if(this.slideOffset == 0f) pageViewPending = true

        // Auto-scroll runs only when the panel is fully open. The screen is reported on the first
        // full open, and again only after a full close.
        if(this.slideOffset == 1f){
            slideShowView.startAutoScroll()
            if(pageViewPending) {
                screen?.let { it.reportScreen(activity) }
                pageViewPending = false
            }
        }
        else slideShowView.stopAutoScroll()
    }

    companion object {
        /**
         * Each key carries the class-name prefix to keep it distinct from other entries in the
         * same bundles.
         */
        private const val transitionOffsetKey = "TrailDetailController.TRANSITION_OFFSET"
        val trailIdKey = "TrailDetailController.TRAIL_ID"
        private const val slideShowTransKey = "TrailDetailController.SLIDE_SHOW_TRANS"
        private const val detailTransKey = "TrailDetailController.DETAIL_TRANS"
        private const val pendingActionKey = "TrailDetailController.PENDING_ACTION"

        private const val loginControllerTag = "TrailDetailController.LOGIN_CONTROLLER_TAG"
        private const val checkinControllerTag = "TrailDetailController.CHECKIN_CONTROLLER_TAG"
        private const val ratingControllerTag = "TrailDetailController.RATING_CONTROLLER_TAG"
        private const val conditionControllerTag = "TrailDetailController.CONDITION_CONTROLLER_TAG"
        private const val nearbyConditionControllerTag = "TrailDetailController.NEARBY_CONDITION_CONTROLLER_TAG"

        /**
         * Converted once, when the companion is initialised.
         */
        val peekHeight = 74.dpToPx()

        fun newInstance(trailId: Int): TrailDetailController {
            // The only place shown that writes trailIdKey, which the constructor reads back.
            val bundle = BundleBuilder(Bundle()).putInt(trailIdKey, trailId).build()
            return TrailDetailController(bundle)
        }
    }

    /**
     * Head and body strings for the login-required dialog. PhotoRating reuses the rating strings.
     * Enum values are Serializable, which onSaveInstanceState relies on.
     */
    enum class PendingAction(val headStringRes: Int, val bodyStringRes: Int){
        Todo(R.string.login_required_head_favorite, R.string.login_required_body_favorite),
        Checkin(R.string.login_required_head_checkin, R.string.login_required_body_checkin),
        Condition(R.string.login_required_head_condition, R.string.login_required_body_condition),
        TrailRating(R.string.login_required_head_rating, R.string.login_required_body_rating),
        PhotoRating(R.string.login_required_head_rating, R.string.login_required_body_rating),
        /**
         * SaveTrack, like PhotoRating, has no branch in resumePendingAction, so it is only cleared
         * there.
         */
        SaveTrack(R.string.login_required_head_track, R.string.login_required_body_track)
    }
}
