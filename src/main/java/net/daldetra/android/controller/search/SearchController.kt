/*
 * Shows a search screen where typing drives a list of area results and of trail or gem results,
 * with an offline banner row above and below them. onCreateView builds the views, stacks four
 * adapters in one ConcatAdapter, subscribes to network connectivity and creates the SearchService.
 * Each text change launches a coroutine block on Dispatchers.Default. search picks online or
 * offline lookups from the shared isOnline flag and hands the lists to the adapters through two
 * handler lambdas. Picking any row pops this controller and launches a follow-up block; trail and
 * gem rows also watch the user's own score in Realm and show it instead of the average.
 */
package net.daldetra.android.controller.search

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import androidx.recyclerview.widget.ConcatAdapter

import net.daldetra.android.controller.base.BaseController

import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.hikingproject.android.R

import app.measure.MeasurementFormatter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmResults

import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import logging.Logger

import app.model.AreaSearchItem
import app.model.GemSearchItem
import app.model.SortableTrailItem
import app.model.ScoreEntry
import app.model.TrailSearchItem
import app.model.TrailScore
import net.daldetra.apcore.models.getDifficultyIcon

import net.daldetra.android.APScreen
import net.daldetra.android.Utils
import net.daldetra.android.ensureDisposed
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.aputils.LabelType
import net.daldetra.aputils.MeasurementFormattingOptions
import net.daldetra.aputils.MeasurementType

import oc.PhotoMenu

/**
 * The lateinit views and adapters are assigned only in onCreateView, and the four adapters only
 * when activity is non-null there, so reading them before that, or after a run with a null
 * activity, throws UninitializedPropertyAccessException.
 */
class SearchController: BaseController() {
    /**
     * Null until onCreateView runs with an attached activity; search calls it through ?., so
     * without a service a non-blank search does nothing.
     */
    private var searchService: SearchService? = null
    /**
     * Held so onDestroyView can dispose the connectivity stream created in onCreateView.
     */
    private var connectivitySubscription: Disposable? = null

    lateinit var searchEditText: EditText
    lateinit var recyclerView: RecyclerView
    lateinit var offlineHeaderAdapter: OfflineAdapter
    lateinit var areasAdapter: AreasAdapter
    lateinit var trailsAdapter: TrailsAdapter
    lateinit var offlineFooterAdapter: OfflineAdapter

    override val screen: PhotoMenu
        get() = APScreen.Search

    fun closeSearch() {
        router.popCurrentController()
    }

    /**
     * Runs on the main thread because the stream is observed on AndroidSchedulers.mainThread(). It
     * writes the companion-level isOnline, which the next search call reads. When available() is
     * false each OfflineAdapter switches to one row, when true to zero rows. Exceptions are logged
     * and kept here, so they never reach the subscribe call, which has only a success handler.
     */
    private fun onConnectivityChanged(connectivity: Connectivity) {
        try {
            isOnline = connectivity.available()
            offlineHeaderAdapter.visible = !isOnline
            offlineFooterAdapter.visible = !isOnline
        } catch (e: Exception) {
            Logger.e(e, "Error in connectivity subscribe")
        }

    }

    internal fun onCancelClicked(view: View) {
        closeSearch()
    }

    /**
     * Stores the query in the companion so a later view of this screen restores it in onViewBound.
     * Blank or whitespace-only text clears both sections and returns without calling the service.
     * Otherwise results arrive through the handler lambdas: online uses one searchOnline call
     * taking both handlers, offline makes two lookups, areas first, then trails and gems.
     */
    internal suspend fun search(searchString: String) {
        Companion.lastSearch = searchString

        // The handlers only forward each list to its adapter, whose setter calls
        // notifyDataSetChanged.
        val areaResultsHandler = { results: List<AreaSearchItem> ->
            areasAdapter.setAreas(results)
        }

        val trailGemResultsHandler = { results: List<SortableTrailItem> ->
            trailsAdapter.setTrails(results)
        }

        if (searchString.isBlank()) {
            // empty query, clear results
            withContext(coroutineContext) {
                // Null areas and an empty trail list both make their adapter report zero rows,
                // header included.
                areasAdapter.setAreas(null)
                trailsAdapter.setTrails(emptyList())
            }
            return
        } else if (isOnline) {
            searchService?.searchOnline(searchString, areaResultsHandler, trailGemResultsHandler)
        } else {
            searchService?.searchAreasOffline(searchString, areaResultsHandler)
            searchService?.searchTrailsGemsOffline(searchString, trailGemResultsHandler)
        }
    }

