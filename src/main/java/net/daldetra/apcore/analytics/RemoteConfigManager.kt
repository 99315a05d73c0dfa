package net.daldetra.apcore.analytics

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import net.daldetra.apcore.RemoteConfigDefaults
import org.json.JSONArray
import org.json.JSONObject
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import timber.log.Timber

/**
 * Only reachable through initialize(), which returns the single lazily built instance.
 */
class RemoteConfigManager private constructor() {

    var firebaseConfig: FirebaseRemoteConfig? = null

    val loginPromptCount: Long
        get() {
            try {
                // Long.MAX_VALUE when the config is missing or fails, so no finite count reaches
                // it.
                return firebaseConfig?.getLong("showLoginOnLaunchCount") ?: Long.MAX_VALUE
            } catch (e: Exception) {
                Timber.e(e, "Error parsing showLoginOnLaunchCount from FirebaseRemoteConfig")
                return Long.MAX_VALUE
            }

        }

    val isOnxLoginEnabled: Boolean
        get() {
            try {
                // The flags read false whenever the config is absent or throws.
                return firebaseConfig?.getBoolean("showOnxLogin") ?: false
            } catch (e: Exception) {
                Timber.e(e, "Error parsing showOnxLogin from FirebaseRemoteConfig")
                return false
            }

        }

    val isOnxTrailPreviewCardEnabled: Boolean
        get() {
            try {
                return firebaseConfig?.getBoolean("showOnxButtonTrailPreviewCard") ?: false
            } catch (e: Exception) {
                Timber.e(e, "Error parsing showOnxButtonTrailPreviewCard from FirebaseRemoteConfig")
                return false
            }

        }

    val isOnxTrailDetailsHeaderEnabled: Boolean
        get() {
            try {
                return firebaseConfig?.getBoolean("showOnxButtonTrailDetailsHeader") ?: false
            } catch (e: Exception) {
                Timber.e(e, "Error parsing showOnxButtonTrailDetailsHeader from FirebaseRemoteConfig")
                return false
            }

        }

    val termsOfUseText: String?
        get() = getActiveRuleText("termsOfUseCustomText")

    val privacyPolicyText: String?
        get() = getActiveRuleText("privacyPolicyCustomText")

    /**
     * Returns the text of the first rule, in array order, that is active today. Returns null for
     * an empty value, for no active rule, or for any parse error. A single bad entry or date
     * discards every rule, because the catch wraps the whole loop.
     */
    private fun getActiveRuleText(rule: String): String? {
        try {
            val rulesText = firebaseConfig?.getString(rule)
            if (rulesText != null && rulesText.isNotEmpty()) {
                val rules = ArrayList<DatedTextRule>()
                val ruleData = JSONArray(rulesText)
                val ruleCount = ruleData.length()
                for (i in 0 until ruleCount) {
                    // Entries without non-empty text are skipped rather than failing the parse.
                    val rule = DatedTextRule.parseRule(ruleData.getJSONObject(i))
                    if (rule != null) {
                        rules.add(rule)
                    }
                }

                for (nextRule in rules) {
                    if (nextRule.isActive) {
                        return nextRule.text
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error parsing $rule from FirebaseRemoteConfig")
        }

        return null
    }

    class DatedTextRule internal constructor(private val startDate: Date?, private val endDate: Date?, val text: String) {

        internal val isActive: Boolean
            get() {
                // 86400000 ms per day: compare whole days
                val currentDayMs = Date().time / 86400000L
                val startDayMs = if (startDate != null) startDate.time / 86400000L else 0L
                val endDayMs = if (endDate != null) endDate.time / 86400000L else Long.MAX_VALUE
                // Inclusive at both ends, with missing bounds left open. Example: a start of
                // 172800000 ms is day 2, a current time of 3.5 days is day 3, so the rule is
                // active if the end day is 3 or later.
                return startDayMs <= currentDayMs && currentDayMs <= endDayMs
            }

        companion object {

            internal fun parseRule(json: JSONObject): DatedTextRule? {
                val text = json.optString("text", null)
                if (text != null && text.isNotEmpty()) {
                    // A malformed date throws here, and getActiveRuleText catches it and returns
                    // null.
                    val startDate = if (!json.isNull("startDate")) ruleDateFormat.parse(json.getString("startDate")) else null
                    val endDate = if (!json.isNull("endDate")) ruleDateFormat.parse(json.getString("endDate")) else null
                    return DatedTextRule(startDate, endDate, text)
                }
                return null
            }
        }
    }

    companion object {

        private val ruleDateFormatter = lazy { SimpleDateFormat("yyyy-d-M HH:mm:ss Z") }
        private var debugEnabled = false

        /**
         * Built once, so debugEnabled is read only on the first access. Later initialize() calls
         * cannot change the settings.
         */
        private val instance: RemoteConfigManager by lazy {
            val manager = RemoteConfigManager()

            manager.firebaseConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()

            if (debugEnabled) {
                // Debug builds pass 3600 seconds to the settings builder
                configSettings.setMinimumFetchIntervalInSeconds(3600L)
            }

            val config = configSettings.build()

            // None of these tasks is awaited. Reads made before fetchAndActivate completes see the
            // defaults or previously activated values.
            manager.firebaseConfig?.setConfigSettingsAsync(config)
            manager.firebaseConfig?.setDefaultsAsync(RemoteConfigDefaults.defaults)

            val result = manager.firebaseConfig?.fetchAndActivate()
            result?.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Timber.d(task.exception, "FirebaseRemoteConfig fetchAndActivate failed")
                }
            }

            // Returned whatever the fetch outcome, since a failure is only logged.
            manager
        }

        private val ruleDateFormat: DateFormat
            get() = ruleDateFormatter.value

        fun initialize(debug: Boolean = false): RemoteConfigManager {
            debugEnabled = debug

            return instance
        }

        fun getInstance(): RemoteConfigManager = instance

    }


}
