/*
 * Shows a user's saved trails and gems as a sectioned RecyclerView list, with header rows and one
 * card type for each kind of item. The base adapter maps each position to a section and an index
 * within it. onBindViewHolder casts that item to a TrailLink or GemIdEntry and fills the matching
 * holder. It also wires a card tap to post a navigation event on the default EventBus, and the
 * heart button to the matching remove method. Removal runs through PackageSyncManager's priority
 * write path, which updates Realm and then starts a user item sync.
 */
package net.daldetra.android.controller.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hikingproject.android.R
import com.hikingproject.android.R.id as ViewIds
import formatting.Formatters
import io.realm.Realm
import logging.Logger
import app.measure.MeasurementFormatter
import app.model.Gem
import app.model.GemIdEntry
import app.model.Ride
import app.model.TrailLink
import net.daldetra.android.controller.GemEvent
import net.daldetra.android.controller.TrailEvent
import net.daldetra.android.controller.profile.base.BaseUserItemAdapter
import net.daldetra.android.controller.traillist.TrailListAdapter
import net.daldetra.android.widget.MarginHelper
import net.daldetra.android.widget.TrailPhotoViewHolder
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.models.getDifficultyIconDark
import net.daldetra.apcore.models.toLatLng
import net.daldetra.apcore.models.toLatLngBounds
import net.daldetra.apcore.models.toTrailDifficulty
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.sync.SyncService
import net.daldetra.apcore.sync.packagesync.PackageSyncManager
import net.daldetra.apcore.sync.usersync.UserItem
import org.greenrobot.eventbus.EventBus

/**
 * The type arguments tie the base adapter to TrailLink and GemIdEntry entries, which
 * onBindViewHolder reads back by casting.
 */
class TodoAdapter(context: Context) : BaseUserItemAdapter<TrailLink, GemIdEntry, TrailLink>(context) {

    /**
     * Both formatters are built once per adapter and passed to every TrailViewHolder, so recycled
     * holders share them.
     */
    private val lengthFormatter: MeasurementFormatter = Formatters.distanceFormat
    private val elevationFormatter: MeasurementFormatter = Formatters.getElevationFormat()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null result means the position maps to no section; the row is left unbound.
        val sectionedPosition = getSectionedItem(position)
        if (sectionedPosition == null) {
            Logger.warn("TodoAdapter.onBindViewHolder sectioned position null")
            return
        }

