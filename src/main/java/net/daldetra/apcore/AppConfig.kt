/*
 * Exposes app settings as typed properties stored in one SharedPreferences file, and overrides the
 * preferences source and build-number key of MeasurementSettings. The setters for photos, races
 * and labels write with commit() and then post a SettingsChangedEvent on the default EventBus, so
 * subscribers run only after the value has been written. The other setters use apply() and post no
 * event. Each getter supplies its own default for when the key has never been written.
 */
package net.daldetra.apcore

import android.content.Context
import android.content.SharedPreferences
import events.SettingsChangedEvent
import app.measure.MeasurementSettings
import org.greenrobot.eventbus.EventBus

/**
 * Settings kept in the "net.daldetra.sharedprefs" file. preferences is null while
 * AppCore.appContext is null: getters then return their defaults and setters return without
 * storing anything.
 */
object AppConfig : MeasurementSettings() {

    /**
     * Changing any of these key strings leaves values saved under the old key unread, so the
     * getters fall back to their defaults.
     */
    private val KEY_SHOW_ONBOARDING = "SHOW_ONBOARDING"
    private val KEY_SHOW_PHOTOS = "SHOW_PHOTOS"
    private val KEY_SHOW_RACES = "SHOW_RACES"
    private val KEY_SHOW_LABELS = "SHOW_LABELS"
    private val KEY_SHOW_RECORD_TIP = "SHOW_RECORD_TIP"
    private val KEY_REALM_COMPACTED = "REALM_COMPACTED"
    private val KEY_BUILD_NUM = "BUILD_NUM"

    val prefsName: String
        get() = PREFS_NAME

    /**
     * This is looked up again on every access, so each getter or setter call goes through the
     * current context. Mode 0 is Context.MODE_PRIVATE.
     */
    override val preferences: SharedPreferences?
        get() = AppCore.appContext?.getSharedPreferences(PREFS_NAME, 0)

    /**
     * Reads true until something stores false.
     */
    var showOnboarding: Boolean
        get() = preferences?.getBoolean(KEY_SHOW_ONBOARDING, true) ?: true
        set(value) {
            val editor = preferences?.edit() ?: return
            editor.putBoolean(KEY_SHOW_ONBOARDING, value)
            editor.apply()
        }

    var showPhotos: Boolean
        get() = preferences?.getBoolean(KEY_SHOW_PHOTOS, false) ?: false
        set(value) {
            val editor = preferences?.edit() ?: return
            editor.putBoolean(KEY_SHOW_PHOTOS, value)
            // commit() finishes writing before the event below is posted. apply(), used by the
            // setters without an event, returns before the disk write completes.
            editor.commit()
            EventBus.getDefault().post(SettingsChangedEvent())
        }

    var showRaces: Boolean
        get() = preferences?.getBoolean(KEY_SHOW_RACES, false) ?: false
        set(value) {
            val editor = preferences?.edit() ?: return
            editor.putBoolean(KEY_SHOW_RACES, value)
            editor.commit()
            EventBus.getDefault().post(SettingsChangedEvent())
        }

    var showLabels: Boolean
        get() = preferences?.getBoolean(KEY_SHOW_LABELS, true) ?: true
        set(value) {
            val editor = preferences?.edit() ?: return
            editor.putBoolean(KEY_SHOW_LABELS, value)
            editor.commit()
            EventBus.getDefault().post(SettingsChangedEvent())
        }

    var showRecordTip: Boolean
        get() = preferences?.getBoolean(KEY_SHOW_RECORD_TIP, true) ?: true
        set(value) {
            val editor = preferences?.edit() ?: return
            editor.putBoolean(KEY_SHOW_RECORD_TIP, value)
            editor.apply()
        }

    /**
     * Reads 0 until a value has been stored.
     */
    var realmCompactedTime: Long
        get() = preferences?.getLong(KEY_REALM_COMPACTED, 0) ?: 0
        set(value) {
            val editor = preferences?.edit() ?: return
            editor.putLong(KEY_REALM_COMPACTED, value)
            editor.apply()
        }

    /**
     * The key is written inline here rather than held in a constant, so the getter and setter must
     * keep the same string.
     */
    var launchCountSinceLoginPrompt: Int
        get() = preferences?.getInt("LAUNCH_COUNT_SINCE_LOGIN_PROMPT", 0) ?: 0
        set(value) {
            val editor = preferences?.edit() ?: return
            editor.putInt("LAUNCH_COUNT_SINCE_LOGIN_PROMPT", value)
            editor.apply()
        }

    /**
     * For example, the package "a.b" gives "a.b.BUILD_NUM".
     */
    override fun getBuildNumberKey(context: Context): String {
        return context.packageName + "." + KEY_BUILD_NUM
    }

    /**
     * This is declared after the getters that use it. That is fine because they read it only when
     * called, after the object has been initialised.
     */
    private val PREFS_NAME = "net.daldetra.sharedprefs"

}
