/*
 * Requests one runtime permission at a time and reports the outcome to a Boolean callback.
 * requestPermission answers at once when the permission is held or a rationale is due; otherwise
 * it stores a PendingRequest and asks the system. onRequestPermissionsResult then compares request
 * codes, calls back and clears the stored request. A second request made before the result arrives
 * replaces the first.
 */
package app.permissions

import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.Random

abstract class PermissionActivity : AppCompatActivity() {

    private var pendingRequest: PendingRequest? = null

    fun requestPermission(perm: String, callback: (Boolean) -> Unit) {

        // Any result other than 0, the granted value, means the permission is missing.
        if(ContextCompat.checkSelfPermission(this, perm) != 0) {
            // We don't currently have this permission
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                // We have previously denied this permission
                callback(false)
            } else {
                // Request permission
                val request = PendingRequest(perm, callback)
                pendingRequest = request
                ActivityCompat.requestPermissions(this, arrayOf(perm), request.requestCode)
            }
        } else {
            // We already have the permission
            callback(true)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The stored request is cleared even when the code does not match.
        pendingRequest?.run {
            // Check permission and call pending handler
            if (requestCode == this.requestCode) {
                if (grantResults.isNotEmpty() && grantResults[0] == PERMISSION_GRANTED) {
                    callback(true)
                } else {
                    callback(false)
                }
            }
            // Clear request
            pendingRequest = null
        }
    }

    class PendingRequest(private val permission: String, val callback: (Boolean) -> Unit) {
        /**
         * nextInt(100) gives 0..99, so codes fall in 100..199.
         */
        val requestCode : Int = Random().nextInt(100) + 100
    }
}
