/*
 * Callback for progress values, called by BaseTask and TaskScheduler on updates.
 */
package app.download

interface ProgressListener {
    fun onProgress(progress: Float)
}
