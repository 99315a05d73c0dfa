/*
 * Shows the user's trail check-ins (Entry) and gem check-ins (GemLog) in a sectioned RecyclerView,
 * with a header row at the top of each section. onCreateViewHolder inflates a layout for each
 * ViewType. onBindViewHolder turns a flat position into a section and index through
 * getSectionedItem, then hands the row's item to the matching view holder and sets up its click
 * handlers. Each delete button calls a remove method, which runs inside
 * PackageSyncManager.executePriorityWrite with its own Realm, changes the item's stored status,
 * and then starts a user-item sync for that kind of check-in.
 */
package net.daldetra.android.controller.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLngBounds
import com.hikingproject.android.R
import formatting.Formatters
import io.reactivex.disposables.Disposable
import io.realm.Realm
import java.text.DateFormat
import logging.Logger
import app.measure.MeasurementFormatter
import app.model.Entry
import app.model.Gem
import app.model.GemLog
import app.model.TrailLink
import app.model.Ride
import net.daldetra.android.Utils
import net.daldetra.android.controller.GemEvent
import net.daldetra.android.controller.TrailEvent
import net.daldetra.android.controller.profile.base.BaseUserItemAdapter
import net.daldetra.android.controller.traillist.TrailListAdapter
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.models.toLatLng
import net.daldetra.apcore.models.toLatLngBounds
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.sync.SyncService
import net.daldetra.apcore.sync.packagesync.PackageSyncManager
import net.daldetra.apcore.sync.usersync.UserItem
import org.greenrobot.eventbus.EventBus

class CheckinAdapter(context: Context) : BaseUserItemAdapter<Entry, GemLog, Entry>(context) {
    /**
     * Built once per adapter and passed to every trail row holder, so all rows format distance and
     * elevation the same way.
     */
    private val lengthFormatter = Formatters.distanceFormat
    private val elevationFormatter = Formatters.getElevationFormat()

    class TrailCheckinViewHolder(
        view: View,
        lengthFormatter: MeasurementFormatter,
        elevationFormatter: MeasurementFormatter
    ) :
        TodoAdapter.TrailViewHolder(view, lengthFormatter, elevationFormatter) {
        private val completedLengthTextView: TextView = view.findViewById(R.id.completedLengthTextView)
        private val durationTextView: TextView = view.findViewById(R.id.durationTextView)
        private val dateTextView: TextView = view.findViewById(R.id.dateTextView)
        private val notesTextView: TextView = view.findViewById(R.id.notesTextView)
        val deleteButton: Button = view.findViewById(R.id.deleteButton)

        // Live query that drives the heart icon. It is lateinit because the first bind has no
        // subscription yet; bind disposes the old one so a recycled holder stops reacting to the
        // trail it showed before.
        private lateinit var resultsSubscription: Disposable

        // Despite its name, the parameter is a flag: true shows the selected heart, false shows
        // the plain one.
        private fun setHeartImage(resourceId: Boolean) {
            if (resourceId) {
                favoriteButton.setImageResource(R.drawable.heart_selected)
            } else {
                favoriteButton.setImageResource(R.drawable.heart)
            }
        }

        // If the trail is null, this returns before touching any view, so a recycled holder keeps
        // whatever it showed last.
        fun bind(item: Entry, first: Boolean, last: Boolean, showFavorites: Boolean, realm: Realm) {
            if (item.trail == null) {
                Logger.warn("TrailCheckinViewHolder.bindItem trail is null")
                return
            }
            val trip = item.trail!!
            super.bindTrail(trip, first, last, showFavorites, realm)
            notesTextView.text = item.notes
            // The check reads the TextView's text rather than item.notes, so any notes that end up
            // as empty text hide the row.
            if (notesTextView.text.toString().isNullOrEmpty()) {
                notesTextView.visibility = View.GONE
            } else {
                notesTextView.visibility = View.VISIBLE
            }
            val miles = item.miles
            // Only null or "" hides the distance; a string of spaces is still formatted and shown.
            if (miles.isNullOrEmpty()) {
                completedLengthTextView.visibility = View.GONE
            } else {
                // The miles string is passed as the format argument of the
                // account_checkins_distance resource string.
                val value = AppCore.appContext?.resources?.getString(R.string.account_checkins_distance, miles)
                completedLengthTextView.text = value
                completedLengthTextView.visibility = View.VISIBLE
            }
            // Medium date style in the device's default locale, so the exact wording of the date
            // depends on the locale.
            dateTextView.text = DateFormat.getDateInstance(DateFormat.MEDIUM).format(item.createdAt)
            // Only null hides the duration; an empty string leaves the view visible but blank.
            if (item.duration != null) {
                durationTextView.text = item.duration
                durationTextView.visibility = View.VISIBLE
            } else {
                durationTextView.visibility = View.GONE
            }
            // Highlight the heart while a non-deleted link to this trail exists
            if (::resultsSubscription.isInitialized) {
                resultsSubscription.dispose()
            }
            // findAllAsync with asFlowable emits once the query is ready and again on each change
            // to matching links. Excluding PendingDelete means a link that is queued for removal
            // already shows the heart as unselected.
            resultsSubscription = realm
                .where(TrailLink::class.java)
                .equalTo("trail.id", trailId)
                .notEqualTo("rawStatus", UserItemStatus.PendingDelete.value)
                .findAllAsync()
                .asFlowable()
                .subscribe { results -> setHeartImage(results.size > 0) }
        }
    }