    /**
     * Focuses the field and opens the keyboard so typing can start at once. It relies on
     * onCreateView having already assigned searchEditText.
     */
    override fun onViewBound(view: View) {
        super.onViewBound(view)

        searchEditText.isFocusableInTouchMode = true
        searchEditText.requestFocus()

        val context = activity
        if (context != null) {
            Utils.showKeyboard(context, searchEditText)
        }

        // A non-blank lastSearch is put back with the cursor at its end. setText fires the
        // TextWatcher added in onCreateView, so restoring the text also launches its block, as
        // typing would.
        if (lastSearch.isNotBlank()) {
            searchEditText.setText(lastSearch)
            searchEditText.setSelection(lastSearch.length)
        }
    }

    /**
     * Inflates the layout and wires everything else. Adapters, divider, connectivity stream and
     * search service are set up only when activity is non-null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_search, container, false)
        searchEditText = view.findViewById(R.id.searchEditText)

        val context = activity
        if (context != null) {
            // The hint names the current AppCore.sport in lower case.
            searchEditText.hint = context.getString(R.string.search_hint, AppCore.sport.toString().lowercase())
        }

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Each change, one character or a paste, launches a separate block on
            // Dispatchers.Default with this controller; earlier launches keep running alongside
            // it.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                launch(Dispatchers.Default, block = SearchControllerOnCreateViewOnTextChangedClosure2x1(this@SearchController))
            }
        })

        recyclerView = view.findViewById(R.id.searchResultsRecyclerView)

        val activity = activity
        if (activity != null) {
            recyclerView.layoutManager = LinearLayoutManager(activity)
            // ConcatAdapter shows its adapters in the order added: offline header, areas, trails
            // and gems, offline footer. For example, offline with 2 areas and 3 trails gives 1 + 3
            // + 4 + 1 = 9 rows. Each OfflineAdapter starts with one row until the first
            // connectivity event sets it.
            val adapter = ConcatAdapter()

            offlineHeaderAdapter = OfflineAdapter(activity, R.layout.search_offline_header)
            adapter.addAdapter(offlineHeaderAdapter)
            // Both result adapters share selectionListener, which is initialised at construction
            // and so is already set here.
            areasAdapter = AreasAdapter(activity, selectionListener)
            adapter.addAdapter(areasAdapter)
            trailsAdapter = TrailsAdapter(activity, selectionListener)
            adapter.addAdapter(trailsAdapter)
            offlineFooterAdapter = OfflineAdapter(activity, R.layout.search_offline_footer)
            adapter.addAdapter(offlineFooterAdapter)

            recyclerView.adapter = adapter

            val dividerItemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
            // The divider is added only when the drawable loads; with null the rows have no
            // separator.
            val separatorDrawable = ContextCompat.getDrawable(activity, R.drawable.divider_search_results)
            if (separatorDrawable != null) {
                dividerItemDecoration.setDrawable(separatorDrawable)
                recyclerView.addItemDecoration(dividerItemDecoration)
            }

            // Connectivity checks run on the io scheduler and their results come back on the main
            // thread, where onConnectivityChanged touches views.
            this.connectivitySubscription = ReactiveNetwork.observeNetworkConnectivity(activity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { this.onConnectivityChanged(it) }

            this.searchService = SearchService(this, context = activity)
        }

        // ?. skips the listener when the layout has no cancelButton.
        view.findViewById<Button>(R.id.cancelButton)?.setOnClickListener { this.onCancelClicked(it) }

        return view
    }


    /**
     * Disposes the connectivity stream so onConnectivityChanged stops updating these adapters,
     * then hides the keyboard opened in onViewBound.
     */
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        connectivitySubscription?.ensureDisposed()

