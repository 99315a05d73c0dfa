/*
 * A screen for recording a check-in against one trail: its argument bundle supplies the trail id
 * and back-button label, and the bound view shows the trail's distance as helper text beside a
 * date that can be picked from a dialog. Saving reads the text fields, shows progress, hides the
 * keyboard, then hands a closure to PackageSyncManager.executePriorityWrite that stores a new
 * Entry in the data Realm and starts a user-item sync. The completion callback ignores its
 * exception argument and calls the listener's onCheckinFinished on the UI thread. The date setter
 * writes into the view, so date must only be assigned once the view exists.
 */
package net.daldetra.android.controller.trail

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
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
import com.rengwuxian.materialedittext.MaterialEditText

import app.model.Entry
import app.model.Ride

import logging.Logger

import oc.PhotoMenu

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import app.measure.BundleBuilder
import app.measure.MeasurementFormatter

import net.daldetra.android.APScreen
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.widget.TitledController
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.sync.SyncService
import net.daldetra.apcore.sync.packagesync.PackageSyncManager
import net.daldetra.apcore.sync.usersync.UserItem
import net.daldetra.aputils.LabelType
import net.daldetra.aputils.MeasurementFormattingOptions
import net.daldetra.aputils.MeasurementType

class TrailCheckinController(args: Bundle) : BaseController(args), TitledController {
    companion object {
        private val TRAIL_ID_KEY = "TrailCheckinController.TRAIL_ID"

        fun getTrailIdKey(): String {
            return TrailCheckinController.TRAIL_ID_KEY
        }

        /**
         * The listener is not put in the bundle, so a controller built from the args alone has no
         * listener until attachListener is called.
         */
        fun newInstance(trailId: Int, backButtonLabel: String, trailCheckinListener: TrailCheckinListener): TrailCheckinController {
            val args = BundleBuilder(Bundle())
                    .putInt(getTrailIdKey(), trailId)
                    .putString("TrailCheckinController.BACK_BUTTON_LABEL", backButtonLabel)
                    .build()

            val controller = TrailCheckinController(args)
            controller.listener = trailCheckinListener

            return controller
        }
    }

    /**
     * Built once in init from AppConfig.measurementSystem, so a change to that setting is not
     * reflected until a new controller is created.
     */
    private val distanceFormatter: MeasurementFormatter

    var date : Date = Date()
        set(value) {
            field = value
            // view!! makes any assignment before the view is bound throw, so the setter both
            // stores the value and keeps dateTextView in step.
            view!!.findViewById<TextView>(R.id.dateTextView).text = DateFormat.getDateInstance(DateFormat.MEDIUM).format(value)
        }

    var listener: TrailCheckinListener? = null

    val trailId: Int

    override val screen: PhotoMenu
        get() = APScreen.TrailCheckin

    override val backButtonLabel: String?

    init {
        this.trailId = args.getInt(getTrailIdKey())
        this.backButtonLabel = args.getString("TrailCheckinController.BACK_BUTTON_LABEL")
        distanceFormatter = MeasurementFormatter(MeasurementType.Distance, AppConfig.measurementSystem, LabelType.Short, listOf(MeasurementFormattingOptions.LabelSpace, MeasurementFormattingOptions.UpperLabel))
    }

    override fun onViewBound(view: View) {
        super.onViewBound(view)

        // Reassigning date to itself runs the setter so that the text view shows the initial date.
        date = date

        val realm = AppCore.openDataRealm()

        try {
            // If no Ride has this id, no helper text is set, and any Realm error is swallowed so
            // the screen still binds; the finally closes the Realm in every case.
            val trip = realm.where(Ride::class.java).equalTo("id", trailId).findFirst()

            if (trip != null) {
                val tripMiles = trip.laps

                // The ride's laps value is shown through distanceFormatter with a "Trail = "
                // prefix.
                view.findViewById<MaterialEditText>(R.id.milesEditText).setHelperText("Trail = " + distanceFormatter.formatDouble(tripMiles.toDouble(), true, 0, 1))
            }
        } catch (e: Exception) {
            // Ignore
        } finally {
            realm.close()
        }

        date = date

        view.findViewById<RelativeLayout>(R.id.dateButton).setOnClickListener { v -> showDatePicker(v) }
        view.findViewById<Button>(R.id.saveButton).setOnClickListener { v -> onSaveClicked(v) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.controller_trail_checkin, container, false)
    }

