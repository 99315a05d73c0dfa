/*
 * Persistent user profile holding identity, login type, sync and update dates and the preferred
 * distance unit, shared through one lazily loaded instance.
 */
package com.fenvelio.android.user

import com.fenvelio.android.util.MTBDistanceUnits.UnitType
import net.watchoutforlava.persistence.PersistentObjectFactory
import net.watchoutforlava.persistence.WOPersistentObject
import java.io.File
import java.io.IOException
import java.util.Date

/*
 * Model object to represent the user profile
 * The profile is stored on disk and read back by loadCache if it isn't already available
 */
open class UserProfile : WOPersistentObject() {
    /**
     * Identity fields can be read from outside but set only inside this class.
     */
    var userId: Int? = null
        private set

    var firstName: String? = null
        private set

    var lastName: String? = null
        private set

    var username: String? = null
        private set
    private var fbId: String? = null
    private var loginType: LoginType? = null

    private var lastSyncDate: Date? = null
    private var lastSplashDate: Date? = null
    private var lastUpdateVersionCode: Int? = null
    private var userUnitType: UnitType? = null
    private var lastUpdateCheckDate: Date? = null

    enum class LoginType {
        LoginTypeFenveLio,
        LoginTypeFacebook
    }


    companion object {


        private const val serialVersionUID = 1718080145955195676L


        /**
         * Name of the file in the storage directory that loadCache reads.
         */
        val cacheName = "UserProfile"

        var instance: UserProfile? = null

        @Throws(IOException::class, ClassNotFoundException::class)
        fun loadCache(): UserProfile? {

            // The disk is read only while instance is null; a missing file leaves it null, so the
            // next call tries again.
            if (instance == null) {

                val directory = PersistentObjectFactory.storageDirectory()

                val inputFile = File(directory, cacheName)
                if (inputFile.exists()) {
                    // The as? cast turns a stored object of another type into null rather than
                    // throwing.
                    instance = PersistentObjectFactory.readObject(inputFile) as? UserProfile
                }
            }

            return instance

        }

    }
}
