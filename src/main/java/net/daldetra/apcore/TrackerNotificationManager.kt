/*
 * Keeps an ongoing tracking notification showing elapsed time and distance. Construction first
 * builds the notification and hands the builder to notifReadyHandler. It then listens to every
 * Recording in the default Realm and launches a loop in the given scope that adds one second each
 * second and reposts the text on the main thread. Distance follows the first Recording on every
 * change, while time is seeded from it only while still zero and is then counted locally. Title,
 * tap intent and color are shared companion settings and only take effect in a notification built
 * after they are set.
 */
package net.daldetra.apcore

import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.ColorRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import logging.Logger
import formatting.Formatters
import app.measure.MeasurementFormatter
import app.model.Recording
import app.model.computeDuration
import io.realm.Realm
import io.realm.RealmResults
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The same id is used by startForeground in the service and by every notify, so each update
 * replaces the foreground notification.
 */
const val NOTIFICATION_ID = 2711

/**
 * Wrapper class used by the tracker service to update the notification.
 */
class TrackerNotificationManager(
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val notifReadyHandler: (builder: NotificationCompat.Builder) -> Unit
) {
    /**
     * Kept in a field so the results, and the change listener attached to them, stay reachable
     * while tracking.
     */
    private var tracks: RealmResults<Recording>? = null
    /**
     * Seeded once from the recording's duration, then raised by 1000 on each tick of the update
     * loop.
     */
    private var elapsedMillis: Long = 0
    private var distance = 0f // meters
    /**
     * The Realm is opened on first use in observeTracks during construction; Realm instances are
     * tied to the thread that opened them, so closeRealm belongs on that same thread.
     */
    private val trackerRealm: Realm by lazy { Realm.getDefaultInstance() }

    private val units: MeasurementFormatter = Formatters.distanceFormat
    private var notificationBuilder: NotificationCompat.Builder? = null
    private var notificationManager: NotificationManagerCompat? = NotificationManagerCompat.from(context)

    companion object {
        // These settings are shared by every instance and are read only inside buildNotification.
        private var notificationTitle = "The Project"
        private var contentIntent: PendingIntent? = null
        private var notificationColor: Int? = null

        fun setNotificationTitle(title: String) {
            notificationTitle = title
        }

        fun setContentIntent(intent: PendingIntent?) {
            contentIntent = intent
        }

        // The value is a color resource id, resolved with getColor when the notification is built.
        fun setNotificationColor(@ColorRes color: Int?) {
            notificationColor = color
        }
    }

    init {
        // The builder must exist before the loop starts, and observeTracks runs before it so
        // elapsedMillis is already seeded when the first second is added.
        buildNotification()
        observeTracks()
        startUpdatingNotification()
    }

    private fun observeTracks() {
        tracks = trackerRealm.where(Recording::class.java).findAll()
        tracks?.addChangeListener { r: RealmResults<Recording> -> onTracksChanged(r) }
        // A resumed recording seeds the time and distance at once, as its next change may come later.
        tracks?.let { onTracksChanged(it) }
    }

    private fun onTracksChanged(r: RealmResults<Recording>) {
        // Only the first result counts: a recording with a 95 s duration and 1200 m seeds
        // elapsedMillis to 95000 and distance to 1200, and later changes update only the distance.
        if (r.isNotEmpty()) {
            r.first()?.let { t: Recording? ->
                distance = t?.distance ?: 0f
                if (elapsedMillis == 0L)
                    elapsedMillis = t?.computeDuration() ?: 0
            }
        }
    }

    private fun startUpdatingNotification() {
        // The loop never ends on its own and stops only when coroutineScope is cancelled, since
        // delay is a cancellable suspension point.
        coroutineScope.launch(Dispatchers.Default) {
            while (true) {
                delay(1000)
                elapsedMillis += 1000
                // The notification update is posted from the main thread, while the counting
                // happens on the Default dispatcher.
                withContext(Dispatchers.Main) {
                    notificationBuilder?.let {
                        // distance is in meters and is formatted by the shared distance formatter
                        // with between 0 and 1 decimal places.
                        it.setContentText("Time: " + Formatters.formatElapsedTime(elapsedMillis) + "   Distance: " + units.formatDouble(distance.toDouble(), minDecimalPlaces = 0, maxDecimalPlaces = 1))
                        notificationManager?.notify(NOTIFICATION_ID, it.build())
                    }
                }


            }
        }
    }

    fun buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // drop a channel whose importance or sound no longer match, so it is recreated below
            var c = notificationManager?.getNotificationChannel("daldetra")
            if (c != null && (c.importance != NotificationManagerCompat.IMPORTANCE_HIGH || c.sound != null))
                notificationManager?.deleteNotificationChannel("daldetra")
            // create channel
            val ch = NotificationChannel("daldetra", "Tracking", NotificationManagerCompat.IMPORTANCE_HIGH)
            // A silent channel matches the sound check above, so the next build keeps this channel
            // instead of deleting it again.
            ch.setSound(null, null)
            notificationManager?.createNotificationChannel(ch)

        }
        val builder = NotificationCompat.Builder(context, "daldetra").apply {
            setSmallIcon(R.drawable.ic_notification)
            // Priority applies on releases without notification channels, where it plays the role
            // of the channel importance.
            priority = NotificationCompat.PRIORITY_MAX

            notificationColor?.let { color = context.resources.getColor(it) }

            setContentTitle(context.getString(R.string.ap_notification_recording, notificationTitle))
            setContentText("Time: 00:00:00   Distance: 0.0mi")
            setLargeIcon(null)
            setOngoing(true)
            contentIntent?.let { setContentIntent(it) }

            val actionIntent = Intent(context, TrackerNotificationActionReceiver::class.java)
            // The pause action broadcasts to TrackerNotificationActionReceiver using request code
            // 17 and an immutable PendingIntent.
            val pendingIntent = PendingIntent.getBroadcast(context, 17, actionIntent, PendingIntent.FLAG_IMMUTABLE)
            addAction(R.drawable.ic_pause, "pause", pendingIntent)
        }

        // The update loop reuses this builder and changes only its content text.
        notificationBuilder = builder

        // Called at the end of every build, including the one in init, so the handler runs while
        // the manager is still being constructed.
        notifReadyHandler(builder)
    }

    /**
     * Drops the results and closes the Realm, logging rather than throwing any error; the update
     * loop is not stopped here.
     */
    fun closeRealm() {
        tracks = null
        try {
            trackerRealm.close()
        } catch (ex: Exception) {
            Logger.exception(ex, "Error closing resources")
        }
    }
}
