/*
 * Runs title searches for areas, trails and gems against the local data Realm and against a remote
 * search call, and passes results to caller-supplied handlers on the main thread. Each offline
 * query gets its title filter from addTitleQuery, which either matches the whole text or builds
 * one group of synonym alternatives per word. Area, trail and gem reads each run on their own
 * single-thread dispatcher, so each Realm is opened, read and closed on one thread. The trail
 * search starts its query asynchronously; when an app and a network are present it also queries
 * gems and merges both lists before handing them over.
 */
package net.daldetra.android.controller.search

import android.content.Context
import app.model.AreaSearchItem
import app.model.Gem
import app.model.GemSearchItem
import app.model.Ride
import app.model.SortableTrailItem
import app.model.Spot
import app.model.TrailSearchItem
import io.realm.Case
import io.realm.RealmQuery
import io.realm.Sort
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.models.AreaSearchItemType
import net.daldetra.apcore.models.toTrailDifficulty
import net.daldetra.apcore.openDataRealm
import net.daldetra.aputils.search.SynonymManager
import logging.Logger
import net.daldetra.android.Utils

/**
 * Service to handle searching offline/online
 */
class SearchService(
    private val coroutineScope: CoroutineScope,
    private val context: Context
) {
    /**
     * Each dispatcher has one thread and lives in the companion, so it is shared by every
     * SearchService instance and searches of the same kind run one after another.
     */
    companion object {
        private val areasDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        private val trailsDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        private val gemsDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }
    /**
     * Stays null when AppCore.appInfo is null at construction, and addTitleQuery then falls back
     * to one plain contains match.
     */
    private var synonymManager: SynonymManager? = null

    init {
        AppCore.appInfo?.let {
            synonymManager = SynonymManager(context, it)
        }
    }

    /**
     * Adds conditions to the given query in place and returns nothing, so callers must call it
     * before sort, limit and findAll.
     */
    private suspend fun <E> addTitleQuery(searchText: String, query: RealmQuery<E>) {
        if (synonymManager == null) {
            // With no synonym manager, the title must hold the whole trimmed text, ignoring case.
            query.contains("title", searchText.trim(), Case.INSENSITIVE)
        } else {
            // The text is lowercased and split on spaces and hyphens, so "Big-Loop Trail" gives
            // three words. Each word's synonym list becomes one OR group of words the title holds,
            // and Realm joins the groups with AND. first() throws if a group is empty.
            synonymManager!!.expandSynonyms(searchText.lowercase().split(' ', '-')).forEach { synonymQuery ->
                query.beginGroup()
                    .contains("title", synonymQuery.first(), Case.INSENSITIVE)
                // The first alternative was added before the loop, so the loop starts at index 1
                // and ORs each remaining one into the same group.
                for (i in 1 until synonymQuery.size) {
                    query.or()
                        .contains("title", synonymQuery[i], Case.INSENSITIVE)
                }
                // Closing the group keeps each word's alternatives apart, so two words whose
                // synonym lists are [a, b] and [c] give (a OR b) AND c.
                query.endGroup()
            }
        }
    }
    
    /**
     * Returns once the coroutine is launched, not when results are ready; the handler runs later
     * with at most 10 areas.
     */
    suspend fun searchAreasOffline(searchString: String, areaResultsHandler: (List<AreaSearchItem>) -> Unit) {
        coroutineScope.launch(areasDispatcher) {
            val areaSearchItems = ArrayList<AreaSearchItem>()
            // use closes the Realm when the block ends, so the fields needed are copied into
            // AreaSearchItem objects inside it.
            AppCore.openDataRealm().use { realm ->
                val query = realm.where(Spot::class.java)
                addTitleQuery(searchString, query)
                val areas = query
                        .limit(10)
                        .findAll()
                // Areas with a null title are dropped and not replaced, so fewer than ten items
                // may reach the handler.
                for (area in areas) {
                    if (area.title != null) {
                        // Area
                        areaSearchItems.add(AreaSearchItem(AreaSearchItemType.AREA, area.id, area.title!!,
                                area.parent?.title ?: "", true, area.t, area.b, area.r, area.l
                        ))
                    } else {
                        Logger.log("Stripping area ${area.id} from search results due to blank title")
                    }
                }
            }
            withContext(Dispatchers.Main) {
                areaResultsHandler(areaSearchItems)
            }
        }
    }

    /**
     * Suspends until the call and handlers finish. A null appInfo gives null results and no
     * handler call. The Main-thread block sits inside the try, so handler exceptions are also
     * logged rather than thrown.
     */
    suspend fun searchOnline(searchString: String, areaResultsHandler: (List<AreaSearchItem>) -> Unit,
                             trailsGemsResultsHandler: (List<SortableTrailItem>) -> Unit) {
        withContext(Dispatchers.IO) {
            try {
                val searchResults = AppCore.appInfo?.search(searchString)
                withContext(Dispatchers.Main) {
                    searchResults?.let {
                        val areas = it.areas
                        // At most five areas are passed on; trails are passed on uncapped.
                        areaResultsHandler(if (areas.size > 5) areas.subList(0, 5) else areas)
                        trailsGemsResultsHandler(it.trails)
                    }
                }
            } catch (e: Exception) {
                Logger.log("Error from search api: ${e.message}")
            }
        }
    }

    suspend fun searchTrailsGemsOffline(searchString: String, trailGemResultsHandler: (List<SortableTrailItem>) -> Unit) {
        // The trail query starts at once on its own thread while the connectivity check below
        // runs.
        val highestScoredTrailsDeferred = coroutineScope.async(trailsDispatcher) {
            AppCore.openDataRealm().use { realm ->
                val query = realm.where(Ride::class.java)
                addTitleQuery(searchString, query)

                // The 100 highest scoreAvg trails are kept, so lower-scored matches are dropped.
                val trails =
                        query.sort("scoreAvg", Sort.DESCENDING)
                                .limit(100)
                                .findAll()
                val list = ArrayList<SortableTrailItem>()
                for (trail in trails) {
                    list.add(
                            TrailSearchItem(
                                    trail.id, trail.toTrailDifficulty(), trail.title ?: "",
                                    trail.laps, trail.scoreAvg, trail.scoreCount, trail.summary,
                                    trail.t, trail.b, trail.r, trail.l,
                                    true
                            )
                    )
                }
                list
            }
        }

        // With no app or no network, gems are skipped and only trails are delivered, in the
        // query's scoreAvg order.
        if (AppCore.app == null || !Utils.isNetworkAvailable(context)) {
            withContext(Dispatchers.Main) { trailGemResultsHandler(highestScoredTrailsDeferred.await()) }
            return
        }
        // Gems are read on a third thread while the trail query may still be running.
        val otherItems = withContext(gemsDispatcher) {
            AppCore.openDataRealm().use { realm ->
                val query = realm.where(Gem::class.java)
                addTitleQuery(searchString, query)

                val otherItems = query.sort("scoreAvg", Sort.DESCENDING)
                        .limit(100)
                        .findAll()

                val otherList = ArrayList<SortableTrailItem>()

                for (otherItem in otherItems) {
                    otherList.add(
                            GemSearchItem(
                                    otherItem.id,
                                    otherItem.title ?: "",
                                    otherItem.scoreAvg,
                                    otherItem.scoreCount,
                                    "${otherItem.label}, ${otherItem.subtitle}",
                                    otherItem.x,
                                    otherItem.y,
                                    true
                            )
                    )
                }
                otherList
            }
        }
        // The trail list is an ArrayList, so the gems can be appended to it directly.
        val highestScoredTrails = highestScoredTrailsDeferred.await()
        highestScoredTrails.addAll(otherItems)
        // The merged order comes from SortableTrailItem's own comparison, not from the scoreAvg
        // order of the queries.
        highestScoredTrails.sort()
        withContext(Dispatchers.Main) { trailGemResultsHandler(highestScoredTrails) }
    }
}
