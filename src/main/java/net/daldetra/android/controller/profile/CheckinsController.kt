/*
 * Lists the user's gem logs and trail entries that are not marked for deletion, using a
 * CheckinAdapter. onAttach creates the adapter and only then calls query(), because the
 * subscription callback writes into it. query() turns both live Realm results into one stream, so
 * any change to either table refills the adapter. Each refill then switches the screen between the
 * sport-specific empty state and the list content.
 */
package net.daldetra.android.controller.profile

import android.view.View
import app.list.RealmListController
import io.reactivex.Flowable
import io.realm.RealmResults
import logging.Logger
import app.model.Entry
import app.model.GemLog
import net.daldetra.android.APScreen
import net.daldetra.android.ensureDisposed
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.aputils.Sport
import oc.PhotoMenu

class CheckinsController : RealmListController() {

    override val screen: PhotoMenu get() {
        return APScreen.Checkins
    }

    val isHomeEnabled: Boolean
        get() = false

    override fun getEmptyMessage(): String
        {
            // The empty-state text depends on the current AppCore.sport, and any sport not listed
            // gets an empty string.
            return when (AppCore.sport) {
                Sport.Bike -> "Keep track of where your bike has taken you. Have fun and be safe!"
                Sport.Run -> "Keep track of where your running shoes have taken you. Have fun and be safe!"
                Sport.Hike -> "Keep track of where your boots have taken you. Have fun and be safe!"
                Sport.Ski -> "Keep track of where your skis / board have taken you. Have fun and be safe!"
                else -> ""
            }
        }

    override fun getEmptyTitle() = "Pin the Map with a Check-In"
    private var subtitle = ""
    lateinit var adapter: CheckinAdapter

    data class CheckinContainer(val gems: RealmResults<GemLog>, val trails: RealmResults<Entry>)

    override fun onAttach(view: View) {
        super.onAttach(view)

        /**
         * The adapter is set before query() runs, because the subscriber calls adapter.setItems
         * and reading the lateinit field earlier would throw.
         */
        adapter = CheckinAdapter(activity!!)
        recyclerView.adapter = adapter
        query()
    }

    fun query() {
        // Both queries leave out records whose rawStatus equals PendingDelete, so items queued for
        // deletion drop off the list at once.
        val gemsPending = realm.where(GemLog::class.java)
            .notEqualTo("rawStatus", UserItemStatus.PendingDelete.value)

        val trailsPending = realm.where(Entry::class.java)
            .notEqualTo("rawStatus", UserItemStatus.PendingDelete.value)

        // combineLatest waits until each result set has emitted once, then emits again whenever
        // either one changes, always pairing the newest gems with the newest trails.
        val flowable = Flowable.combineLatest(
            gemsPending.findAll().asFlowable(),
            trailsPending.findAll().asFlowable()
        ) { gems, trails -> CheckinContainer(gems, trails) }

        // Any earlier subscription is disposed first, so calling query() again does not leave two
        // streams filling the same adapter.
        subscription?.ensureDisposed()

        subscription = (
            flowable
                .doOnError { e -> Logger.error(e, "Error in Flowable for gems & trails in CheckinsController.query") }
                .subscribe { container ->
                    adapter.setItems(container.gems, container.trails)
                    // itemCount includes header rows, and an empty section adds none, so zero
                    // means both result sets are empty.
                    if (adapter.itemCount == 0) {
                        showEmptyState()
                    } else {
                        showContent()
                    }
                })
    }
}
