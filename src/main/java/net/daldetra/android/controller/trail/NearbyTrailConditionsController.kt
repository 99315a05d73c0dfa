/*
 * Shows the trails lying in a box around one trail, lets the user pick some of them, and copies
 * that trail's latest condition entry onto the picked ones. The controller opens a Realm in
 * onAttach, combines a live query for the trail with a live query for its neighbours, and pushes
 * each combined result into NearbyAdapter. The adapter lays out a header, one section of nearby
 * rows and a save footer, and it keeps track of the selected ids. It reports back through the
 * selection, select-all, row and save listener interfaces that the controller and adapter
 * implement. Saving hands the selected ids to the controller, which reads the latest entry and
 * passes it to TrailConditionsController.saveSelected.
 */
package net.daldetra.android.controller.trail

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hikingproject.android.R
import formatting.Formatters
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults
import logging.Logger
import app.model.Ride
import net.daldetra.android.APScreen
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.controller.traillist.TrailItemViewHolder
import net.daldetra.android.widget.DetailToolbar
import net.daldetra.android.widget.TitledController
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.findLatestEntry
import net.daldetra.apcore.models.toAndroidLocation
import net.daldetra.apcore.openDataRealm
import net.daldetra.aputils.LabelType
import net.daldetra.aputils.MeasurementFormattingOptions
import net.daldetra.aputils.MeasurementType
import oc.PhotoMenu
import app.measure.BundleBuilder
import app.measure.MeasurementFormatter

class NearbyTrailConditionsController(args: Bundle) : BaseController(args), SelectionListener, TitledController {
	companion object {
		private const val TRAIL_ID_KEY = "NearbyTrailConditionsController.TRAIL_ID"
		private const val SELECTED_IDS_KEY = "NearbyTrailConditionsController.SELECTED_IDS"
		private const val ALL_SELECTED_KEY = "NearbyTrailConditionsController.ALL_SELECTED"

		/**
		 * Exposes the private key so callers can read the trail id from the same bundle;
		 * newInstance writes through it too.
		 */
		fun getTrailIdKey(): String = TRAIL_ID_KEY

		fun newInstance(trailId: Int, backButtonLabel: String): NearbyTrailConditionsController {
			// The back-button label key is written as a literal here and read with the identical
			// literal for backButtonLabel, so both must change together.
			val bundle = BundleBuilder(Bundle())
				.putInt(getTrailIdKey(), trailId)
				.putString("NearbyTrailConditionsController.BACK_BUTTON_LABEL", backButtonLabel)
				.build()

			return NearbyTrailConditionsController(bundle)
		}

		/**
		 * Returns null when no Ride has the given id. Otherwise it returns a query over rides
		 * whose x and y fall inside the box that BoundingBox builds from the trail and 4000,
		 * bounds inclusive, leaving out the trail itself.
		 */
		fun nearbyTrailsQuery(realm: Realm, trailId: Int): RealmQuery<Ride>? {
			val trail = realm.where(Ride::class.java).equalTo("id", trailId).findFirst()
			if (trail != null) {
				val boundingBox = BoundingBox(trail, 4000)
				return realm.where(Ride::class.java)
					.greaterThanOrEqualTo("x", boundingBox.l).lessThanOrEqualTo("x", boundingBox.r)
					.greaterThanOrEqualTo("y", boundingBox.b).lessThanOrEqualTo("y", boundingBox.t)
					.notEqualTo("id", trailId)
			}

			return null
		}
	}

	var listener: NearbyConditionsListener? = null
	private val trailId = args.getInt(TRAIL_ID_KEY)
	override val backButtonLabel = args.getString("NearbyTrailConditionsController.BACK_BUTTON_LABEL")
	/**
	 * Opened in onAttach and closed in onDetach; the live results fed to the adapter belong to it.
	 */
	lateinit var realm: Realm
	/**
	 * Only assigned when the nearby query exists, which is why onDetach checks isInitialized
	 * before disposing.
	 */
	lateinit var disposable: io.reactivex.disposables.Disposable
	lateinit var recyclerView: RecyclerView
	lateinit var adapter: NearbyAdapter

	override val screen: PhotoMenu? get() {
		return APScreen.TrailCondition
	}