        val activity = activity
        if (activity != null) {
            Utils.hideKeyboard(activity)
        }
    }

    /**
     * Every selection first pops this controller, then launches its follow-up block on
     * Dispatchers.Main in a fresh standalone scope, so the launch does not depend on the popped
     * controller's lifecycle.
     */
    private val selectionListener: SelectionListener = object: SelectionListener {
        override fun onTrailSelected(item: TrailSearchItem) {
            closeSearch()
            CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main, block = SearchControllerSelectionListenerTrailSelectedClosure1x1(item))
        }

        override fun onGemSelected(item: GemSearchItem) {
            closeSearch()
            CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main, block = SearchControllerSelectionListenerGemSelectedClosure1x1(item))
        }

        override fun onAreaSelected(item: AreaSearchItem) {
            closeSearch()
            CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main, block = SearchControllerSelectionListenerLocationSelectedClosure1x1(item))
        }
    }

    interface SelectionListener {
        fun onTrailSelected(item: TrailSearchItem)
        fun onGemSelected(item: GemSearchItem)
        fun onAreaSelected(item: AreaSearchItem)
    }

    /**
     * Header row used by both the areas and the trails sections; each adapter sets the text, while
     * the background is set once here.
     */
    internal class SectionHeaderHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val headerTextView: TextView

        init {
            headerTextView = view.findViewById(R.id.headerTextView)
            view.setBackground(VectorDrawableCompat.create(view.getResources(), R.drawable.row_bg_mtn_on_white, view.getContext().getTheme()));
        }


    }

    /**
     * Row for a trail result. Each bind starts a Realm query for the user's own score on this
     * trail, and the live results keep the rating display in step until the subscription is
     * cancelled or replaced.
     */
    internal class TrailViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val titleTextView: TextView = view.findViewById(R.id.titleTextView)
        private val lengthTextView: TextView = view.findViewById(R.id.lengthTextView)
        private val rateBar: RatingBar = view.findViewById(R.id.rateBar)
        private val userRateBar: RatingBar = view.findViewById(R.id.userRateBar)
        private val accRatingTextView: TextView = view.findViewById(R.id.accRatingTextView)
        private val difficultyImageView: ImageView = view.findViewById(R.id.difficultyImageView)
        private val locationTextView: TextView = view.findViewById(R.id.locationTextView)

        /**
         * Distances use the configured measurement system, short labels and a space before the
         * label.
         */
        private val distanceFormatter = MeasurementFormatter(
                MeasurementType.Distance,
                AppConfig.measurementSystem,
                LabelType.Short,
                listOf(MeasurementFormattingOptions.LabelSpace))

        /**
         * Set from the item on each bind; the Realm query filters on it.
         */
        private var trailId: Int = 0
        private var subscription: Disposable? = null

        /**
         * Only the first matching score is shown; an empty result switches back to the average
         * bar.
         */
        private fun onUserStatusResult(results: RealmResults<TrailScore>) {
            showUserRating(results.firstOrNull())
        }

        /**
         * Replaces the literal &hellip; entity with three dots in title and location. Length is
         * formatted with zero to one decimal places.
         */
        internal fun bind(item: TrailSearchItem, position: Int?, realm: Realm) {
            trailId = item.id
            titleTextView.text = item.title.replace("&hellip;", "...")
            lengthTextView.text = distanceFormatter.formatDouble(item.length.toDouble(), minDecimalPlaces = 0, maxDecimalPlaces = 1)
            difficultyImageView.setImageResource(item.difficulty.getDifficultyIcon())
            locationTextView.text = item.location.replace("&hellip;", "...")

            val averageRating = item.scoreAvg
            rateBar.rating = averageRating
            // The average counts as unrated when a hundred times it truncates to 0: 0.009 gives
            // 0.9, truncated to 0, and shows the unrated text, while 0.5 gives 50 and shows the
            // rated one.
            if ((100 * averageRating).toInt() == 0) {
                val unratedDesc = view.context.getString(R.string.rating_stars_unrated_desc)
                rateBar.contentDescription = unratedDesc
                accRatingTextView.text = unratedDesc
            } else {
                val ratedDesc = view.context.getString(R.string.rating_stars_search_desc, averageRating)
                rateBar.contentDescription = ratedDesc
                accRatingTextView.text = ratedDesc
            }

            // Drops the previous subscription first, since a recycled holder is bound to other
            // trails; otherwise an older query could keep overwriting this row's rating. Scores
            // whose rawStatus is PendingDelete are excluded, so a score being deleted stops
            // showing.
            cancelSubscription()
            subscription = realm.where(TrailScore::class.java)
                    .equalTo("trailId", trailId)
                    .notEqualTo("rawStatus", UserItemStatus.PendingDelete.value)
                    .findAll()
                    .asFlowable()
                    .subscribe { this.onUserStatusResult(it) }
        }

        fun cancelSubscription() {
            subscription?.ensureDisposed()
        }

        /**
         * A user score hides the average bar, shows the user's bar and puts the user description
         * into both its content description and accRatingTextView. With null, only the bar
         * visibility changes and the texts stay as last set.
         */
        internal fun showUserRating(userRating: TrailScore?) {
            if (userRating != null) {
                rateBar.visibility = View.GONE
                userRateBar.rating = userRating.score.toFloat()
                userRateBar.visibility = View.VISIBLE
                val desc = view.context.getString(R.string.rating_stars_user_desc, userRating.score)
                userRateBar.contentDescription = desc
                accRatingTextView.text = desc
            } else {
                userRateBar.visibility = View.GONE
                rateBar.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Same flow as TrailViewHolder, but without length or difficulty, and the user score comes
     * from ScoreEntry rows matched on gemId.
     */
    internal class GemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val titleTextView: TextView = view.findViewById(R.id.titleTextView)
        private val rateBar: RatingBar = view.findViewById(R.id.rateBar)
        private val userRateBar: RatingBar = view.findViewById(R.id.userRateBar)
        private val accRatingTextView: TextView = view.findViewById(R.id.accRatingTextView)
        private val locationTextView: TextView = view.findViewById(R.id.locationTextView)

        private var gemId: Int = 0
        private var subscription: Disposable? = null

        private fun onUserStatusResult(results: RealmResults<ScoreEntry>) {
            showUserRating(results.firstOrNull())
        }

        internal fun bind(item: GemSearchItem, position: Int?, realm: Realm) {
            gemId = item.id
            titleTextView.text = item.title.replace("&hellip;", "...")
            locationTextView.text = item.location.replace("&hellip;", "...")

            val averageRating = item.scoreAvg
            rateBar.rating = averageRating
            // Same unrated threshold as trail rows: an average whose hundredfold value truncates
            // to 0 counts as unrated.
            if ((100 * averageRating).toInt() == 0) {
                val unratedDesc = view.context.getString(R.string.rating_stars_unrated_desc)
                rateBar.contentDescription = unratedDesc
                accRatingTextView.text = unratedDesc
            } else {
                val ratedDesc = view.context.getString(R.string.rating_stars_search_desc, averageRating)
                rateBar.contentDescription = ratedDesc
                accRatingTextView.text = ratedDesc
            }

            // Cancels the old subscription before watching this gem's score, for the same reuse
            // reason as in TrailViewHolder.
            cancelSubscription()
            subscription = realm.where(ScoreEntry::class.java)
                    .equalTo("gemId", gemId)
                    .notEqualTo("rawStatus", UserItemStatus.PendingDelete.value)
                    .findAll()
                    .asFlowable()
                    .subscribe { this.onUserStatusResult(it) }
        }

        fun cancelSubscription() {
            subscription?.ensureDisposed()
        }

        internal fun showUserRating(userRating: ScoreEntry?) {
            if (userRating != null) {
                rateBar.visibility = View.GONE
                userRateBar.rating = userRating.score.toFloat()
                userRateBar.visibility = View.VISIBLE
                val desc = view.context.getString(R.string.rating_stars_user_desc, userRating.score)
                userRateBar.contentDescription = desc
                accRatingTextView.text = desc
            } else {
                userRateBar.visibility = View.GONE
                rateBar.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Row for an area result: title and location only, with &hellip; replaced by three dots.
     */
    internal class AreaViewHolder2(val view: View) : RecyclerView.ViewHolder(view) {
        private val titleTextView: TextView = view.findViewById(R.id.titleTextView)
        private val areaTextView: TextView = view.findViewById(R.id.areaTextView)

        internal fun bind(area: AreaSearchItem, position: Int) {
            titleTextView.text = area.title.replace("&hellip;", "...")
            areaTextView.text = area.location.replace("&hellip;", "...")
        }
    }

    /**
     * Holds a static banner; nothing is bound into it.
     */
    internal class OfflineViewHolder(private val view: View) : RecyclerView.ViewHolder(view)

    /**
     * Shows the given layout as a single row or as no row at all; it serves as both the offline
     * header and the offline footer.
     */
    class OfflineAdapter(private val context: Context, private val itemLayoutId: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        /**
         * Setting it always triggers a full refresh, even when the value does not change.
         */
        var visible = true
            set(visible) {
                field = visible
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int {
            return if (visible) 1 else 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(itemLayoutId, parent, false)
            return OfflineViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        }
    }

    /**
     * Areas section: a header at position 0, then one row per area. Row clicks go to the
     * listener's onAreaSelected.
     */
    class AreasAdapter(private val context: Context, private val listener: SelectionListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val headerViewType = 1
        private val itemViewType = 2

        private val inflater: LayoutInflater = LayoutInflater.from(context)
        private var areas: List<AreaSearchItem>? = null

        /**
         * Null and an empty list both give zero rows.
         */
        fun setAreas(areas: List<AreaSearchItem>?) {
            this.areas = areas
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            // The header appears only with at least one area: 3 areas give 4 rows, none or null
            // give 0.
            return if (areas?.isEmpty() == false) areas!!.size + 1 else 0 // An extra entry for header
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) headerViewType else itemViewType
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is SectionHeaderHolder) {
                viewHolder.headerTextView.text = context.getString(R.string.search_section_header_areas)
            } else if (viewHolder is AreaViewHolder2) {
                // Position 1 maps to areas[0]; for example position 3 binds areas[2].
                val adjustedPosition = position - 1 // Adjust for header
                areas?.let {
                  val area = it[adjustedPosition]
                  viewHolder.bind(area, adjustedPosition)
                  viewHolder.view.setOnClickListener { view -> this@AreasAdapter.onAreaClick(area, view) }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == headerViewType) {
                val sectionHeaderView = inflater.inflate(R.layout.search_section_header, parent, false)
                SectionHeaderHolder(sectionHeaderView)
            } else {
                val itemView = inflater.inflate(R.layout.location_search_item, parent, false)
                AreaViewHolder2(itemView)
            }
        }

        private fun onAreaClick(area: AreaSearchItem, view: View) {
            listener?.onAreaSelected(area)
        }
    }

    /**
     * Trails section mixing trail and gem results under one header. It opens its own Realm at
     * construction, hands it to each row's score query and closes it when detached from its
     * RecyclerView.
     */
    class TrailsAdapter(private val context: Context, private val listener: SelectionListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        private var trails: List<SortableTrailItem>? = null
        private val realm: Realm = AppCore.openDataRealm()

        fun setTrails(data: List<SortableTrailItem>) {
            trails = data
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            // Counts the header only with at least one item: 2 trails and 1 gem give 4 rows.
            return if (trails?.isEmpty() == false) trails!!.size + 1 else 0 // An extra entry for section header
        }

        /**
         * Type 1 is the header, 2 a TrailSearchItem and 3 any other item, which onBindViewHolder
         * casts to GemSearchItem; 0 is returned only when trails is null. ConcatAdapter isolates
         * view types per adapter by default, so these do not clash with AreasAdapter's 1 and 2.
         */
        override fun getItemViewType(position: Int): Int {
            // position 0 is reserved for header
            if (position == 0) {
                return 1
            } else {
                // positions 1+ are trails and gems
                val adjustedPosition = position - 1 // Adjust for header
                trails?.let {
                    val searchItem = it[adjustedPosition]
                    return if (searchItem is TrailSearchItem) 2 else 3
                }
                return 0
            }
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is SectionHeaderHolder) {
                viewHolder.headerTextView.text = context.getString(R.string.search_section_header_trails)
            } else {
                // The holder class follows from getItemViewType for the same position, so a
                // TrailViewHolder only ever meets a TrailSearchItem and each cast matches.
                val adjustedPosition = position - 1 // Adjust for header
                trails?.let {
                    val searchItem = it[adjustedPosition] ?: return
                    if (viewHolder is TrailViewHolder) {
                        val trail = searchItem as TrailSearchItem
                        // The raw adapter position, header included, is passed on, not the
                        // adjusted index.
                        viewHolder.bind(trail, position, realm)
                        viewHolder.view.setOnClickListener { this@TrailsAdapter.onTrailClick(trail, it) }
                    } else if (viewHolder is GemViewHolder) {
                        val gem = searchItem as GemSearchItem
                        viewHolder.bind(gem, position, realm)
                        viewHolder.view.setOnClickListener { this@TrailsAdapter.onGemClick(gem, it) }
                    }
                }
            }
        }

        /**
         * Any type other than 1 or 2, including 0, inflates a gem row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                1 -> {
                    // header
                    val headerView = inflater.inflate(R.layout.search_section_header, parent, false)
                    SectionHeaderHolder(headerView)
                }
                2 -> {
                    // trail
                    val itemView = inflater.inflate(R.layout.search_trail_item, parent, false)
                    TrailViewHolder(itemView)
                }
                else -> {
                    // gem
                    val itemView = inflater.inflate(R.layout.gem_search_item, parent, false)
                    GemViewHolder(itemView)
                }
            }
        }

        private fun onTrailClick(trail: TrailSearchItem, view: View) {
            listener?.onTrailSelected(trail)
        }

        private fun onGemClick(gem: GemSearchItem, view: View) {
            listener?.onGemSelected(gem)
        }

        /**
         * Closes the Realm opened in the constructor once the RecyclerView lets go of this
         * adapter.
         */
        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)
            realm.close()
        }

        /**
         * Stops a recycled trail or gem row from watching its old item's score in Realm.
         */
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            super.onViewRecycled(holder)
            when (holder) {
                is TrailViewHolder -> holder.cancelSubscription()
                is GemViewHolder -> holder.cancelSubscription()
            }
        }
    }

    /**
     * Shared by all instances so the values outlive one controller: lastSearch restores the query
     * in onViewBound, and isOnline, read by search, starts true before any connectivity event
     * arrives.
     */
    companion object {
        private var lastSearch = ""
        private var isOnline = true
    }
}
