/*
 * Logs a failed Picasso photo load with its title and URL, then runs the caller's fallback; a
 * successful load does nothing.
 */
package net.daldetra.android.adapter

import com.squareup.picasso.Callback
import logging.Logger

class PhotoLoadCallback(private val title: String?, private val imageUrl: String, private val fallback: () -> Unit): Callback {
    override fun onError(e: Exception) {
        Logger.error("Error loading area photo for $title from $imageUrl")
        fallback()
    }

    override fun onSuccess() { }
}
