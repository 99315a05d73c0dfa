package net.daldetra.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.hikingproject.android.R
import app.model.Gem
import app.model.GemIdEntry
import app.model.Package
import app.model.Ride
import app.model.TrailLink
import utils.PackageStateUtils
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.analytics.RemoteConfigManager
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.openPackageRealm
import net.daldetra.apcore.sync.SyncService
import net.daldetra.apcore.sync.packagesync.PackageSyncManager
import net.daldetra.apcore.sync.usersync.UserItem
import logging.Logger
import net.daldetra.aputils.api.OnxUser

object Utils {

    /**
     * Sent with the location settings intent and exposed through getRequestCode, so callers can
     * match the returned result.
     */
    private const val REQUEST_LOCATION_CODE = 61

    private fun openLocationSettings(activity: Activity, dialog: MaterialDialog, action: DialogAction) {
        activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_CODE)
    }

    fun toggleTodoGem(gemId: Int, context: Context) {

        PackageSyncManager.executePriorityWrite({
            val realm = AppCore.openDataRealm()
            try {
                // Check if the gem is already in todos
                var gemEntry: GemIdEntry? = realm.where<GemIdEntry>(GemIdEntry::class.java).equalTo("gem.id", gemId).findFirst()

                if (gemEntry != null) {
                    realm.beginTransaction()
                    // An entry already PendingDelete is left unchanged, so toggling again does not
                    // re-add it until the sync finishes.
                    if (gemEntry!!.status == UserItemStatus.New) {
                        // If it was already added but it is new, we can simply delete it as it will never be uploaded
                        gemEntry!!.deleteFromRealm()
                    } else if (gemEntry!!.status != UserItemStatus.PendingDelete) {
                        // Otherwise it was succesfully uploaded to we set to pending delete and upload to the server
                        gemEntry!!.status = UserItemStatus.PendingDelete
                    }
                    realm.commitTransaction()
                }
                else {
                    // Add the gem if it is not present
                    var gem: Gem? = realm.where<Gem>(Gem::class.java).equalTo("id", gemId).findFirst()
                    // If the gem is not in the data realm, nothing is written, but the sync below
                    // still starts.
                    if (gem != null) {
                        gemEntry = GemIdEntry()
                        gemEntry!!.gem = gem
                        gemEntry!!.status = UserItemStatus.New

                        // The entry is built outside the transaction and stored inside it.
                        realm.beginTransaction()
                        realm.copyToRealm(gemEntry!!)
                        realm.commitTransaction()
                    }

                }

                // Now run a sync of todos
                val types = listOf(UserItem.GemTodo)
                // Starts on every toggle, even when nothing was written.
                SyncService.startUserItemSync(types, context)

            } catch (exc: Exception) {
                Logger.error(exc,"Error adding todo")
            } finally {
                // Runs on every path, including an exception inside a transaction, before the
                // realm is closed.
                if (realm.isInTransaction) {
                    realm.cancelTransaction()
                }
                realm.close()
            }

        }, { error -> Logger.error(error, "Error adding todo") })


    }

    /**
     * Adds a trail as a todo, or removes it if it already is one
     * @param trailId
     */
    fun toggleTodoTrail(trailId: Int, context: Context) {
        // Same toggle rules as toggleTodoGem, applied to TrailLink and the TrailTodo sync.
        PackageSyncManager.executePriorityWrite({
            val realm = AppCore.openDataRealm()
            try {
                // Check if the trail is already in todos
                var trailLink: TrailLink? = realm.where<TrailLink>(TrailLink::class.java).equalTo("trail.id", trailId).findFirst()
                if (trailLink != null) {
                    realm.beginTransaction()
                    // A link already PendingDelete is left unchanged.
                    if (trailLink.status == UserItemStatus.New) {
                        // If it was already added but it is new, we can simply delete it as it will never be uploaded
                        trailLink.deleteFromRealm()
                    } else if (trailLink.status != UserItemStatus.PendingDelete) {
                        // Otherwise it was successfully uploaded to we set to pending delete and upload to the server
                        trailLink.status = UserItemStatus.PendingDelete
                    }
                    realm.commitTransaction()
                }
                else {
                    // Add the trail if not present
                    var ride: Ride? = realm.where<Ride>(Ride::class.java).equalTo("id", trailId).findFirst()
                    // If the trail is not in the data realm, nothing is written, but the sync
                    // still starts.
                    if (ride != null) {
                        trailLink = TrailLink()
                        trailLink.trail = ride
                        trailLink.status = UserItemStatus.New

                        realm.beginTransaction()
                        realm.copyToRealm(trailLink)
                        realm.commitTransaction()
                    }

                }

                // Lastly schedule sync of todos
                val types = listOf(UserItem.TrailTodo)
                SyncService.startUserItemSync(types, context)
            } catch (exc: Exception) {
                Logger.error(exc,"Error adding todo")
            } finally {
                // Runs on every path before close, including after an exception.
                if (realm.isInTransaction) {
                    realm.cancelTransaction()
                }
                realm.close()
            }
        }, { error -> Logger.error(error, "Error adding todo") })


    }


    /**
     * Builds a Dialog to inform the user that location services are disabled.
     * @param activity parent activity
     * @return Location disabled MaterialDialog.Builder not yet shown
     */
    fun buildLocationDisabledDialog(activity: Activity): MaterialDialog.Builder {
        // The callback ignores its dialog and action arguments and always opens location settings
        // with REQUEST_LOCATION_CODE.
        return MaterialDialog.Builder(activity)
                .positiveColorRes(R.color.gray2)
                .negativeColorRes(R.color.gray2)
                .negativeText(R.string.location_disable_negative)
                .positiveText(R.string.location_disable_positive)
                .onPositive { dialog, action -> openLocationSettings(activity, dialog, action) }

    }

    fun shouldShowPrompt(context: Context): Boolean {
        val user: OnxUser? = AppConfig.user
        val show: Boolean = user == null && Utils.isNetworkAvailable(context);
        // Show the prompt only if there's no user, the network is available and the app has been
        // launched at least the configured number of times (a count of 0 disables the prompt)
        if (show) {
            // Example: with a configured count of 3, launch counts 0 to 2 give false and 3 or more
            // give true. App.onCreate raises the launch count once per process start.
            return if (RemoteConfigManager.instance.loginPromptCount != 0L && AppConfig.launchCountSinceLoginPrompt >= RemoteConfigManager.instance.loginPromptCount) {
                true
            } else false
        }

        return false;
    }


    fun getRequestCode(): Int {
        return REQUEST_LOCATION_CODE
    }


    fun hideKeyboard(context: Context) {
        var imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Grab the window token from the activity's decor view, if the context is an activity
        var view = (context as? Activity)?.getWindow()?.getDecorView()
        view?.getWindowToken()?.let {
            imm.hideSoftInputFromWindow(it, 0)
        }
    }

    /**
     * True only when the active network has been validated by the system. A connected but
     * unvalidated network returns false.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetwork
        if (activeNetwork != null) {
            val networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
            if(networkCapabilities != null) {
                return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        }

        return false;
    }

    /**
     * Checks whether a Package is present on the disk or is Pending Download
     * @param packageId id of the Package to check
     * @return returns true if it is Pending or it exists on the device
     */
    fun isPackageAvailable(packageId: Int): Boolean {
        // Check pending downloads first
        val pendingPackageIds = PackageSyncManager.pendingPackageIds()
        // Pending downloads count as available before they reach the disk.
        if (pendingPackageIds.contains(packageId)) {
            return true
        }

        // If not there, check realm file
        AppCore.openPackageRealm().use { realm ->
            val pkg = realm.where<Package>(Package::class.java).equalTo("id", packageId).findFirst()
            // If it is being removed, show it as not available
            return pkg != null && !PackageStateUtils.needsRemoval(pkg)
        }
    }

    fun showKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
    fun getTrailUrl(trailId: Int): String? {
        // Get trail url and the id of its first segment
        val info = AppCore.openDataRealm().use {
            // A missing trail gives null here, so both the URL and the segment id become null.
            val ride: Ride? = it.where<Ride>(Ride::class.java).equalTo("id", trailId).findAll().firstOrNull()
            val trailUrl = ride?.notes
            // Also get segment id (by grabbing first segment id on ride)
            val segRef = ride?.packages?.firstOrNull()
            if (segRef == null) {
                Logger.warn("trailUrlInPartnerApp couldn't find trail " + trailId)
            }
            // The first segment's id is narrowed to Int.
            Pair(trailUrl, segRef?.id?.toInt())
        }

        // The URL is returned only if it is non-empty and the first segment's id, checked as a
        // package id, is pending or stored and not removed. Otherwise the result is null.
        val url:String? = info.first
        val segId = info.second

        // Make sure the trail is actually on the disk before using the URL
        return if (!url.isNullOrEmpty() && (segId?.let { Utils.isPackageAvailable(it) } == true) )
        {
            url
        } else {
            null
        }

    }
}
