/*
 * Shows the user's saved gems and trails as one list that updates live as the database changes. On
 * attach it creates the adapter and binds it to the recycler view, then calls queryTodos.
 * queryTodos runs two async Realm queries that skip entries pending deletion, merges their result
 * streams, and passes each combined pair to the adapter before switching between the empty and
 * content views.
 */
package net.daldetra.android.controller.profile

import android.view.View

import app.model.GemIdEntry
import app.model.TrailLink

import io.reactivex.Flowable

import io.realm.RealmResults
import io.realm.kotlin.where

import oc.PhotoMenu

import net.daldetra.android.APScreen
import net.daldetra.android.ensureDisposed
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.aputils.Sport

import logging.Logger

import app.list.RealmListController

class TodosController : RealmListController() {

    override val screen: PhotoMenu get() = APScreen.Todos

    fun isMapEnabled() = false

    override fun getEmptyMessage(): String {
        val sport = AppCore.sport
        // Sports without a case here get an empty message.
        return when (sport) {
            Sport.Bike -> "Explore fun rides and trails and save them to your itinerary. We dare you to see it all!"
            Sport.Hike -> "Explore fun hikes, trails or gems and save them to your itinerary. We dare you to see it all!"
            Sport.Run -> "Explore fun runs, trails or gems and save them to your itinerary. We dare you to see it all!"
            Sport.Ski -> "Explore fun ascents and ski lines and save them to your itinerary. We dare you to see it all!"
            else -> ""
        }
    }

    /**
     * Throws if AppCore.sport is null, because the !! assertion fails.
     */
    override fun getEmptyTitle() = "Find the perfect ${AppCore.sport!!.itemName} for You!"

    private var searchQuery = ""

    private var filterText = ""

    lateinit var adapter: TodoAdapter

    data class TodoHolder(val gems: RealmResults<GemIdEntry>, val trails: RealmResults<TrailLink>)

    // region Controller lifecycle

    override fun onAttach(view: View) {
        super.onAttach(view)

        /**
         * Created before queryTodos so that the first emission finds the lateinit adapter
         * initialized.
         */
        adapter = TodoAdapter(activity!!)
        recyclerView.adapter = adapter

        queryTodos()
    }

    // endregion

    fun queryTodos() {
        val queriedGems = realm.where<GemIdEntry>()
            .notEqualTo("rawStatus", UserItemStatus.PendingDelete.value)
        val queriedTrails = realm.where<TrailLink>()
            .notEqualTo("rawStatus", UserItemStatus.PendingDelete.value)

        val gemFlowable = queriedGems.findAllAsync().asFlowable()
        val trailFlowable = queriedTrails.findAllAsync().asFlowable()

        // Dispose any earlier subscription first so that repeated calls do not leave two streams
        // updating the adapter.
        subscription?.ensureDisposed()
        // combineLatest emits only after both queries have delivered once, then again on every
        // later change to either, pairing the newest results of both.
        subscription = Flowable.combineLatest(gemFlowable, trailFlowable) { gemResults, trailResults ->
            TodoHolder(gemResults, trailResults)
        }.doOnError {
            Logger.report(it, "Error in Flowable for gems & trails in TodosController.query")
        }.subscribe {
            adapter.setItems(it.gems, it.trails)
            if (adapter.itemCount == 0) {
                showEmptyState()
            } else {
                showContent()
            }
        }
    }
}