	override fun onAttach(view: View) {
		super.onAttach(view)

		realm = AppCore.openDataRealm()
		val baseQuery = nearbyTrailsQuery(realm, trailId)
		// Null when the trail id is unknown; in that case nothing is subscribed and the list stays
		// empty.
		val query = baseQuery?.findAll()?.asFlowable()
		val trailQuery = realm.where(Ride::class.java).equalTo("id", trailId).findAll().asFlowable()

		if (query != null) {
			// combineLatest emits once both queries have produced a result and again whenever
			// either changes, pairing the trail (null if it is gone) with the current neighbours.
			// The adapter must already exist from onCreateView when the first result arrives.
			disposable = io.reactivex.Flowable.combineLatest(trailQuery, query) { l1, l2 ->
				return@combineLatest ConditionResult(l1.firstOrNull(), l2)
			}.subscribe { result ->
				adapter.setData(result)
			}
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
		val layoutView = inflater.inflate(R.layout.controller_list, container, false)

		//init recyclerview and associated objects
		recyclerView = layoutView.findViewById(R.id.recyclerView)
		val hostActivity = activity
		if (hostActivity != null) {
			recyclerView.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.white))
		}

		// The adapter reports clearing and save requests to this controller through
		// SelectionListener.
		adapter = NearbyAdapter(activity!!)
		adapter.setListener(this)

		val layoutManager = LinearLayoutManager(activity)

		//init recyclerview
		recyclerView.setAdapter(adapter)
		recyclerView.setLayoutManager(layoutManager)

		val toolbar = layoutView.findViewById<DetailToolbar>(R.id.list_toolbar)
		toolbar.visibility = View.GONE

