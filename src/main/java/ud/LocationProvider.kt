/*
 * Wraps the fused location client's callback and task APIs as RxJava Observables.
 * getUpdatedLocation registers a callback when subscribed and unregisters it when the subscription
 * is disposed, and observeLocation only fixes the request's parameters. checkLocationSettings
 * turns the settings task's completion into one emitted result. Both need a non-null context by
 * the time they first run.
 */
package ud

import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import io.reactivex.Observable

/**
 * Reactive access to the fused location provider: location updates and the location settings
 * check as Observables. Disposing an updates subscription removes its updates.
 */
class LocationProvider(private val context: Context?) {

    /**
     * Created on first use, so a null context fails only when a location method runs, not at
     * construction.
     */
    private val client by lazy { LocationServices.getFusedLocationProviderClient(context!!) }

    /**
     * Emits every fix the request yields. Without location permission the subscription fails with
     * a SecurityException.
     */
    fun getUpdatedLocation(request: LocationRequest): Observable<Location> =
        Observable.create { emitter ->
            val callback = object : LocationCallback() {
                // One callback can carry several batched fixes, and each is emitted separately, in
                // order.
                override fun onLocationResult(result: LocationResult) {
                    for (location in result.locations) {
                        emitter.onNext(location)
                    }
                }
            }
            // Callbacks are delivered on the main looper, so emissions happen on the main thread.
            client.requestLocationUpdates(request, callback, Looper.getMainLooper())
            // Without this the callback would stay registered after disposal and the updates would
            // keep running.
            emitter.setCancellable { client.removeLocationUpdates(callback) }
        }

    /** High-accuracy fixes, one a second. */
    fun observeLocation(): Observable<Location> =
        getUpdatedLocation(
            LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000)
        )

    /**
     * Emits one result: SUCCESS when the device's settings satisfy the request, else the status
     * that needs resolving.
     */
    fun checkLocationSettings(request: LocationSettingsRequest): Observable<LocationSettingsResult> =
        Observable.create { emitter ->
            LocationServices.getSettingsClient(context!!).checkLocationSettings(request)
                .addOnCompleteListener { task ->
                    val status = if (task.isSuccessful) {
                        Status.RESULT_SUCCESS
                    } else {
                        (task.exception as? ApiException)?.status ?: Status.RESULT_INTERNAL_ERROR
                    }
                    // Exactly one value, then completion; a failure that isn't an ApiException has
                    // no status and is reported as RESULT_INTERNAL_ERROR, never as an error
                    // signal.
                    emitter.onNext(LocationSettingsResult(status))
                    emitter.onComplete()
                }
        }
}
