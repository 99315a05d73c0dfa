/*
 * Hosts the app's main Conductor router, whose root is a ModalContainerController wrapping a
 * MainTabController, and forwards back presses and activity results to it. It also relays its own
 * lifecycle calls to the app MapView and Google MapView that map screens register through the
 * MapLifecycleListener callbacks, creating them with the state saved in onCreate. While resumed it
 * listens on the EventBus for login and logout to start or clear user item syncs, and it refreshes
 * the location permission and service flags.
 */
package net.daldetra.android.activity

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.measure.UserHolder
import common.UserLogoutEvent
import app.permission.PermissionRequestActivity
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.gms.maps.MapView as GoogleMapView
import com.hikingproject.android.R
import net.daldetra.android.App
import net.daldetra.android.controller.MainTabController
import net.daldetra.android.controller.ModalContainerController
import net.daldetra.android.map.MapView
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.sync.SyncService
import net.daldetra.apcore.sync.usersync.UserItem
import net.daldetra.apcore.sync.usersync.UserItemSyncManager
import net.daldetra.aputils.api.ActivityResultStarter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : PermissionRequestActivity(), MapLifecycleListener, ActivityResultStarter {

    lateinit var router: Router
    lateinit var modalController: ModalContainerController

    private var mapView: MapView? = null
   private var googleMapView: GoogleMapView? = null
    private var termsController: MainTabController? = null

    /**
     * Kept from onCreate so that map views created later in onMapReady or onGoogleMapReady can
     * restore from it; it is null on a fresh start.
     */
    private var savedState: Bundle? = null

    var hasLocationPermission: Boolean = false
        private set
    var locationEnabled: Boolean = false
        private set

    /**
     * Called once a map screen's view exists; after onCreate here, the view gets onResume, onPause
     * and onLowMemory from this activity's own lifecycle.
     */
    override fun onMapReady(mapView: MapView) {
        mapView.onCreate(savedState)
        this.mapView = mapView
    }

    /**
     * Both views are paused and their references dropped, so later activity lifecycle calls no
     * longer reach a map that has left the screen.
     */
    override fun onMapPause() {
        mapView?.onPause()
        mapView = null
        googleMapView?.onPause()
        googleMapView = null
    }

    override fun onGoogleMapReady(mapView: GoogleMapView) {
       mapView.onCreate(savedState)
      googleMapView = mapView
    }

    override fun onMapResume() {
        mapView?.onResume()
        googleMapView?.onResume()
    }

    /**
     * Only pauses the views; the references stay held until onMapPause clears them.
     */
    override fun onMapDestroy() {
        mapView?.onPause()
       googleMapView?.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Controllers that started an activity for a result receive it only through this
        // forwarding.
        router.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        if (!router.handleBack()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        router = com.bluelinelabs.conductor.Conductor.attachRouter(this, findViewById(R.id.controller_container), savedInstanceState)
        // On recreation Conductor restores the saved controller stack, so the root is built only
        // on a fresh start and termsController stays null otherwise.
        if (!router.hasRootController()) {
            val alertForTerms = intent.getBooleanExtra("ALERT_TERMS_AGREE_EXTRA", false)
            val mainTab = MainTabController(alertForTerms)
            val tabContainerController = ModalContainerController(mainTab)
            router.setRoot(RouterTransaction.with(tabContainerController).tag(MODAL_CONTROLLER_TAG))
            termsController = mainTab
        }

        // Looked up by tag so the modal container is found both when it was just created and when
        // the router restored it.
        modalController = router.getControllerWithTag(MODAL_CONTROLLER_TAG) as ModalContainerController
        this.savedState = savedInstanceState
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
        googleMapView?.onLowMemory()
    }

    override fun onPause() {
        super.onPause()

        // Paired with EventBus.getDefault().register(this) in onResume.
        EventBus.getDefault().unregister(this)

        // Schedule the next user sync while a user is logged in
        if (AppConfig.user != null) {
            App.sharedApp.scheduleUserSync()
        }

        mapView?.onPause()
        googleMapView?.onPause()
    }

    override fun onResume() {
        super.onResume()

        EventBus.getDefault().register(this)

        // Only start the sync when the app is in the foreground
        (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses?.get(
            0
        )?.also {
            // Only the first entry of runningAppProcesses is checked; when the list is null, the
            // elvis branch logs an error instead of syncing.
            if (it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // Every UserItem kind is synced, the same list used on login.
                SyncService.startUserItemSync(UserItem.values().toList(), this)
            }
        } ?: timber.log.Timber.e("MainActivity.onResume failed to get running process importance to start syncUserItems")

        mapView?.onResume()
        googleMapView?.onResume()

        // Refreshed on each resume because permission or location settings can change while the
        // activity is in the background.
        updateLocationState()
    }

    /**
     * Delivered on the main thread, and only between the register in onResume and the unregister
     * in onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserLogin(e: UserHolder) {
        SyncService.startUserItemSync(UserItem.values().toList(), this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserLogout(e: UserLogoutEvent) {
        // Logout clears locally stored user items and cancels the scheduled sync that onPause sets
        // up.
        UserItemSyncManager.clearUserItems()
        App.sharedApp.cancelUserSync()
    }

    fun updateLocationState() {
        try {
            hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

            // From Android 9 (API 28) LocationManager.isLocationEnabled is read and a missing
            // manager counts as enabled; older versions always report enabled.
            locationEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val manager = ContextCompat.getSystemService(this, LocationManager::class.java)
                manager?.isLocationEnabled != false // default to true if null
            } else {
               true // default to on before Android 9
            }
        } catch (e: Exception) {
            // A failure is logged, and any flag not yet assigned keeps its previous value.
            timber.log.Timber.e(e)
        }
    }

    companion object {
        private const val MODAL_REQUEST_CODE = 1034

        const val RequestEnableGpsId = 1035

        private const val MODAL_CONTROLLER_TAG = "ModalContainerController"

        fun getModalRequestCode() = MODAL_REQUEST_CODE

        /**
         * Launches MainActivity from another activity, passing on the incoming deep-link data and
         * the terms alert flag, then finishes the caller. CLEAR_TOP with SINGLE_TOP reuses a
         * MainActivity already in the task instead of stacking a new one.
         */
        fun start(sourceActivity: Activity, incomingIntent: Intent? = null) {
            val intent = Intent(sourceActivity, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                data = incomingIntent?.data
                if (incomingIntent?.getBooleanExtra("ALERT_TERMS_AGREE_EXTRA", false) == true) {
                    putExtra("ALERT_TERMS_AGREE_EXTRA", true)
                }
            }
            sourceActivity.startActivity(intent)
            sourceActivity.finish()
        }
    }
}