		return layoutView
	}

	/**
	 * Reached from the footer's skip button via NearbyAdapter.onDetach: tells the listener the
	 * panel closed, then removes this controller.
	 */
	override fun onClearSelection() {
		listener?.onPanelClosed()
		super.dismissSelf()
	}

	override fun onDetach(view: View) {
		super.onDetach(view)
		if (::disposable.isInitialized) {
			disposable.dispose()
		}
		// Closes the realm opened in onAttach; the adapter holds a separate realm of its own.
		realm.close()
	}

	/**
	 * Called by the adapter when save is pressed, with the adapter's live list of selected ids. A
	 * separate Realm is opened and then closed by use. copyFromRealm detaches the latest entry so
	 * its date, comment and status stay readable after that Realm closes. If the trail or its
	 * latest entry is missing, nothing is saved.
	 */
	override fun onSelectionChanged(ids: List<Int>) {
		val trailConditions = AppCore.openDataRealm().use { realm ->
			val trail = realm.where(Ride::class.java).equalTo("id", trailId).findAll()

			if (trail != null && !trail.isEmpty()) {
				val latestEntry = trail.first()?.findLatestEntry
				if (latestEntry != null) {
					realm.copyFromRealm(latestEntry)
				} else null
			} else {
				Logger.log("saveSelected can't find trail id=$trailId")
				null
			}
		}

		if (trailConditions != null) {
			TrailConditionsController.saveSelected(
				ids,
				trailConditions.date,
				trailConditions.comment,
				trailConditions.conditionStatus,
				{
					// The refresh is posted to the UI thread; with no activity attached it is
					// skipped.
					activity?.runOnUiThread {
						listener?.onPanelRefreshed(false)
					}
				}
			)
		}
	}


	/**
	 * Restores what onSaveViewState wrote; a missing id array becomes an empty list. Relies on the
	 * adapter created in onCreateView.
	 */
	override fun onRestoreViewState(view: View, savedViewState: Bundle) {
		super.onRestoreViewState(view, savedViewState)
		val selectedIds = savedViewState.getIntArray(SELECTED_IDS_KEY)?.toList() ?: listOf()
		val isAllSelected = savedViewState.getBoolean(ALL_SELECTED_KEY)
		adapter.restoreSelection(isAllSelected, selectedIds)
	}

	override fun onSaveViewState(view: View, outState: Bundle) {
		super.onSaveViewState(view, outState)
		outState.putIntArray(SELECTED_IDS_KEY, adapter.getSelectedIds().toIntArray())
		outState.putBoolean(ALL_SELECTED_KEY, adapter.isAllSelected())
	}

	fun attachListener(listener: NearbyConditionsListener) {
		this.listener = listener
	}

	/**
	 * Pairs the trail, null when it is not in the realm, with its live nearby results; built by
	 * combineLatest in onAttach.
	 */
	data class ConditionResult(val trail: Ride?, val nearbyTrails: RealmResults<Ride>)

	class NearbyAdapter(private val context: Context) :
		RecyclerView.Adapter<RecyclerView.ViewHolder>(), SelectAllListener, RowListener, SaveListener {
		/**
		 * The int values are what RecyclerView receives as view types; fromValue maps them back.
		 */
		enum class ViewType(private val value: Int) {
			ListHeader(0),
			SectionHeader(1),
			Row(2),
			Footer(3);

			fun getValue(): Int {
				return this.value
			}

			companion object {
				fun fromValue(value: Int): ViewType {
					// Throws NoSuchElementException for a value outside 0..3.
					return values().filter { it.getValue() == value }.first()
				}
			}
		}

		/**
		 * One titled block of the list: a header row followed by one row per result.
		 */
		class Section(
			 val title: String, 
			 val results: RealmResults<Ride>,
			 private val headerViewType: ViewType, 
			 private val itemViewType: ViewType
		) {

			/**
			 * An empty section takes no positions at all, not even its header; 3 results give 4
			 * positions.
			 */
			fun getItemCount(): Int {
				return if (this.results.size > 0)
					this.results.size + 1
				else
					0
			}

			/**
			 * Position 0 is the header and any other position is the item type; an empty section
			 * yields null for every position. Positions past the end are not checked here.
			 */
			fun getViewTypeAt(position: Int): ViewType? {
				if (position == 0 && this.getItemCount() > 0)
					return this.headerViewType
				else if (this.getItemCount() > 0) {
					return this.itemViewType
				}

				return null
			}
		}

		private val lengthFormatter: MeasurementFormatter
		private val elevationFormatter: MeasurementFormatter
		private val realm: Realm
		private var sections: List<Section> = listOf()
		/**
		 * Returns the live list itself, so saving and saved view state see every later change.
		 */
		fun getSelectedIds(): MutableList<Int> = selectedIds
		private val selectedIds = mutableListOf<Int>()
		private var listener: SelectionListener? = null
		private var trail: Ride? = null
		private var allSelected = false

		/**
		 * The adapter holds its own Realm, passed to the header holder while binding and closed in
		 * onDetachedFromRecyclerView.
		 */
		init {
			lengthFormatter = Formatters.distanceFormat
			elevationFormatter = Formatters.getElevationFormat()
			realm = AppCore.openDataRealm()
		}

		/**
		 * Adds the list header and footer to the section counts, but only when sections exist.
		 * Before setData the list is empty; after it, with no neighbours, it has just a header and
		 * a footer. With 3 nearby trails the count is 4 + 2 = 6: header at 0, section header at 1,
		 * rows at 2 to 4, footer at 5.
		 */
		override fun getItemCount(): Int {
			return if (this.sections.isEmpty()) 0 else this.sections.map { it.getItemCount() }.reduce { acc, next -> acc + next } + 2
		}

		override fun getItemViewType(position: Int): Int {
			return if (position == 0)
				ViewType.ListHeader.getValue()
			else if (position == this.getItemCount() - 1)
				ViewType.Footer.getValue()
			else {
				// Positions between header and footer are shifted down by one to skip the list
				// header before locating the section; with 3 nearby trails, position 3 becomes 2,
				// the second row.
				val sectionedPosition = this.getSectionedPosition(position - 1)!!
				sectionedPosition.section.getViewTypeAt(sectionedPosition.position)!!.getValue()
			}
		}

		/**
		 * Adds to the current selection rather than replacing it.
		 */
		fun restoreSelection(allSelected: Boolean, selectedIds: List<Int>) {
			this.allSelected = allSelected
			this.selectedIds.addAll(selectedIds)
			this.notifyDataSetChanged()
		}

		/**
		 * Rebuilds the single section on each emission, titled with the sport's plural access
		 * name, and redraws everything. Selected ids are kept even if those trails have left the
		 * results.
		 */
		fun setData(data: ConditionResult) {
			val type1 = AppCore.app!!.sport.itemNamePlural
			val type2 = AppCore.app!!.sport.accessNamePlural
			this.trail = data.trail
			this.sections =
				listOf<Section>(
					Section(
						type2,
						data.nearbyTrails,
						ViewType.SectionHeader,
						ViewType.Row
					)
				)
			this.notifyDataSetChanged()
		}

		fun setListener(listener: SelectionListener) {
			this.listener = listener
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			val ride1: Ride?
			if (holder is HeaderViewHolder) {
				val headerViewHolder = holder
				// Requires setData to have stored a trail; the header is only laid out after
				// setData, because the count is 0 before.
				headerViewHolder.bind(trail!!, allSelected, realm)
			} else if (holder is SectionHeaderViewHolder) {
				val sectionHeaderViewHolder = holder
				val section = this.getSectionedPosition(position - 1)!!
				sectionHeaderViewHolder.bind(section.section.title)
			} else if (holder is RowViewHolder) {
				val rowViewHolder = holder
				val section = this.getSectionedPosition(position - 1)!!
				// The section position is one past the result index because position 0 of a
				// section is its header.
				ride1 = section.section.results.get(section.position - 1)
				rowViewHolder.bind(ride1, trail!!, selectedIds.contains(ride1?.id))
			} else if (holder is SaveFooterViewHolder) {
				// Save is enabled only while at least one id is selected.
				holder.bind(selectedIds.size > 0)
			}

		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			val itemView: View
			val viewHolder: RecyclerView.ViewHolder
			val type: ViewType = ViewType.fromValue(viewType)

			viewHolder = when (type) {
				ViewType.ListHeader -> {
					itemView = LayoutInflater.from(this.context)
						.inflate(R.layout.nearby_conditions_header, parent, false)
					HeaderViewHolder(
						itemView,
						this,
						this.lengthFormatter,
						this.elevationFormatter
					)
				}
				ViewType.SectionHeader -> {
					itemView = LayoutInflater.from(this.context)
						.inflate(R.layout.nearby_conditions_item_header, parent, false)
					SectionHeaderViewHolder(
						itemView
					)
				}
				ViewType.Row -> {
					itemView = LayoutInflater.from(this.context)
						.inflate(R.layout.nearby_conditions_item, parent, false)
					RowViewHolder(
						itemView,
						this
					)
				}
				ViewType.Footer -> {
					itemView = LayoutInflater.from(this.context)
						.inflate(R.layout.nearby_conditions_save_item, parent, false)
					SaveFooterViewHolder(itemView, this)
				}
			}
			return viewHolder
		}

		override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
			super.onDetachedFromRecyclerView(recyclerView)
			this.realm.close()
		}

		/**
		 * Called by row buttons. Deselecting removes the id only if present, and selecting appends
		 * it. Either way the whole list redraws, which also refreshes the footer's save button.
		 */
		override fun onSelectionChanged(id: Int, selected: Boolean) {
			if (this.selectedIds.contains(id) && !selected) {
				this.selectedIds.remove(id)
			} else if (selected) {
				this.selectedIds.add(id)
			}

			this.notifyDataSetChanged()
		}

		/**
		 * Clears the selection and then, when selecting, adds every id from all sections' results.
		 * Trails that join the query later are not included until selectAll runs again.
		 */
		override fun selectAll(selected: Boolean) {
			this.selectedIds.clear()
			if (selected) {
				val nearbyTrails = this.sections.map { section -> section.results }.flatten()
				this.selectedIds.addAll(nearbyTrails.map { it.id })
			}

			this.allSelected = selected
			this.notifyDataSetChanged()
		}

		/**
		 * Skip path: forwards to the controller's onClearSelection, which closes the panel.
		 */
		override fun onDetach() {
			this.listener?.onClearSelection()
		}

		/**
		 * Hands the live selected-id list to the controller, which starts the save.
		 */
		override fun onSaveRequested() {
			this.listener?.onSelectionChanged(this.selectedIds)
		}

		fun isAllSelected(): Boolean {
			return this.allSelected
		}

		/**
		 * Maps a position counted from the first section (list header already removed) to its
		 * section and the position inside it, returning null when it lies past all sections. The
		 * do-while compares the index before incrementing it, so the loop stops after the last
		 * section. With one section of 4 positions, position 2 gives relative 2 < 4, so the result
		 * is (section, 2, 0); position 4 runs past the section and yields null.
		 */
		fun getSectionedPosition(position: Int): SectionedPosition? {
			if (this.sections.size - 1 >= 0) {
				var index = 0

				var offset = 0
				do {
					val section = this.sections.get(index)
					val relativePosition = position - offset
					if (relativePosition < section.getItemCount()) {
						return SectionedPosition(section, relativePosition, index)
					}

					offset += section.getItemCount()
				} while (index++ != this.sections.size - 1)
			}

			return null
		}

		data class SectionedPosition(val section: Section, val position: Int, val sectionPosition: Int)
	}

	class HeaderViewHolder(view: View, private val listener: SelectAllListener,
						   lengthFormatter: MeasurementFormatter, elevationFormatter: MeasurementFormatter) :
		TrailItemViewHolder(view, lengthFormatter, elevationFormatter) {

		private val headlineTextView = view.findViewById<TextView>(R.id.headlineTextView)
		private val selectAllButton = view.findViewById<Button>(R.id.selectAllButton)

		/**
		 * Binds the shared trail item view for the chosen trail, then the select-all button. The
		 * click handler is reset on every bind, so a reused holder uses the current listener.
		 * Setting isSelected from isAllSelected keeps the button in line with the adapter's flag.
		 */
		fun bind(item: Ride, isAllSelected: Boolean, realm: Realm) {
			super.bindItem(item, false, false, realm)
			this.headlineTextView.text = "Apply Conditions to other ${AppCore.sport!!.itemNamePlural} / ${AppCore.sport!!.accessNamePlural}"

			// Toggling the button's selected state is what decides whether selectAll selects or
			// clears.
			this.selectAllButton.setOnClickListener {
				this.selectAllButton.isSelected = !this.selectAllButton.isSelected
				this.listener.selectAll(this.selectAllButton.isSelected)
				this.updateSelectAllLabel()
			}

			this.selectAllButton.isSelected = isAllSelected
			this.updateSelectAllLabel()
		}

		fun updateSelectAllLabel() {
			if (this.selectAllButton.isSelected) {
				this.selectAllButton.text = this.itemView.resources.getString(R.string.deselect_all)
			} else {
				this.selectAllButton.text = this.itemView.resources.getString(R.string.select_all)
			}

		}

	}

	class RowViewHolder(private val view: View, private val listener: RowListener) : RecyclerView.ViewHolder(view) {
		private val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
		private val distanceTextView = view.findViewById<TextView>(R.id.distanceTextView)
		private val selectionButton = view.findViewById<Button>(R.id.selectionButton)
		private val distanceFormatter = MeasurementFormatter(
			MeasurementType.Distance,
			AppConfig.measurementSystem,
			LabelType.Short,
			listOf(
				MeasurementFormattingOptions.LabelSpace
			)
		)

		/**
		 * A null item leaves the holder's views as they were. Distance is the straight-line
		 * distance in meters between the two Android Locations, formatted with the short distance
		 * label.
		 */
		fun bind(item: Ride?, trail: Ride, isSelected: Boolean) {
			if (item != null) {
				this.titleTextView.text = item.title
				this.distanceTextView
					.setText(this.distanceTextView.resources
						.getString(R.string.distance_from_trail, this.distanceFormatter.formatDouble(item.toAndroidLocation().distanceTo(trail.toAndroidLocation()).toDouble(), true, 0, 1)))
				val id = item.id
				// The id is captured once, so the click reports this item without holding the
				// Ride.
				this.selectionButton.setOnClickListener {
					this.selectionButton.setSelected(!this.selectionButton.isSelected())
					this.listener.onSelectionChanged(id, this.selectionButton.isSelected())
				}
				this.selectionButton.setSelected(isSelected)
			}

		}
	}

	class SectionHeaderViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
		private val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
		fun bind(title: String) {
			this.titleTextView.text = title
		}
	}

	class SaveFooterViewHolder(private val view: View, private val listener: SaveListener) :
		RecyclerView.ViewHolder(view) {

		private val saveButton = view.findViewById<Button>(R.id.saveButton)
		private val skipButton = view.findViewById<Button>(R.id.skipButton)

		/**
		 * Listeners are reattached on each bind; skip goes through SaveListener.onDetach to close
		 * the panel.
		 */
		fun bind(isEnabled: Boolean) {
			this.saveButton.isEnabled = isEnabled
			this.saveButton.setOnClickListener { this.listener.onSaveRequested() }
			this.skipButton.setOnClickListener { this.listener.onDetach() }
		}
	}
}
