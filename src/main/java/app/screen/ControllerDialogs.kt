/*
 * Adds Controller helpers that build and show a MaterialDialog from a title, a message and fixed
 * colour and string resources. showErrorDialog picks a title from resources, or a fixed fallback
 * text, and then calls showDialog. Any exception while building or showing is logged and gives a
 * null result.
 */
package app.screen

import android.app.Activity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bluelinelabs.conductor.Controller
import com.hikingproject.android.R
import logging.Logger

/**
 * Extension methods for Controllers
 */
fun Controller.showErrorDialog(message: String, callback: MaterialDialog.SingleButtonCallback? = null): MaterialDialog? {
    var title: String? = resources?.getString(R.string.dialog_error_title)
    if (title == null) {
        title = "System Error"
    }
    return showDialog(title, message, callback)
}

fun Controller.showDialog(title: String, message: String, callback: MaterialDialog.SingleButtonCallback? = null): MaterialDialog? {
    try {
        // This throws when the controller has no activity, and the catch below turns that into a
        // null result.
        val activity: Activity = this.activity!!
        val dialog = MaterialDialog.Builder(activity)
                .z(title)
                .e(message)
                .u(R.color.gray2)
                .j(R.color.gray2)
                .n(R.color.gray2)
                .o(R.string.dialog_error_dismiss)
                .r { materialDialog: MaterialDialog, dialogAction: DialogAction -> onDialogAction(callback, materialDialog, dialogAction) }
                .a()
        dialog.show()
        return dialog
    } catch (ex: Exception) {
        Logger.logError(ex, "Error showing dialog")
    }
    return null
}

/**
 * With a null callback, the dialog action is ignored here.
 */
private fun onDialogAction(callback: MaterialDialog.SingleButtonCallback?, materialDialog: MaterialDialog, dialogAction: DialogAction) {
    callback?.onClick(materialDialog, dialogAction)
}
