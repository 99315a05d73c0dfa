/*
 * Handles a notification action broadcast by stopping the tracker service, but only while that
 * service reports itself running.
 */
package net.daldetra.apcore

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class TrackerNotificationActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (TrackerService.running) {
            val intent = Intent(context, TrackerService::class.java)
            // A null context skips the stop without error.
            context?.stopService(intent)
        }
    }
}
