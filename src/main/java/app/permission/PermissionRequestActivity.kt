package app.permission

import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.Random

abstract class PermissionRequestActivity : AppCompatActivity() {

    /**
     * Holds the callback for one permission request, under a request code between 100 and 199.
     */
    class PermissionRequest(private val permission: String, val callback: (Boolean) -> Unit) {
        /**
         * nextInt(100) yields 0..99, so a draw of 42 gives code 142.
         */
        val requestCode = Random().nextInt(100) + 100
    }

    /**
     * Only one request is tracked. Starting another before the answer arrives replaces it, and the
     * earlier callback is never invoked.
     */
    private var pendingRequest: PermissionRequest? = null

    /**
     * Every time we want to ask the user for permission, we call this function.
     * The callback is called when we have a perm answer.
     */
    fun requestPermission(perm: String, callback: (Boolean) -> Unit) {
        // An already granted permission answers true at once, without any dialog.
        if (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(true)
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
            // When a rationale should be shown, false is reported straight away and no dialog is
            // opened.
            callback.invoke(false)
        } else {
            /** Before requesting permission, we have to save the permission and an internal request code as well as the
             * callback that we want to fire after a user's answer. Then, when we receive a callback on
             * onRequestPermissionsResult, we then need to make sure that we know what which callback corresponds to a
             * certain requestCode. Finally, the user might 'Not allow' permissions,
             * so we need to know that as well.
             */
            val pr = PermissionRequest(perm, callback)
            // This must be stored before asking, because the answer only arrives later in
            // onRequestPermissionsResult.
            pendingRequest = pr
            ActivityCompat.requestPermissions(this, arrayOf(perm), pr.requestCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Ensure we have the correct pending request because this request is not necessarily spawned
        // by us alone, but also potentially other internal requests
        val pendingRequest = this.pendingRequest
        if (pendingRequest != null) {
            if (requestCode == pendingRequest.requestCode) {
                // An empty grantResults array counts as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.pendingRequest!!.callback.invoke(true)
                } else {
                    this.pendingRequest!!.callback.invoke(false)
                }
            }
            // This is cleared after any result that arrives while a request is pending, so each
            // callback fires at most once.
            this.pendingRequest = null
        }
    }
}
