/*
 * Shows the signed-in user's name, avatar and recorded tracks, and lets the user open, rename or
 * delete a track. onCreateView inflates the views, builds the adapter with three track callbacks
 * and registers for event bus events. onAttach leaves for the root screen when no user is stored;
 * otherwise it fills in the user info and subscribes to an async Realm query whose loaded results
 * become the adapter's data. The rename and delete callbacks write through the Realm opened in
 * onAttach and then start a GPS-track sync. The Realm and the subscription last from onAttach to
 * onDetach, and the event bus registration lasts from onCreateView to onDestroyView.
 */
package net.daldetra.android.controller.account

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import analytics.AnalyticsLogger
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.measure.MeasurementFormatter
import app.measure.UserHolder
import common.UserLogoutEvent
import app.model.LogEntry
import com.hikingproject.android.R
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import io.reactivex.disposables.Disposable
import formatting.Formatters
import net.daldetra.android.APScreen
import net.daldetra.android.controller.TrackEvent
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.controller.base.RenameTrackDialogController
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.ImageCache
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.sync.SyncService
import net.daldetra.apcore.sync.usersync.UserItem
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import oc.PhotoMenu
import kotlin.random.Random
import org.greenrobot.eventbus.ThreadMode

class LoggedInProfileController : BaseController() {
    override val screen: PhotoMenu get() = APScreen.UserProfile

    override fun isDrawerEnabled(): Boolean = false

    lateinit var profileImage: CircleImageView
    lateinit var nameText: TextView
    lateinit var logOutButton: Button
    lateinit var tracksRecyclerView: RecyclerView
    lateinit var tracksAdapter: TracksAdapter

    override fun onAttach(view: View) {
        super.onAttach(view)

        // With no stored user the method returns before opening a Realm, so realm and disposable
        // stay null and the cleanup in onDetach has nothing to release.
        if (AppConfig.user == null) {
            router.popToRoot()
            return
        }

        updateUserInfo()

        val realm = AppCore.openDataRealm()

        // Rows marked PendingDelete are excluded and the newest date comes first, so a renamed or
        // deleted track drops out of the list as soon as its transaction commits. The filter skips
        // emissions from the async query that are not loaded yet.
        disposable = realm.where(LogEntry::class.java)
            .notEqualTo("rawStatus", UserItemStatus.PendingDelete.value)
            .sort("date", Sort.DESCENDING)
            .findAllAsync()
            .asFlowable()
            .filter { it.isLoaded() }
            .subscribe { newLogs ->
                tracksAdapter.tracks = newLogs
            }

        // The track callbacks read this field through ?., so until it is set their Realm writes
        // are skipped.
        this.realm = realm
    }

    /**
     * This only clears AppConfig.user and does not navigate anywhere itself.
     */
    private fun onLogOutClicked(view: View) {
        AppConfig.user = null
    }

    private fun updateUserInfo() {
        val user = AppConfig.user ?: return

        user.avatar?.let { imageUrl ->
            ImageCache.picasso.load(imageUrl).into(profileImage)
        }

        // For example, "Ann" and "" give "Ann ", which trims to "Ann". A blank first and last name
        // give " ", which counts as blank, so the email is shown instead.
        nameText.text = if ("${user.firstName} ${user.lastName}".isBlank()) user.email else "${user.firstName} ${user.lastName}".trim()
    }

