/*
 * Lets code start an activity for a result without depending on Activity itself.
 */
package net.daldetra.aputils.api

import android.content.Intent

/**
 * Starts an activity whose result comes back through onActivityResult, as an Activity does.
 */
interface ActivityResultStarter {
    fun startActivityForResult(intent: Intent, requestCode: Int)
}