        if (holder is TrailListAdapter.HeaderViewHolder) {
            holder.bindTitle(sectionedPosition.section.title)
        } else if (holder is TrailViewHolder) {
            // Index is one-based within a section: item index-1 is read, index 1 marks the first
            // row, and index equal to items.size the last. For example, in a three-item section
            // index 3 reads items[2] and sets isLast.
            val focusTodo = sectionedPosition.section.items[sectionedPosition.index-1] as TrailLink
            focusTodo.trail?.let { focusTrail ->
                holder.bindTrail(focusTrail, sectionedPosition.index==1, sectionedPosition.index==sectionedPosition.section.items.size, isEditing, realm)
                // The id and bounds are captured now, so a tap posts the values from this bind,
                // not from whatever the holder shows later.
                val trailId = focusTrail.id
                val bounds = focusTrail.toLatLngBounds()

                // Listeners are set again on every bind because holders are recycled across
                // positions.
                holder.view.setOnClickListener { _ ->
                    dismissKeyboard()
                    EventBus.getDefault().post(TrailEvent(trailId, bounds))
                }

                holder.favoriteButton.setOnClickListener { _ ->
                    removeTrailTodo(trailId)
                }
            } ?: run {
                Logger.warn("TodoAdapter.onBindViewHolder trail null")
            }
        } else if (holder is GemViewHolder) {
            val focusTodo = sectionedPosition.section.items[sectionedPosition.index-1] as GemIdEntry
            focusTodo.gem?.let { focusGem ->
                holder.bindGem(focusGem, sectionedPosition.index==1, sectionedPosition.index==sectionedPosition.section.items.size, isEditing, realm)
                val gemId = focusGem.id

                holder.view.setOnClickListener { _ ->
                    dismissKeyboard()
                    // Unlike the trail bounds, the gem position is computed when the card is
                    // tapped.
                    EventBus.getDefault().post(GemEvent(gemId, focusGem.toLatLng()))
                }

                holder.favoriteButton.setOnClickListener { _ ->
                    removeGemTodo(gemId)
                }
            } ?: run {
                Logger.warn("TodoAdapter.onBindViewHolder gem null")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The !! throws if viewType is not a known ViewType value; the when then covers all three
        // cases without an else.
        return when (ViewType.fromValue(viewType)!!) {
            ViewType.Header -> {
                val headerView = LayoutInflater.from(context).inflate(R.layout.list_header_item, parent, false)
                TrailListAdapter.HeaderViewHolder(headerView)
            }
            ViewType.TrailRow -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.trail_list_card, parent, false)
                TrailViewHolder(itemView, lengthFormatter, elevationFormatter)
            }
            ViewType.GemRow -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.gem_list_card, parent, false)
                GemViewHolder(itemView)
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Header holders need no cleanup; both card holders release their subscription when they
        // leave the window.
        if(holder is TrailViewHolder) {
            holder.disposeSubscription()
        } else if(holder is GemViewHolder) {
            holder.disposeSubscription()
        }
    }

    /**
     * Looks up the entry by its gem's id in a Realm it opens and closes itself, separate from the
     * adapter's realm.
     */
    fun removeGemTodo(gemId: Int) {
        PackageSyncManager.executePriorityWrite( {
            val successRealm = AppCore.openDataRealm()
            try {
                val gemTodo: GemIdEntry? = successRealm.where(GemIdEntry::class.java).equalTo("gem.id", gemId).findFirst()

                // If no entry matches, nothing is written, but the sync below still starts.
                gemTodo?.let {
                    successRealm.beginTransaction()

                    // If the object is new, just remove it.  Otherwise, set the status to PendingDelete.
                    if (gemTodo.status == UserItemStatus.New) {
                        gemTodo.deleteFromRealm()
                    } else if (gemTodo.status != UserItemStatus.PendingDelete) {
                        // An entry that is already PendingDelete is left as is, so repeated taps
                        // commit an empty transaction.
                        gemTodo.status = UserItemStatus.PendingDelete
                    }

                    successRealm.commitTransaction()
                }

                // The sync is limited to gem to-do items.
                SyncService.startUserItemSync(listOf(UserItem.GemTodo), context)

            } catch (ex: Exception) {
                Logger.error(ex, "Error removing Todo")
            } finally {
                // Reached open only when an exception was thrown between begin and commit;
                // cancelling it before close discards the partial write.
                if (successRealm.isInTransaction) {
                    successRealm.cancelTransaction()
                }
                successRealm.close()
            }
        }, { t ->
            t?.printStackTrace()
        })
    }

    /**
     * Same steps as removeGemTodo, but matched on the trail's id and syncing trail to-do items.
     */
    fun removeTrailTodo(trailId: Int) {
        PackageSyncManager.executePriorityWrite({
            val successRealm = AppCore.openDataRealm()
            try {
                val trailTrailLink: TrailLink? = successRealm.where(TrailLink::class.java).equalTo("trail.id", trailId).findFirst()

                // With no match the sync still runs and no transaction is opened.
                trailTrailLink?.let { trailLink ->
                    successRealm.beginTransaction()

                    // If the object is new, just remove it.  Otherwise, set the status to PendingDelete.
                    if (trailLink.status == UserItemStatus.New) {
                        trailLink.deleteFromRealm()
                    } else if (trailLink.status != UserItemStatus.PendingDelete) {
                        trailLink.status = UserItemStatus.PendingDelete
                    }

                    successRealm.commitTransaction()
                }

                SyncService.startUserItemSync(listOf(UserItem.TrailTodo), context)

            } catch (ex: Exception) {
                Logger.error(ex, "Error removing Todo")
            } finally {
                if (successRealm.isInTransaction) {
                    successRealm.cancelTransaction()
                }
                successRealm.close()
            }
        }, { t ->
            t?.printStackTrace()
        })
    }

    /**
     * Binds a gem card; the heart is always drawn as selected, since every listed gem is already a
     * to-do.
     */
    open class GemViewHolder(view: View) : TrailPhotoViewHolder(view) {
        private val titleView: TextView = view.findViewById(ViewIds.titleTextView)
        private val locationView: TextView = view.findViewById(ViewIds.locationTextView)

        val favoriteButton: ImageButton = view.findViewById(ViewIds.favoriteButton)

        private var gemId = 0

        open fun bindGem(item: Gem, isFirst: Boolean, isLast: Boolean, showFavorite: Boolean, realm: Realm) {
            // The two-argument overload from the base holder runs first, before this card's text
            // fields are filled.
            bindGem(item, realm)

            gemId = item.id
            titleView.text = item.title
            // For example, label "Falls" and subtitle "Ridge" show as "Falls, Ridge".
            locationView.text = item.label + ", " + item.subtitle
            favoriteButton.setImageResource(R.drawable.heart_selected)
            MarginHelper.setVerticalMargins(view, isFirst, isLast)
        }
    }


    /**
     * The formatters come from the adapter rather than being created for each holder.
     */
    open class TrailViewHolder(
            view: View,
            private val lengthFormatter: MeasurementFormatter,
            private val elevationFormatter: MeasurementFormatter)
        : TrailPhotoViewHolder(view) {

        private val titleView: TextView = view.findViewById(ViewIds.titleTextView)
        private val lengthView: TextView = view.findViewById(ViewIds.lengthTextView)
        private val difficultyImageView: ImageView = view.findViewById(ViewIds.difficultyImageView)
        private val locationView: TextView = view.findViewById(ViewIds.locationTextView)
        /**
         * The featured label is looked up as nullable, so layouts without it still bind.
         */
        private val featuredView: TextView? = view.findViewById(ViewIds.featuredTextView)

        val favoriteButton: ImageButton = view.findViewById(ViewIds.favoriteButton)

        /**
         * The setter is private: only bindTrail updates trailId, so it always holds the id of the
         * last bound Ride.
         */
        var trailId = 0
            private set

        fun bindTrail(item: Ride, isFirst: Boolean, isLast: Boolean, showFavorite: Boolean, realm: Realm) {
            bindTrail(item, realm)

            trailId = item.id
            titleView.text = item.title

            // The length is shown with at most one decimal place.
            val length = lengthFormatter.formatDouble(item.laps.toDouble(), minDecimalPlaces = 0, maxDecimalPlaces = 1)
            // Elevation is converted and shown with no decimals; both values go into one string
            // template.
            val elevation = elevationFormatter.formatDouble(item.rating.toDouble(), convert = true, minDecimalPlaces = 0, maxDecimalPlaces = 0)
            lengthView.text = view.resources.getString(R.string.trail_length_template, length, elevation)

            difficultyImageView.setImageResource(item.toTrailDifficulty().getDifficultyIconDark())
            locationView.text = item.summary
            // The safe call skips this step when the layout has no featured label.
            featuredView?.visibility = if (!item.deleted) { View.GONE } else { View.VISIBLE }

            favoriteButton.setImageResource(R.drawable.heart_selected)
            // Margins depend on whether the card is first or last in its section, as computed from
            // the one-based index in onBindViewHolder.
            MarginHelper.setVerticalMargins(view, isFirst, isLast)
        }

    }

}
