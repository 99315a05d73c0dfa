/*
 * Lists trails whose x and y fall inside a square around a search location and lets the user pick
 * several before moving on. onCreateView builds the views and an adapter that shares the
 * controller's selectedIds list. onAttach opens a data Realm, subscribes to the box query and
 * hands each result to the adapter. onDetach disposes the subscription and closes that Realm. A
 * row tap toggles the row's look and reports the new state to the choice handler, which updates
 * selectedIds and the Next button. Next pushes TrailConditionsController with the selected ids.
 */
package net.daldetra.android.controller.trail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.Ride
import com.bluelinelabs.conductor.RouterTransaction
import com.hikingproject.android.R
import geo.GeoPoint
import io.realm.Realm
import io.realm.RealmResults
import net.daldetra.android.APScreen
import net.daldetra.android.controller.base.BaseController
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import oc.PhotoMenu

class TrailsNearController : BaseController {

    constructor() : super()

    /**
     * Only this constructor sets a location; without one, onAttach runs no query and the list stays
     * empty.
     */
    constructor(searchLocation: GeoPoint) : this() {
        this.searchLocation = searchLocation
    }

    private var searchLocation: GeoPoint? = null
    /**
     * Set only in onAttach when a location exists; onDetach checks isInitialized before closing
     * it.
     */
    private lateinit var realm: Realm
    private var subscription: io.reactivex.disposables.Disposable? = null

    override val screen: PhotoMenu
        get() = APScreen.TrailsNear

    lateinit var trailsNearBlurbTextView: TextView
    lateinit var trailsRecyclerView: RecyclerView
    lateinit var trailsNearAdapter: TrailsNearAdapter
    lateinit var nextButton: Button

    /**
     * The adapter holds this same list, so rows bound after a change read the current selection.
     */
    private val selectedIds = mutableListOf<Int>()

    override fun onAttach(view: View) {
        super.onAttach(view)

        searchLocation?.let { location ->
            val realm = AppCore.openDataRealm()
            // Kept so onDetach can dispose it; each emitted result replaces the adapter's trails,
            // which redraws the list.
            subscription = buildQuery(realm, location)?.findAll()?.asFlowable()?.subscribe {
                trailsNearAdapter.trails = it
            }
            // Stored so onDetach closes the same Realm the query runs on.
            this.realm = realm
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_trails_near, container, false)

        trailsNearBlurbTextView = view.findViewById(R.id.trailsNearBlurbTextView)
        trailsRecyclerView = view.findViewById(R.id.trailsRecyclerView)
        nextButton = view.findViewById(R.id.nextButton)

        activity?.let { context ->
            val sport: String = AppCore.sport?.urlName ?: "hike"
            trailsNearBlurbTextView.text = context.getString(R.string.trails_near_blurb, sport)

            // The handler receives the trail id and the row's new selected state after a tap.
            trailsNearAdapter = TrailsNearAdapter(context, selectedIds, { id, selected ->
                if (selected) {
                    // Appends the id; the -= below removes one matching entry.
                    selectedIds += id
                    if (!nextButton.isEnabled) {
                        nextButton.isEnabled = true
                    }
                } else {
                    selectedIds -= id
                    if (selectedIds.isEmpty()) {
                        nextButton.isEnabled = false
                    }
                }
                // Recomputed from the list, so the button ends up enabled exactly when at least
                // one id is selected, whatever the branches above did.
                nextButton.isEnabled = selectedIds.isNotEmpty()
            })

            trailsRecyclerView.adapter = trailsNearAdapter
            trailsRecyclerView.layoutManager = LinearLayoutManager(context)
        }

        // Disabled until the first selection; this runs even when activity is null and no adapter was
        // built.
        nextButton.isEnabled = false

        // The ids are copied into an array at click time; both push and pop use horizontal slides.
        nextButton.setOnClickListener {
            val nextController = TrailConditionsController.newInstance(selectedIds.toIntArray())
            router.pushController(RouterTransaction.with(nextController).pushChangeHandler(HorizontalChangeHandler()).popChangeHandler(HorizontalChangeHandler()))
        }

        return view
    }

