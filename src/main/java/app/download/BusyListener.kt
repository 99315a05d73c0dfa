/*
 * Callback told a true or false busy state, as TaskScheduler computes it.
 */
package app.download

interface BusyListener {
    fun onBusyChanged(b: Boolean)
}
