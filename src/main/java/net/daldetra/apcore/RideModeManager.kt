/*
 * Records a ride by taking fused location updates from Google Play Services and appending filtered
 * fixes to a single Recording kept in the tracker Realm. start() rebuilds and connects the API
 * client and marks the recording Active with a new segment; onConnected then requests updates, and
 * each fix that passes isSignificantMove and isBetterLocation is added while the recording is
 * Active. pauseTrack, finishTrack and saveTrack change the recording's status, and saveTrack
 * copies it into the data Realm before flushRealms empties both the logger and tracker Realms. The
 * singleton's fields hold the client, whether updates are active and the last accepted fix, while
 * the pinned trail id lives in shared preferences and each change to it is posted on EventBus.
 */
package net.daldetra.apcore

import android.content.Context
import android.location.Location
import android.os.Bundle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import geo.GeoPoint
import io.realm.Realm
import io.realm.RealmConfiguration
import logging.Logger
import app.model.Recording
import app.model.Stats
import app.model.addLocation
import app.model.closeLastSegment
import app.model.getRecordingStatus
import app.model.setRecordingStatus
import app.model.startSegment
import net.daldetra.apcore.models.RecordingStatus
import org.greenrobot.eventbus.EventBus

object RideModeManager : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

  private var apiClient: GoogleApiClient? = null

  private var locationUpdatesActive = false
  /**
   * Last fix added to the track and the baseline for both filters; while it is null the next fix
   * skips filtering.
   */
  private var bestLocation: Location? = null

  private val loggerRealmVersion = 1L

  private val stateKey = "RideModeManager.State"
  private val pinnedTrailIdKey = "net.daldetra.PinnedTrailId"

  private val minUpdateInterval = 1_500L  // 1.5 seconds
  private val minDistance = 3F // 3 meters

  private var locationPriority = RideModeDefaults.locationPriority

  private var trackState: TrackState = TrackState.Idle

  /**
   * A fresh configuration is built on every access, so openLoggerRealm always opens logger.realm
   * at schema version 1.
   */
  private val loggerRealmConfiguration: RealmConfiguration
    get() = RealmConfiguration.Builder()
      .name("logger.realm")
      .schemaVersion(loggerRealmVersion)
      .migration(NoOpMigration)
      .modules(LoggerRealmSchema())
      .build()

  /**
   * Null while AppCore.appContext is null, and then reading and writing the pinned trail id do
   * nothing.
   */
  private val preferences
    get() = AppCore.appContext?.getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE)

  /**
   * A fix more than timeInterval newer wins, and one more than timeInterval older loses. Inside
   * that window, a smaller accuracy radius wins, as does a newer fix that is no less accurate.
   * Example: 4 s newer at 30 m against 15 m gives accuracyDelta 15, which is less accurate but not
   * by more than 200, so it is accepted only from the same provider.
   */
  private fun isBetterLocation(location: Location, currentBestLocation: Location?, timeInterval: Long): Boolean {
    if (currentBestLocation == null) {
      return true
    }
    // Check whether the New Location fix is newer or older
    val timeDelta = location.time - currentBestLocation.time
    val isSignificantlyNewer = timeDelta > timeInterval
    val isSignificantlyOlder = timeDelta < -timeInterval
    val isNewer = timeDelta > 0

    if (isSignificantlyNewer) {
      return true
    }
    if (isSignificantlyOlder) {
      return false
    }

    val accuracyDelta = location.accuracy - currentBestLocation.accuracy
    val isLessAccurate = accuracyDelta > 0
    val isMoreAccurate = accuracyDelta < 0
    val isSignificantlyLessAccurate = accuracyDelta > 200

    val isFromSameProvider = (location.provider).isSameProvider(currentBestLocation.provider)

    return when {
      isMoreAccurate -> true
      isNewer && !isLessAccurate -> true
      isNewer && !isSignificantlyLessAccurate && isFromSameProvider -> true
      else -> false
    }
  }

  /**
   * Filters out jitter: a gap under 1.5 s is rejected, and older fixes are too because their
   * timeDelta is negative. Under 10 s the accuracy must be at most 10 m, and under 30 s at most 20
   * m. Finally the fix must be at least 3 m away. Example: with an 8 s gap and 12 m accuracy it is
   * rejected, but with a 15 s gap, 12 m accuracy and 5 m away it is accepted.
   */
  private fun isSignificantMove(location: Location, currentBestLocation: Location?): Boolean {
    val isOlderThanMin: Boolean
    val isOlderThanTen: Boolean
    val isOlderThanThirty: Boolean
    var isSignificantDistance = false

    if (currentBestLocation == null) {
      return true
    }

    val timeDelta = location.time - currentBestLocation.time

    isOlderThanMin = timeDelta < minUpdateInterval
    if (isOlderThanMin) {
      return false
    }
    isOlderThanTen = timeDelta < 10000L
    if (isOlderThanTen) {
      if (location.accuracy > 10)
        return false
    }
    isOlderThanThirty = timeDelta < 30000L
    if (isOlderThanThirty) {
      if (location.accuracy > 20)
        return false
    }

    val distance = location.distanceTo(currentBestLocation)
    // True here means the move is shorter than minDistance.
    isSignificantDistance = distance < minDistance
    if (isSignificantDistance) {
      return false
    }
    return true;
  }

  /**
   * Two null providers count as the same provider.
   */
  private fun String?.isSameProvider(provider: String?): Boolean {
    if (this == null) {
      return provider == null
    }
    return this == provider
  }

  /**
   * The connected-and-inactive check keeps a repeated onConnected from registering the listener
   * twice. A failed request is logged and leaves the flag false.
   */
  private fun startLocationUpdates() {
    apiClient?.let { client ->
      if (client.isConnected && !locationUpdatesActive) {
        val locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(3000).setFastestInterval(100)

        try {
          LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, this)
          locationUpdatesActive = true
        } catch (e: Exception) {
          Logger.logException(e, "Authorization not provided for Location Services.")
        }
      }
    }
  }

  private fun stopLocationUpdates() {
    apiClient?.let { client ->
      if (client.isConnected) {
        LocationServices.FusedLocationApi.removeLocationUpdates(client, this)
      }
    }
    // Cleared even when the client is not connected, so a later connection can request updates
    // again.
    locationUpdatesActive = false
  }

  /**
   * Each Realm is emptied in its own transaction and closed by use.
   */
  fun flushRealms() {

    openLoggerRealm().use { trackerRealm ->
      with(trackerRealm) {
        beginTransaction()
        deleteAll()
        commitTransaction()
      }
    }

    openTrackRealm().use { trackerRealm ->
      with(trackerRealm) {
        beginTransaction()
        deleteAll()
        commitTransaction()
      }
    }
  }

  fun finishTrack() {

    var finished = false

    // The lambda runs synchronously, so finished is set before it is read below.
    runInTrackTransaction({ _, track ->
      // Only finish a track whose first segment holds locations
      val firstBatch = track.entries?.firstOrNull()
      val hasLocations = (firstBatch?.samples)?.isNotEmpty() ?: false
      if (hasLocations) {
        track.setRecordingStatus(RecordingStatus.Finished)
        finished = true
      }
    }, { })

    // A recording with no samples in its first segment, or no recording at all, is discarded
    // rather than kept.
    if (!finished) {
      // If the track was not finished, we need to flush the realm here.
      flushRealms()
    }
  }

  fun getLocationPriority() = locationPriority

  fun getPinnedTrailId(): Int? {
    val pref = preferences?.getInt(pinnedTrailIdKey, 0)
    // 0 is the read default, so it stands for no pin, and a stored id of 0 reads back as null.
    if (pref != 0) {
      return pref
    }
    return null
  }

  /**
   * Copies x and y from the first sample so the caller gets a start point that does not refer to
   * the Realm object.
   */
  private class StartPoint(point: Stats) : GeoPoint {
    override val x: Int
    override val y: Int

    init {
      x = point.x
      y = point.y
    }
  }

  fun pauseTrack() =
    runInTrackTransaction({ _, track ->
      track.setRecordingStatus(RecordingStatus.Paused)
      track.closeLastSegment()
    }, { })

  /**
   * Works on the first Recording found, so the tracker Realm is treated as holding one track.
   * Whichever callback runs does so inside a single transaction that is committed afterwards, and
   * the Realm is closed by use.
   */
  fun runInTrackTransaction(withTrack: (Realm, Recording) -> Unit, withoutTrack: (Realm) -> Unit) {

    openTrackRealm().use { trackerRealm ->

      val track = trackerRealm.where(Recording::class.java).findFirst()
      trackerRealm.beginTransaction()
      if (track != null) {
        withTrack(trackerRealm, track)
      } else {
        withoutTrack(trackerRealm)
      }
      trackerRealm.commitTransaction()
    }
  }

  override fun onConnectionSuspended(i: Int) {
    stopLocationUpdates()
  }

  fun pinTrail(trailId: Int) {
    setPinnedTrailId(trailId)
  }

  /**
   * The first fix is recorded directly, and later ones must pass both filters. bestLocation moves
   * only when the recording is Active, so fixes received while paused do not shift the baseline.
   */
  override fun onLocationChanged(location: Location) {
    Logger.debug("Location updated to: " + location)

    if (bestLocation == null) {
      runInTrackTransaction({ _, track ->
        if (track.getRecordingStatus() == RecordingStatus.Active) {
          track.addLocation(location)
          setBestLocation(location)
        }
      }, { })

    } else if (isSignificantMove(location, bestLocation)) {
      if (isBetterLocation(location, bestLocation, 10_000L)) {
        bestLocation?.let {
          runInTrackTransaction({ _, track ->
            if (track.getRecordingStatus() == RecordingStatus.Active) {
              track.addLocation(location)
              setBestLocation(location)
            }
          }, { })
        }
      }
    }
  }

  /**
   * Returns null when there is no recording or its first segment has no samples. The copy into the
   * data Realm runs in a nested transaction on that other Realm while the tracker transaction is
   * still open.
   */
  fun saveTrack(title: String): GeoPoint? {

    var startLocation: GeoPoint? = null

    runInTrackTransaction({ _, track ->
      track.title = title
      val dataBatch = track.entries?.firstOrNull()
      val eventData = dataBatch?.samples?.firstOrNull()

      eventData?.let {
        startLocation = StartPoint(it)
      }

      AppCore.openDataRealm().use { dataRealm ->
        with(dataRealm) {
          beginTransaction()

          copyToRealm(track.toRecord())
          commitTransaction()
        }
      }
    }, { })

    // After the flush the tracker Realm is empty, so the next start() creates a new Recording.
    trackState = TrackState.Idle
    flushRealms()

    return startLocation
  }

  fun setBestLocation(location: Location) {
    bestLocation = location
  }

  /**
   * A failed connection pauses the track, which closes its last segment.
   */
  override fun onConnectionFailed(result: ConnectionResult) {
    Logger.error("Api client connection failed: $result")
    pauseTrack()
  }

  fun setLocationPriority(value: Int) {
    locationPriority = value
  }

  fun setPinnedTrailId(value: Int?) {
    val pref = preferences?.edit()
    if (value == null) {
      pref?.remove(pinnedTrailIdKey)
    } else {
      pref?.putInt(pinnedTrailIdKey, value)
    }
    // commit writes synchronously, and the event below is posted even when preferences is null.
    pref?.commit()

    EventBus.getDefault().post(PinnedTrailIdChangedEvent(value))
  }

  override fun onConnected(bundle: Bundle?) {
    startLocationUpdates()
  }

  /**
   * The track is paused before updates stop, and updates are removed before disconnecting because
   * removeLocationUpdates is called only on a connected client.
   */
  fun disconnectClient() {
    pauseTrack()
    stopLocationUpdates()
    apiClient?.disconnect()
    apiClient = null
  }

  private fun openLoggerRealm() = Realm.getInstance(loggerRealmConfiguration)

  private fun openTrackRealm() = AppCore.openTrackerRealm()

  /**
   * Any previous client is stopped and disconnected first. Connecting is asynchronous, so fixes
   * begin only after onConnected. An existing recording resumes with a new segment, or else a new
   * Active one is created.
   */
  fun start(context: Context) {

    stopLocationUpdates()
    apiClient?.disconnect()
    apiClient = GoogleApiClient.Builder(context)
      .addConnectionCallbacks(this)
      .addOnConnectionFailedListener(this)
      .addApi(LocationServices.API)
      .build()

    apiClient?.connect()

    runInTrackTransaction(
      { _, track ->
          track.setRecordingStatus(RecordingStatus.Active)
          track.startSegment()
      },
      { realm ->
        Recording().apply {
          setRecordingStatus(RecordingStatus.Active)
          startSegment()
          realm.copyToRealm(this)
        }
      }
    )
  }

  fun clearPinnedTrailId() {
    setPinnedTrailId(null)
  }

}