    override fun onDetach(view: View) {
        // Disposed first so the subscription stops before its Realm is closed.
        subscription?.dispose()
        // isInitialized covers the case where no location was given and onAttach never set realm.
        if (this::realm.isInitialized && !realm.isClosed) {
            realm.close()
        }

        super.onDetach(view)
    }

    /**
     * Adapter over the query results; it reads selectedIds to restore each row's look and reports
     * taps through choiceHandler.
     */
    class TrailsNearAdapter(private val context: Context, private val selectedIds: List<Int>, val choiceHandler: (Int, Boolean) -> Unit) : RecyclerView.Adapter<TrailViewHolder>() {

        var trails: RealmResults<Ride>? = null
            set(trails) {
                field = trails
                // Each new result set redraws every row.
                notifyDataSetChanged()
            }

        private val inflater = LayoutInflater.from(context)

        private val backgroundColor = ContextCompat.getColor(context, R.color.ap_very_light_gray_backgrounds_and_text)
        private val textColor = ContextCompat.getColor(context, R.color.ap_dark_gray_text)

        override fun getItemCount(): Int {
            // Reports zero rows while trails is unset or not valid.
            return if (trails?.isValid == true) trails!!.size else 0
        }

        override fun onBindViewHolder(holder: TrailViewHolder, position: Int) {
            trails?.let { trails ->
                trails[position]?.let { trail ->
                    val isSelected = trail.id in selectedIds
                    // toggleSelected flips the row and returns its new state; when that differs
                    // from the stored selection, a second call flips it back. For example, a
                    // recycled row showing selected for an unselected trail: the first call
                    // returns false, which matches, so it stays unselected.
                    if (holder.toggleSelected() != isSelected) {
                        holder.toggleSelected()
                    }
                    // Null titles show as "(unnamed)"; a tap flips this holder and passes the
                    // trail id with its new state.
                    holder.bind(trail.title ?: "(unnamed)") {
                        val selected = holder.toggleSelected()
                        choiceHandler(trail.id, selected)
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrailViewHolder {
            val view = inflater.inflate(R.layout.trail_near_item, parent, false)
            // backgroundColor becomes the holder's selected text colour and textColor its
            // unselected one.
            return TrailViewHolder(view, backgroundColor, textColor)
        }
    }

    /**
     * Selection lives only in selectedImageView's visibility; each new holder starts unselected.
     */
    class TrailViewHolder(view: View, private val selectedTextColor: Int, private val unselectedTextColor: Int) : RecyclerView.ViewHolder(view) {
        private val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
        private val selectedImageView = view.findViewById<ImageView>(R.id.selectedImageView)

        init {
            selectedImageView.visibility = View.GONE
        }

        fun bind(title: String, clickHandler: (View) -> Unit) {
            this.titleTextView.text = title
            itemView.setOnClickListener { clickHandler(it) }
        }

        /**
         * Flips between the selected and unselected looks and returns true when the row is now
         * selected.
         */
        fun toggleSelected(): Boolean {
            return when {
                selectedImageView.visibility == View.VISIBLE -> {
                    selectedImageView.visibility = View.GONE
                    itemView.setBackgroundResource(R.drawable.list_item_separator_bg)
                    titleTextView.setTextColor(unselectedTextColor)
                    false
                }
                else -> {
                    selectedImageView.visibility = View.VISIBLE
                    itemView.setBackgroundResource(R.drawable.list_item_selected_separator_bg)
                    titleTextView.setTextColor(selectedTextColor)
                    true
                }
            }
        }
    }

    companion object {
        /**
         * Half-width of the search square in GeoPoint x/y units: at x=10000, y=5000 the query
         * keeps rides with x in 6000..14000 and y in 1000..9000, bounds inclusive.
         */
        private const val BOUND_BOX_DIST = 4000

        // Trails inside a square box around the search location
        fun buildQuery(realm: Realm, searchLocation: GeoPoint) = realm.where(Ride::class.java)
                .greaterThanOrEqualTo("x", searchLocation.x - BOUND_BOX_DIST)
                .lessThanOrEqualTo("x", searchLocation.x + BOUND_BOX_DIST)
                .greaterThanOrEqualTo("y", searchLocation.y - BOUND_BOX_DIST)
                .lessThanOrEqualTo("y", searchLocation.y + BOUND_BOX_DIST)
    }
}
