/*
 * Stores app-wide settings in SharedPreferences supplied by a subclass: a build number, the last
 * package cache date, the signed-in user, the map base layer, the measurement system and the
 * terms-agreed version. The cache date drives a 24-hour expiry check. When preferences is null,
 * getters return null or fixed defaults and setters write nothing. Setting the user or base layer
 * posts an EventBus event, and the user setter also calls every callback in listeners.
 */
package app.measure

import android.content.Context
import android.content.SharedPreferences
import cache.Expiring
import common.UserLogoutEvent
import events.BaseLayerChangedEvent
import java.util.Date
import java.util.concurrent.locks.ReentrantLock
import net.daldetra.aputils.MeasurementSystem
import net.daldetra.aputils.api.OnxUser
import net.daldetra.aputils.map.MapBaseLayer
import org.greenrobot.eventbus.EventBus

abstract class MeasurementSettings : Expiring {
    /**
     * Key for the build number, derived from the context by the subclass.
     */
    abstract fun getBuildNumberKey(context: Context): String
    abstract val preferences: SharedPreferences?

    /**
     * Gets whether this resource has expired. Defaults to checking on a 24h cycle
     */
    override fun isExpired(): Boolean {
        // No stored date counts as expired, which forces a refresh the first time.
        getLastPackageCacheDate() ?: return true
        val interval: Long = Date().time - getLastPackageCacheDate()!!.time
        // 24 * 3600000 ms is 86,400,000 ms, one day. A cache saved 23 h ago (82,800,000 ms) is
        // still valid; one saved exactly 24 h ago is expired.
        return interval >= 24 * 3600000
    }

    fun getBuildNumber(context: Context): Int? {
        val key = getBuildNumberKey(context)
        // Returns 0 when preferences exist but nothing was saved; null only when preferences is
        // null.
        return preferences?.getInt(key, 0)
    }

    fun setBuildNumber(context: Context, value: Int) {
        val edit: SharedPreferences.Editor? = preferences?.edit()
        val key = getBuildNumberKey(context)
        edit?.putInt(key, value)
        edit?.commit()
    }

    fun getLastPackageCacheDate(): Date? {
        // 0 is the missing default, so a stored time of 0 or less reads back as null, the same as
        // never set.
        val t: Long? = preferences?.getLong(PACKAGE_CACHE_DATE_KEY, 0)
        var result: Date? = null
        if (t != null && t > 0) {
            result = Date(t)
        }
        return result

    }

    /**
     * Passing null clears the key, so isExpired reports true next time.
     */
    fun setLastPackageCacheDate(value: Date?) {
        val edit: SharedPreferences.Editor? = preferences?.edit()
        if (value != null) {
            edit?.putLong(PACKAGE_CACHE_DATE_KEY, value.time)
            edit?.commit()
        } else {
            edit?.remove(PACKAGE_CACHE_DATE_KEY)
            edit?.commit()
        }
    }

    var user: OnxUser?
    get() {
        val id = preferences?.getLong(USER_ID_KEY, 0)
        val first = preferences?.getString(USER_FIRST_KEY, null)
        val last = preferences?.getString(USER_LAST_KEY, null)
        val email = preferences?.getString(USER_EMAIL_KEY, null)
        val avatar = preferences?.getString(USER_AVATAR_KEY, null)
        val isAdministrator = preferences?.getBoolean(USER_ADMINISTRATOR_KEY, false) ?: false
        val memberSince = preferences?.getLong(USER_MEMBER_SINCE_KEY, 0) ?: 0
        val points = preferences?.getInt(USER_POINTS_KEY, 0) ?: 0
        val termsAccepted = preferences?.getBoolean(USER_TERMS_ACCEPTED_KEY, false) ?: false
        val onxId =  preferences?.getString(USER_ONX_ID_KEY, null)

        // A user is rebuilt only when id is positive and first name, last name and email are all
        // stored. Optional fields fall back to null, false or 0.
        if (id != null && id > 0
            && first != null
            && last != null
            && email != null)
            return OnxUser(id, email, first, last, avatar, isAdministrator,
                memberSince, points, termsAccepted, onxId)

        return null
    }

