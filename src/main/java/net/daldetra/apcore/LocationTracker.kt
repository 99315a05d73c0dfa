/*
 * Obtains one location fix through Google Play services. The client starts connecting in the
 * constructor, and the callbacks arrive later, so lastLocation is null until then. Once connected,
 * and only when fine location permission is granted, it reads the fused last known location. If
 * there is none, it requests balanced-power updates, stores the first update it receives and stops
 * updating. A suspended or failed connection is only logged, and lastLocation keeps whatever value
 * it had.
 */
package net.daldetra.apcore

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import logging.Logger
import java.util.concurrent.Executors

class LocationTracker(private val appContext: Context) : ConnectionCallbacks, OnConnectionFailedListener, LocationListener {
    private var lastLocation: Location? = null
    private var isUpdating: Boolean = false
    private val executor = Executors.newSingleThreadExecutor()
    private val apiClient = GoogleApiClient.Builder(appContext)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()

    init {
        // connect returns before the connection is made, and onConnected or onConnectionFailed
        // reports the outcome.
        apiClient.connect()
    }


    override fun onConnected(connectionHint: Bundle?) {
        Logger.info("Google api client connected, hint=$connectionHint")

        // Without permission nothing is read or requested, and nothing here retries once
        // permission is granted.
        if (!hasLocationPermission()) {
            return
        }

        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient)

        // Updates are requested only when there is no cached fix.
        if (lastLocation == null) {
            requestUpdates()
        }
    }

    fun hasLocationPermission(): Boolean {
        // Only fine location is checked, so an app with coarse permission alone gets false.
        return ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    override fun onConnectionSuspended(cause: Int) { // Connection to Google Play services was suspended.
        Logger.info("Google api client connection suspended, cause=$cause")
    }

    override fun onConnectionFailed(result: ConnectionResult) { // Connection to Google Play services failed
        Logger.info("Google api connetion failed: $result")
    }

    override fun onLocationChanged(location: Location) {
        Logger.info("Location changed to $location")
        lastLocation = location
        // Stopping after the first fix makes each request a one-shot.
        stopUpdates()
    }

    private fun requestUpdates() {
        Logger.info("Requesting location updates")
        val request = LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this)
        isUpdating = true
    }

    private fun stopUpdates() {
        // Removal is skipped when the client is disconnected, but isUpdating is reset either way.
        if (apiClient.isConnected) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this)
        }
        isUpdating = false
    }
}