    fun saveCheckin() {
        val milesEditText = view!!.findViewById<EditText>(R.id.milesEditText)
        val notesEditText = view!!.findViewById<EditText>(R.id.notesEditText)
        val timeEditText = view!!.findViewById<EditText>(R.id.timeEditText)

        // The strings are read here, before the write is queued, so the write closure works on
        // captured values rather than on the views.
        val notes = notesEditText.getText().toString()
        val dur = timeEditText.getText().toString()
        val miles = milesEditText.getText().toString()
        showProgress()

        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(milesEditText.windowToken, 0)
        imm.hideSoftInputFromWindow(notesEditText.windowToken, 0)
        imm.hideSoftInputFromWindow(timeEditText.windowToken, 0)

        // First lambda performs the write; second runs on completion with an optional exception
        // and always calls onCheckinFinished if a listener is set.
        PackageSyncManager.executePriorityWrite(
                {
                    val realm = AppCore.openDataRealm()

                    try {
                        val dbRide = realm.where(Ride::class.java).equalTo("id", trailId).findFirst()
                        val checkIn = Entry()
                        checkIn.trail = dbRide
                        checkIn.createdAt = date
                        checkIn.notes = notes

                        try {
                            // Miles are stored as the raw text only when they parse to a number
                            // above zero; for example "12.5" is kept, while "0", "-3" and "abc"
                            // leave miles unset.
                            if (miles.length > 0 && miles.toDouble() > 0) {
                                checkIn.miles = miles
                            }
                        } catch (e: NumberFormatException) {
                            // Ignore error, just don't save miles
                        }

                        // The pattern only validates the input, and the original string is what
                        // gets stored. DateFormat.parse(String) stops once a time has been read,
                        // so "1:30" and "01:30 extra" are both accepted and stored as typed. "abc"
                        // throws, which leaves duration unset.
                        val sdf = SimpleDateFormat("hh:mm")
                        try {
                            sdf.parse(dur)
                            checkIn.duration = dur
                        } catch (e: Exception) {
                            // Ignore error, just don't save time;
                        }

                        // If copyToRealm throws, the transaction is still open, and the finally
                        // block cancels it before closing the Realm.
                        realm.beginTransaction()
                        realm.copyToRealm(checkIn)
                        realm.commitTransaction()
                        // Sync starts only after the commit, so the new check-in is present when
                        // the sync reads user items.
                        SyncService.startUserItemSync(listOf(UserItem.TrailCheckIn), activity!!)
                    } catch (e: Exception) {
                        Logger.e(e, "Error saving checkin")
                        // Rethrown after logging so the failure reaches PackageSyncManager instead
                        // of being hidden here.
                        throw e
                    } finally {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction()
                        }

                        realm.close()
                    }
                },
                { ex: Exception? ->
                    activity!!.runOnUiThread { listener?.onCheckinFinished() }
                })
    }


    /**
     * Null-safe, so calling it without a bound view does nothing; it swaps the form for the
     * spinner until the listener's screen handles completion.
     */
    fun showProgress() {
        val progress = view?.findViewById<ProgressBar>(R.id.progress)
        val contentScrollView = view?.findViewById<ScrollView>(R.id.contentScrollView)

        if (progress != null) {
            progress.setVisibility(View.VISIBLE)
        }

        if (contentScrollView != null) {
            contentScrollView.setVisibility(View.GONE)
        }
    }

    private fun showDatePicker(v: View) {
        MaterialDialog.Builder(activity!!)
                .title("Select Date")
                .customView(R.layout.controller_date_picker, false)
                .positiveText("Select")
                .negativeText("Cancel")
                .onPositive { dialog, action -> onDatePicked(dialog, action) }
                .show()
                .customView!!.let {
                    // The dialog's picker starts on the currently chosen date. Calendar.MONTH is
                    // zero-based like DatePicker's month, so no adjustment is needed.
                    val datePicker = it.findViewById<DatePicker>(R.id.datePicker)

                    val cal = Calendar.getInstance()
                    cal.time = date
                    datePicker!!.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
                }
    }

    private fun onDatePicked(dialog: MaterialDialog, action: DialogAction) {
        val datePicker = dialog.customView!!.findViewById<DatePicker>(R.id.datePicker)
        val day = datePicker.dayOfMonth
        val month = datePicker.month
        val year = datePicker.year

        val cal = Calendar.getInstance()
        // Only the date fields are changed, so the time of day from getInstance is kept; picking 5
        // March at 14:20 gives 5 March 14:20, and that becomes the entry's createdAt.
        cal.set(year, month, day)

        date = cal.getTime()
    }

    private fun onSaveClicked(v: View) {
        saveCheckin()
    }

    /**
     * Replaces any listener set by newInstance.
     */
    fun attachListener(listener: TrailCheckinListener) {
        this.listener = listener
    }
}
