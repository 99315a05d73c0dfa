package net.daldetra.aputils.api

import android.content.Intent

/**
 * A screen the partner sign-in can start its browser activity from; the activities that host the
 * sign-in implement it with Activity's own startActivityForResult.
 */
interface ActivityResultStarter {
    fun startActivityForResult(intent: Intent, requestCode: Int)
}
