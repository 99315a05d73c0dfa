package net.daldetra.aputils.search

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import net.daldetra.aputils.api.ApiClient
import net.daldetra.aputils.api.ApiError
import org.json.JSONArray
import java.io.IOException
import java.util.ArrayList
import java.util.LinkedHashMap

class SynonymManager(private val context: Context,
                     private val synonymApi: ApiClient) {

    private fun getPreferences() = context.getSharedPreferences("net.daldetra.sharedprefs", Context.MODE_PRIVATE)

    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an Int.
     */
    private val syncIntervalMillis = 7 * 24 * 60 * 60 * 1000 // 1 week
    private var synonymCache: MutableMap<String, Array<String>>? = null
    private var lastSyncMillis = 0L

    /**
     * Gets the synonyms for the given word.  Returns null if we don't have any synonyms.
     */
    private suspend fun getSynonyms(subject: String): Array<String>? {
        // check if a re-sync is in order
        if (lastSyncMillis + syncIntervalMillis < System.currentTimeMillis()) {
            // The timestamp is set before fetching, so a failed sync is not retried until the next
            // interval. It starts at 0, so the first lookup always syncs.
            lastSyncMillis = System.currentTimeMillis()

            // sync the synonyms on another dispatcher and wait for it to finish
            withContext(Dispatchers.IO) {
                try {
                    fetchAndStore()
                } catch (e: Exception) {
                    Logger.error("Error syncing synonyms: $e")
                }
            }
        }

        if (synonymCache == null) {
            synonymCache = loadCache()
        }

        return synonymCache?.get(subject)
    }

    /**
     * With nothing stored this returns an empty map.
     */
    private fun loadCache() = LinkedHashMap<String, Array<String>>().apply {

        // load the existing data, if any
        val cacheStr = getPreferences()?.getString("net.daldetra.Synonyms", null) ?: return@apply

        val synsets = JSONArray(cacheStr)
        for (i in 0 until synsets.length()) {
            val jsonSynset = synsets.getJSONArray(i)
            val synset = Array<String>(jsonSynset.length()) { jsonSynset.getString(it) }
            // Every word maps to the same shared array. A word in several synsets keeps the last
            // one.
            for (word in synset) {
                put(word, synset)
            }
        }
    }

    /**
     * Load the synset from the server
     *
     * Synonyms are groups of words that are considered equal.  We fetch the latest synonym list
     * from the server and store it in shared prefs.
     */
    @Throws(IOException::class)
    private fun fetchAndStore() {
        try {
            val responseBody = synonymApi.fetchSearchSynonyms()
            val sharedPrefs = getPreferences() ?: return

            lastSyncMillis = System.currentTimeMillis()
            sharedPrefs.edit()
                .putString("net.daldetra.Synonyms", responseBody)
                .putLong("net.daldetra.SynonymsLastSynced", lastSyncMillis)
                .apply()

            synonymCache = loadCache()
        } catch (e: ApiError) {
            Logger.exception(e)
        }
    }

    suspend fun expandSynonyms(subjects: List<String>): List<Array<String>> {
        return ArrayList<Array<String>>().apply {
            for (subject in subjects) {
                // Empty subjects are dropped, so the result can be shorter than the input.
                if (subject.isNotEmpty()) {
                    // it's acceptable to return the same word we were passed in
                    add(getSynonyms(subject) ?: arrayOf(subject))
                }
            }
        }
    }
}