    var realm: Realm? = null
        private set
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_account_profile, container, false)

        profileImage = view.findViewById(R.id.profilePhoto)
        nameText = view.findViewById(R.id.nameText)

        logOutButton = view.findViewById<Button>(R.id.logOutButton)
        tracksRecyclerView = view.findViewById<RecyclerView>(R.id.tracksRecyclerView)

        logOutButton.setOnClickListener(this::onLogOutClicked)

        // The adapter and layout manager are set up only while an activity is available, because
        // the callbacks need it as the Context for starting a sync.
        activity?.let { activity ->
            tracksAdapter = TracksAdapter(activity, { track ->  // Click entry handler
                EventBus.getDefault().post(TrackEvent(track.id))

                AnalyticsLogger.logViewedTrack()
            }, { track ->   // Rename event handler
                showModal(
                    RenameTrackDialogController(track.title ?: "", { newName ->
                        realm?.beginTransaction()

                        // Rename by saving a copy with the new title and marking the original for deletion
                        realm?.copyToRealm(LogEntry(track.toJsonObject()).apply {
                            // The copy is built from the original's JSON and then given a random
                            // id and the new title. The original stays in the Realm but is hidden
                            // by the PendingDelete mark below, so a rename becomes one new row
                            // plus one row queued for deletion.
                            id = Random.nextInt() * -1
                            title = newName
                        })

                        track.status = UserItemStatus.PendingDelete
                        realm?.commitTransaction()

                        // The sync starts after the commit, so it sees both the new copy and the
                        // deletion mark.
                        SyncService.startUserItemSync(listOf(UserItem.GPSTrack), activity)
                    })
                )
            }, { track ->   // Delete event handler
                realm?.beginTransaction()

                // Deleting only changes the status inside a transaction. The row then disappears
                // from the list through the query filter in onAttach, and the sync carries the
                // change further.
                track.status = UserItemStatus.PendingDelete
                realm?.commitTransaction()

                SyncService.startUserItemSync(listOf(UserItem.GPSTrack), activity)
            })

            tracksRecyclerView.adapter = tracksAdapter
            tracksRecyclerView.layoutManager = LinearLayoutManager(activity)
        }

        // This registration is paired with the unregister in onDestroyView, not with onAttach and
        // onDetach.
        EventBus.getDefault().register(this)

        return view
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserLogin(e: UserHolder) {
        updateUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserLogout(e: UserLogoutEvent) {
        router.popToRoot()
    }

    override fun onDestroyView(view: View) {
        EventBus.getDefault().unregister(this)
        super.onDestroyView(view)
    }


    override fun onDetach(view: View) {
        super.onDetach(view)

        // The subscription is disposed before the Realm closes, so no further results are
        // delivered to the adapter from a closed Realm.
        disposable?.dispose()
        realm?.close()
    }

    class TracksAdapter(private val context: Context, val clickHandler: (LogEntry) -> Unit,
                        val renameHandler: (LogEntry) -> Unit, val deleteClickHandler: (LogEntry) -> Unit) : androidx.recyclerview.widget.RecyclerView.Adapter<TrackViewHolder>() {

        /**
         * Each new result set replaces the old one and refreshes the whole list.
         */
        var tracks: RealmResults<LogEntry>? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int {
            // Results that are no longer valid, for example after their Realm is closed, count as
            // zero rows, so the RecyclerView never reads from them.
            return tracks?.takeIf { it.isValid } ?.size ?: 0
        }

        override fun onBindViewHolder(viewHolder: TrackViewHolder, position: Int) {
            val track = tracks?.get(position) ?: return

            // An untitled track is shown as "trail".
            viewHolder.bind(track.title ?: "trail",
                track.seconds,
                track.duration,
                track.ascent,
                track.descent,
                position,
                { clickHandler(track) }, { renameHandler(track) }, { deleteClickHandler(track)  })

        }


        private val inflater: LayoutInflater = LayoutInflater.from(context)

        /**
         * Both formatters are fetched once per adapter and shared by every view holder it creates.
         */
        private val lengthFormatter: MeasurementFormatter = Formatters.distanceFormat
        private val elevationFormatter: MeasurementFormatter = Formatters.getElevationFormat()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
            val view = inflater.inflate(R.layout.track_user_profile_item, parent, false)
            return TrackViewHolder(view, lengthFormatter, elevationFormatter)
        }
    }

    class TrackViewHolder(view: View, private val lengthFormatter: MeasurementFormatter, private val elevationFormatter: MeasurementFormatter): androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        private val rowView: View = view

        private val titleText: TextView = itemView.findViewById(R.id.titleTextView)
        private val lengthText: TextView = itemView.findViewById(R.id.lengthTextView)
        private val durationText: TextView = itemView.findViewById(R.id.durationTextView)
        private val ascentText: TextView = itemView.findViewById(R.id.ascentTextView)
        private val descentText: TextView = itemView.findViewById(R.id.descentTextView)
        private val renameButton: Button = itemView.findViewById(R.id.renameButton)
        private val deleteButton: Button = itemView.findViewById(R.id.deleteButton)

        fun bind(title: String, length: Int, duration: Long, ascent: Float, descent: Float, position: Int, clickHandler: (View) -> Unit, renameHandler: (View) -> Unit, deleteHandler: (View) -> Unit) {
            // The listeners are set again on every bind because a recycled holder may now show a
            // different track.
            rowView.setOnClickListener(clickHandler)
            titleText.text = title
            // Length is shown with between zero and one decimal place. Ascent and descent are cut
            // down to whole numbers by toInt, so 12.9 is shown as 12.
            lengthText.text = lengthFormatter.formatInt(length, minDecimalPlaces = 0, maxDecimalPlaces = 1)
            durationText.text = Formatters.formatElapsedTime(duration)
            ascentText.text = elevationFormatter.formatInt(ascent.toInt())
            descentText.text = elevationFormatter.formatInt(descent.toInt())
            renameButton.setOnClickListener(renameHandler)
            deleteButton.setOnClickListener(deleteHandler)
        }
    }
}
