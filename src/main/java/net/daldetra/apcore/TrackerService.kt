/*
 * Runs tracking as a foreground service. On creation it starts ride mode and builds a
 * TrackerNotificationManager, whose ready callback promotes the service to the foreground and
 * whose update loop runs in the service's own coroutine scope. On destruction it stops ride mode
 * and closes that manager's Realm; running mirrors this state and can be set only from inside the
 * class.
 */
package net.daldetra.apcore

import android.content.Intent
import android.os.IBinder
import logging.Logger

class TrackerService : ApService() {
    lateinit var locationManager: RideModeLauncher
    lateinit var trackerNotifManager: TrackerNotificationManager

    override fun onBind(intent: Intent?): IBinder? {
        // Returning null means clients cannot bind to the service; it can only be started.
        return null
    }

    override fun onCreate() {
        Logger.debug("onCreate")
        super.onCreate()
        locationManager = RideModeLauncher(this)
        locationManager.startRideMode()

        trackerNotifManager = TrackerNotificationManager(this, this,
            notifReadyHandler = { builder ->
                // hand it to android to post the notification.
                startForeground(NOTIFICATION_ID, builder.build())

            })
        running = true

    }

    override fun onDestroy() {
        Logger.info("onDestroy")
        super.onDestroy()
        locationManager.stopRideMode()
        trackerNotifManager.closeRealm()

        running = false

    }

    companion object {
        var running = false
            private set
    }
}
