/*
 * Shows a screen where the user picks a date and types notes for one Gem, then saves them as a
 * GemLog. newInstance packs the gem id and back label into the arguments Bundle that the
 * constructor reads back. onViewBound renders the held date and wires the date row and the save
 * button. The date picker dialog writes its choice back through setDate, which keeps the date
 * field and its label in step. Saving reads the notes on the UI thread, swaps the form for a
 * progress bar, writes the log in a Realm transaction through PackageSyncManager, starts a
 * user-item sync and then pops this controller.
 */
package net.daldetra.android.controller.gem

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.hikingproject.android.R
import app.model.Gem
import app.model.GemLog
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import app.measure.BundleBuilder
import net.daldetra.android.APScreen
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.widget.TitledController
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.sync.SyncService
import net.daldetra.apcore.sync.packagesync.PackageSyncManager
import net.daldetra.apcore.sync.usersync.UserItem
import oc.PhotoMenu
import logging.Logger

class GemCheckinController(args: Bundle): BaseController(args), TitledController {
    override val screen: PhotoMenu
        get() = APScreen.GemCheckin

    /**
     * Bundle.getInt yields 0 when the key is absent, so a controller built without newInstance
     * queries gem id 0.
     */
    val gemId = args.getInt(GEM_ID_KEY)
    override val backButtonLabel = args.getString(BACK_BUTTON_LABEL)

    /**
     * Starts as the moment of construction; setDate replaces it, and saveCheckin stores whatever
     * it holds at save time.
     */
    private var date = Date()

    override fun onViewBound(view: View) {
        super.onViewBound(view)

        setDate(date)
        view.findViewById<RelativeLayout>(R.id.dateButton).setOnClickListener {
            showDatePicker(view)
        }

        view.findViewById<Button>(R.id.saveButton).setOnClickListener {
            onSaveClicked(view)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_gem_checkin, container, false)
        return view
    }

    private fun onSaveClicked(view: View) {
        saveCheckin()
    }

    /**
     * Keeps the field and the label in step; the !! means it may only run while the view exists.
     * The MEDIUM format follows the device locale.
     */
    fun setDate(date: Date) {
        this.date = date
        view!!.findViewById<TextView>(R.id.dateTextView).text =
            DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)
    }

    private fun showDatePicker(view: View) {

        val fragmentView = MaterialDialog.Builder(activity!!)
            .title("Select Date")
            .customView(R.layout.controller_date_picker, false)
            .positiveText("Select")
            .negativeText("Cancel")
            .onPositive { dialog: MaterialDialog, action: DialogAction -> onDatePicked(dialog, action) }
            .show()

        // The DatePicker sits inside the dialog's custom layout, so it can only be found after
        // show() has built the dialog.
        val datePicker = fragmentView.customView!!.findViewById<DatePicker>(R.id.datePicker)

        // Seeds the picker with the held date; Calendar and DatePicker both count months from 0,
        // so the month passes through unchanged.
        val calendar = Calendar.getInstance()
        calendar.time = date
        datePicker.updateDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
    }

    private fun onDatePicked(dialog: MaterialDialog, action: DialogAction) {
        val view = dialog.customView!!
        val picker = view.findViewById<View>(R.id.datePicker) as DatePicker
        val day = picker.dayOfMonth
        val month = picker.month
        val year = picker.year
        val calendar = Calendar.getInstance()

        // Sets year, month and day on a calendar taken from the current time, so the hour and
        // minutes of the result are those of the moment of picking.
        calendar[year, month] = day

        val newDate = calendar.time
        setDate(newDate)
    }

    fun hideKeyboard() {
        val view = view!!
        val notesEditText = view.findViewById<EditText>(R.id.notesEditText)

        val imm = activity!!
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        imm.hideSoftInputFromWindow(notesEditText.windowToken, 0)
    }

    fun showProgress() {
        // Null-safe, so it does nothing when the view is gone.
        val contentScrollView = view?.findViewById<ScrollView>(R.id.contentScrollView)
        val progressBar = view?.findViewById<ProgressBar>(R.id.progress)

        progressBar?.visibility = VISIBLE
        contentScrollView?.visibility = GONE
    }

    fun saveCheckin() {
        // Notes are read here on the UI thread; the write block below only captures the resulting
        // string.
        val notes = view!!.findViewById<EditText>(R.id.notesEditText).text.toString()
        showProgress()
        hideKeyboard()

        PackageSyncManager.executePriorityWrite({
            val realm = AppCore.openDataRealm()
            try {
                // If no Gem has this id, findFirst returns null, the cast throws and the catch
                // logs it, so no log is saved.
                val gem = realm.where(Gem::class.java).equalTo("id", gemId).findFirst() as Gem
                val log = GemLog()

                log.gem = gem
                log.date = date
                log.notes = notes

                // copyToRealm needs an open transaction around it.
                realm.beginTransaction()
                realm.copyToRealm(log)
                realm.commitTransaction()

                // Runs only after the commit; if activity is null here the !! throws into the
                // catch, but the committed log stays saved.
                SyncService.startUserItemSync(listOf(UserItem.GemCheckin), activity!!)

            } catch (e: Exception) {
                // Errors are logged, not rethrown, so the write block returns normally and the
                // screen shows no error.
                Logger.e(e, "Error saving checkin")
            } finally {
                // Roll back a transaction left open by a failed write before closing
                if (realm.isInTransaction) {
                    realm.cancelTransaction()
                }
                realm.close()
            }
        }, {
            // Skipped when activity is null.
            activity?.runOnUiThread {
                router.popCurrentController()
            }
        })
    }

    companion object {
        /**
         * Keys carry the class name so they do not clash with other entries in the same arguments
         * Bundle.
         */
        private const val GEM_ID_KEY = "GemCheckinController.GEM_ID_KEY"
        private const val BACK_BUTTON_LABEL = "GemCheckinController.BACK_BUTTON_LABEL"

        /**
         * Packs both values under the keys the constructor reads back.
         */
        fun newInstance(gemId: Int, backButtonLabel: String): GemCheckinController {
            val args = BundleBuilder(Bundle())
                .putInt(GEM_ID_KEY, gemId)
                .putString(BACK_BUTTON_LABEL, backButtonLabel)
                .build()

            return GemCheckinController(args)
        }
    }
}