    class GemCheckinViewHolder(view: View) : TodoAdapter.GemViewHolder(view) {
        private val dateTextView: TextView = view.findViewById(R.id.dateTextView)
        private val notesTextView: TextView = view.findViewById(R.id.notesTextView)
        val deleteButton: Button = view.findViewById(R.id.deleteButton)

        fun bind(item: GemLog, first: Boolean, last: Boolean, showFavorites: Boolean, realm: Realm) {
            // The !! throws if the gem is null; onBindViewHolder calls this only after it has
            // checked that the gem is not null.
            super.bindGem(item.gem!!, first, last, showFavorites, realm)
            notesTextView.text = item.notes
            if (notesTextView.text.toString().isNullOrEmpty()) {
                notesTextView.visibility = View.GONE
            } else {
                notesTextView.visibility = View.VISIBLE
            }
            dateTextView.text = DateFormat.getDateInstance(DateFormat.MEDIUM).format(item.date)
            // The background is reset to white on every bind, whatever a recycled view had before.
            view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.white))
        }
    }

    /**
     * Takes the first GemLog whose gem has this id. A New item is deleted outright; any other
     * status except PendingDelete becomes PendingDelete; an item already PendingDelete is left as
     * it is. The sync starts even when no item matches.
     */
    fun removeGemCheckin(gemId: Int) {
        PackageSyncManager.executePriorityWrite({
            val realm = AppCore.openDataRealm()
            try {
                val userItem = realm.where(GemLog::class.java).equalTo("gem.id", gemId).findFirst()
                if (userItem != null) {
                    realm.beginTransaction()
                    if (userItem.status == UserItemStatus.New) {
                        userItem.deleteFromRealm()
                    } else if (userItem.status != UserItemStatus.PendingDelete) {
                        userItem.status = UserItemStatus.PendingDelete
                    }
                    realm.commitTransaction()
                }
                // The sync runs after the commit, so it sees the status change from this
                // transaction.
                SyncService.startUserItemSync(
                    listOf(UserItem.GemCheckin),
                    context
                )
            } catch (e: Exception) {
                Logger.error(e, "Error removing Todo")
            } finally {
                // If an exception struck between begin and commit, the open transaction is
                // cancelled before the Realm is closed; the close always runs for the Realm opened
                // at the top of the block.
                if (realm.isInTransaction) {
                    realm.cancelTransaction()
                }
                realm.close()
            }
        }, { })
    }

    /**
     * Same steps as removeGemCheckin, but for the Entry whose trail has this id, followed by a
     * TrailCheckIn sync.
     */
    fun removeTrailCheckin(trailId: Int) {
        PackageSyncManager.executePriorityWrite({
            val realm = AppCore.openDataRealm()
            try {
                val userItem = realm.where(Entry::class.java).equalTo("trail.id", trailId).findFirst()
                if (userItem != null) {
                    realm.beginTransaction()
                    if (userItem.status == UserItemStatus.New) {
                        userItem.deleteFromRealm()
                    } else if (userItem.status != UserItemStatus.PendingDelete) {
                        userItem.status = UserItemStatus.PendingDelete
                    }
                    realm.commitTransaction()
                }
                SyncService.startUserItemSync(
                    listOf(UserItem.TrailCheckIn),
                    context
                )
            } catch (e: Exception) {
                Logger.error(e, "Error removing Todo")
            } finally {
                if (realm.isInTransaction) {
                    realm.cancelTransaction()
                }
                realm.close()
            }
        }, { })
    }

    /**
     * The argument is the trail id, even though the parameter is named position; the favorite
     * button of a trail row calls this.
     */
    fun openTrail(position: Int) = Utils.toggleTodoTrail(position, context.applicationContext)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val sectionedItemPosition = getSectionedItem(position)
        // If the position maps to no section, the holder is left unbound.
        if (sectionedItemPosition == null) {
            Logger.warn("CheckinAdapter.onBindViewHolder sectioned position null")
            return
        }
        if (holder is TrailListAdapter.HeaderViewHolder) {
            holder.bindTitle(sectionedItemPosition.section.title)
        } else {
            var itemBound = false
            if (holder is TrailCheckinViewHolder) {
                // Item rows read items[index - 1]. For a section with 3 items, index 1 gives
                // items[0] and is flagged first, and index 3 gives items[2] and is flagged last
                // because it equals the size.
                val item = sectionedItemPosition.section.items[sectionedItemPosition.index - 1] as Entry
                val trail: Ride? = item.trail
                if (trail != null) {
                    itemBound = true
                    // isEditing is passed in the showFavorites slot, so favorites follow the
                    // adapter's editing mode.
                    holder.bind(
                        item,
                        sectionedItemPosition.index == 1,
                        sectionedItemPosition.index == sectionedItemPosition.section.items.size,
                        isEditing,
                        realm
                    )
                    // The id and bounds are read once here, so the click listener posts this
                    // trail's values even if the Realm object changes later.
                    val trailId: Int = trail.id
                    val latLngBounds: LatLngBounds = trail.toLatLngBounds()
                    holder.view.setOnClickListener {
                        dismissKeyboard()
                        EventBus.getDefault().post(TrailEvent(trailId, latLngBounds))
                    }
                    holder.favoriteButton.setOnClickListener { openTrail(trailId) }
                    // Show delete button
                    holder.deleteButton.visibility = View.VISIBLE
                    // Listeners are set again on every bind, replacing those left from the
                    // previous item of a recycled holder.
                    holder.deleteButton.setOnClickListener { removeTrailCheckin(trailId) }
                }
                // A row whose trail is null gets no bind and no listeners, only this warning.
                if (!itemBound) Logger.warn("CheckinAdapter.onBindViewHolder trail null")
            } else if (holder is GemCheckinViewHolder) {
                // Gem rows use the same index - 1 mapping as trail rows.
                val item = sectionedItemPosition.section.items[sectionedItemPosition.index - 1] as GemLog
                val gem: Gem? = item.gem
                if (gem != null) {
                    itemBound = true
                    holder.bind(
                        item,
                        sectionedItemPosition.index == 1,
                        sectionedItemPosition.index == sectionedItemPosition.section.items.size,
                        isEditing,
                        realm
                    )
                    val id: Int = gem.id
                    holder.view.setOnClickListener {
                        dismissKeyboard()
                        // gem.toLatLng() runs when the click happens, not at bind time.
                        EventBus.getDefault().post(GemEvent(id, gem.toLatLng()))
                    }
                    holder.favoriteButton.setOnClickListener { Utils.toggleTodoGem(id, context.applicationContext) }
                    // Show delete button
                    holder.deleteButton.setVisibility(View.VISIBLE)
                    // Deleting goes through removeGemCheckin, which marks or deletes the GemLog in
                    // its own Realm.
                    holder.deleteButton.setOnClickListener { removeGemCheckin(id) }
                }
                if (!itemBound) Logger.warn("CheckinAdapter.onBindViewHolder gem null")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The !! throws if ViewType.fromValue finds no type for this value.
        return when (ViewType.fromValue(viewType)!!) {
            ViewType.Header -> {
                val headerView = LayoutInflater.from(context)
                    .inflate(R.layout.list_header_item, parent, false)
                TrailListAdapter.HeaderViewHolder(headerView)
            }
            ViewType.TrailRow -> {
                val trailRow = LayoutInflater.from(context)
                    .inflate(R.layout.trail_checkin_item, parent, false)
                // The shared formatters are passed to every trail row holder.
                TrailCheckinViewHolder(trailRow, lengthFormatter, elevationFormatter)
            }
            ViewType.GemRow -> {
                val gemRow = LayoutInflater.from(context)
                    .inflate(R.layout.gem_checkin_item, parent, false)
                GemCheckinViewHolder(gemRow)
            }
        }
    }

}
