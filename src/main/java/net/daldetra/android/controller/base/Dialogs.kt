/*
 * Adds helpers to any Conductor controller for showing a MaterialDialog with a title, a message
 * and one neutral dismiss button. showErrorDialog supplies the title and hands off to showDialog,
 * whose neutral button passes the press to the optional callback.
 */
package net.daldetra.android.controller.base

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bluelinelabs.conductor.Controller
import com.hikingproject.android.R
import logging.Logger

fun Controller.showErrorDialog(message: String, callback: MaterialDialog.SingleButtonCallback? = null): MaterialDialog?
{
    // Used when resources yields null.
    val errorTitle = resources?.getString(R.string.dialog_error_title) ?: "System Error"
    return this.showDialog(errorTitle, message, callback)
}


fun Controller.showDialog(title: String, message: String, callback: MaterialDialog.SingleButtonCallback? = null): MaterialDialog?
{
    // Any exception, including a null activity when the controller is not attached, is logged and
    // gives a null result instead of a crash.
    return try
    {
        val activity = activity!!
        val dialog = MaterialDialog.Builder(activity)
            .title(title)
            .content(message)
            .positiveColorRes(R.color.gray2)
            .negativeColorRes(R.color.gray2)
            .neutralColorRes(R.color.gray2)
            .neutralText(R.string.dialog_error_dismiss)
            .onNeutral { dialog, dialogAction -> onDialogAction(callback, dialog, dialogAction) }
            .build()

        dialog.show()
        dialog
    }
    catch(e: Exception)
    {
        Logger.e(e, "Error showing dialog")
        null
    }

}


private fun onDialogAction(callback: MaterialDialog.SingleButtonCallback?, materialDialog: MaterialDialog, dialogAction: DialogAction)
{
    // With a null callback, pressing the neutral button does nothing here.
    if(callback != null)
    {
        callback.onClick(materialDialog, dialogAction)
    }
}
