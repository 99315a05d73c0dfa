/*
 * Keeps app settings in a private SharedPreferences file, looking the file up on each access. The
 * race, label and photo toggles write with commit and then post a PreferenceChangedEvent on the
 * default EventBus so subscribers can refresh. The other settings write with apply and post
 * nothing.
 */
package net.daldetra.apcore

import android.content.Context
import android.content.SharedPreferences
import org.greenrobot.eventbus.EventBus
import events.PreferenceChangedEvent
import measurement.MeasurementUnits

/**
 * Settings stored in the "net.daldetra.sharedprefs" file; when there is no context,
 * getters return their defaults and setters do nothing.
 */
object AppPreferences : MeasurementUnits() {
    private val showOnboardingKey = "SHOW_ONBOARDING"
    private val showPhotosKey = "SHOW_PHOTOS"
    private val showRacesKey = "SHOW_RACES"
    private val showLabelsKey = "SHOW_LABELS"
    private val showRecordTipKey = "SHOW_RECORD_TIP"
    private val realmCompactedKey = "REALM_COMPACTED"
    private val buildNumKey = "BUILD_NUM"

    var showRaces: Boolean
        get() = preferences?.getBoolean(showRacesKey, false) ?: false
        set(showRaces) {
            preferences?.edit()?.let { editor ->
                editor.putBoolean(showRacesKey, showRaces)
                // commit writes synchronously, so the event below goes out only after the new
                // value is stored and readable.
                editor.commit()
                EventBus.getDefault().post(PreferenceChangedEvent())
            }
        }

    var showRecordTip: Boolean
        get() = preferences?.getBoolean(showRecordTipKey, true) ?: true
        set(showRecordTip) {
            preferences?.edit()?.let { editor ->
                editor.putBoolean(showRecordTipKey, showRecordTip)
                // apply persists in the background; no event is posted for this setting.
                editor.apply()
            }
        }

    /**
     * For package "a.b" the key is "a.b.BUILD_NUM".
     */
    override fun getBuildKey(context: Context): String = context.packageName + "." + buildNumKey
    /**
     * A fresh lookup on every call, so it returns null until AppCore.appContext is set.
     */
    override fun getPreferences(): SharedPreferences? =
        AppCore.appContext?.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)

    val preferencesName: String = "net.daldetra.sharedprefs"
    /**
     * Reads 0 when no compaction time has been stored.
     */
    var realmCompactedTime: Long
        get() = preferences?.getLong(realmCompactedKey, 0) ?: 0
        set(realmCompactedTime) {
            preferences?.edit()?.let { editor ->
                editor.putLong(realmCompactedKey, realmCompactedTime)
                editor.apply()
            }
        }

    var showLabels: Boolean
        get() = preferences?.getBoolean(showLabelsKey, true) ?: true
        set(showLabels) {
            preferences?.edit()?.let { editor ->
                editor.putBoolean(showLabelsKey, showLabels)
                editor.commit()
                // Posted after the commit, just as for showRaces and showPhotos.
                EventBus.getDefault().post(PreferenceChangedEvent())
            }
        }

    var showOnboarding: Boolean
        get() = preferences?.getBoolean(showOnboardingKey, true) ?: true
        set(showOnboarding) {
            preferences?.edit()?.let { editor ->
                editor.putBoolean(showOnboardingKey, showOnboarding)
                editor.apply()
            }
        }

    var showPhotos: Boolean
        get() = preferences?.getBoolean(showPhotosKey, false) ?: false
        set(showPhotos) {
            preferences?.edit()?.let { editor ->
                editor.putBoolean(showPhotosKey, showPhotos)
                editor.commit()
                EventBus.getDefault().post(PreferenceChangedEvent())
            }
        }
}