    set(value) {
        val edit = preferences?.edit()
        if (value != null) {

            edit?.putLong(USER_ID_KEY, value.id)
            edit?.putString(
                USER_FIRST_KEY, value.firstName)
            edit?.putString(
                USER_LAST_KEY, value.lastName)
            edit?.putString(
                USER_EMAIL_KEY, value.email)
            if (value.avatar != null)
                edit?.putString(
                    USER_AVATAR_KEY, value.avatar)
            edit?.putBoolean(USER_ADMINISTRATOR_KEY, value.isAdministrator)
            edit?.putLong(USER_MEMBER_SINCE_KEY, value.memberSince)
            edit?.putInt(USER_POINTS_KEY, value.points)
            edit?.putBoolean(USER_TERMS_ACCEPTED_KEY, value.termsAccepted)
            edit?.putString(USER_ONX_ID_KEY, value.onxId)

            EventBus.getDefault().post(UserHolder(value))
        } else {
            // Removing the id alone already makes the getter return null; the terms-agreed version
            // is cleared too, so termsAgreedVersion reads null afterwards.
            edit?.remove(USER_ID_KEY)
            edit?.remove(USER_FIRST_KEY)
            edit?.remove(USER_LAST_KEY)
            edit?.remove(USER_EMAIL_KEY)
            edit?.remove(USER_AVATAR_KEY)
            edit?.remove("TERMS_AGREED_IN_VERSION")
            EventBus.getDefault().post(UserLogoutEvent())
        }
        // One synchronous commit writes every put or remove above together.
        edit?.commit()

        // Callbacks receive the new value, which is null on logout, after the commit.
        for (callback in listeners) {
            callback.onUserReady(value)
        }
    }

    var baseLayer: MapBaseLayer
    get() {
        // Terrain is used when nothing is stored or preferences is null. valueOf throws
        // IllegalArgumentException if the stored string names no MapBaseLayer constant.
        val base = preferences?.getString(BASE_LAYER_KEY, MapBaseLayer.Terrain.name)
            ?: MapBaseLayer.Terrain.name
        return MapBaseLayer.valueOf(base)
    }

    set(value) {
        val edit: SharedPreferences.Editor? = preferences?.edit()
        edit?.putString(BASE_LAYER_KEY, value.name)
        edit?.commit()

        // Posted after the commit, so subscribers that read baseLayer see the new value.
        EventBus.getDefault().post(BaseLayerChangedEvent())
    }

    var measurementSystem: MeasurementSystem
    get() {
        // Imperial is the default here, and the same valueOf rule applies.
        val result =
            preferences?.getString(MEASUREMENT_SYSTEM_KEY, MeasurementSystem.Imperial.name)
                ?: MeasurementSystem.Imperial.name
        return MeasurementSystem.valueOf(result)
    }

    set(value) {
        val edit: SharedPreferences.Editor? = preferences?.edit()
        edit?.putString(MEASUREMENT_SYSTEM_KEY, value.name)
        edit?.commit()
    }

    var termsAgreedVersion: String?
    get() {
        // Uses the same literal key that the user setter removes on logout.
        return preferences?.getString("TERMS_AGREED_IN_VERSION", null)
    }

    set(value) {
        val preference: SharedPreferences? = preferences
        if (preference != null) {
            val editor: SharedPreferences.Editor = preference.edit()
            editor.putString("TERMS_AGREED_IN_VERSION", value)
            editor.commit()
        }
    }

    /**
     * Callbacks that the user setter calls after every change.
     */
    private val listeners = ArrayList<UserCallback>()
    private val lock: ReentrantLock = ReentrantLock()

    companion object {
        // Preference keys; renaming any of them orphans values already stored under the old
        // string.
        private const val PACKAGE_CACHE_DATE_KEY = "LAST_PACKAGE_CACHE_DATE"
        private const val MEASUREMENT_SYSTEM_KEY = "MEASUREMENT_SYSTEM"
        private const val USER_ID_KEY = "USER_ID"
        private const val USER_FIRST_KEY = "USER_FIRST"
        private const val USER_LAST_KEY = "USER_LAST"
        private const val USER_EMAIL_KEY = "USER_EMAIL"
        private const val USER_AVATAR_KEY = "USER_AVATAR"
        private const val USER_ADMINISTRATOR_KEY = "USER_ADMINISTRATOR"
        private const val USER_MEMBER_SINCE_KEY = "USER_MEMBER_SINCE"
        private const val USER_POINTS_KEY = "USER_POINTS"
        private const val USER_TERMS_ACCEPTED_KEY = "USER_TERMS_ACCEPTED"
        private const val USER_ONX_ID_KEY = "USER_ONX_ID"
        private const val BASE_LAYER_KEY = "BASE_LAYER"
    }
}
