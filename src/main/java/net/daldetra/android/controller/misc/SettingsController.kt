/*
 * Shows app settings for units, photos, labels, races and location, writing each change straight
 * to AppConfig. onCreateView seeds each control from AppConfig before attaching its listener, so
 * seeding never writes back. The location switch is not a stored preference: refreshLocationSwitch
 * derives it from permission and location services, logs the result to analytics, and runs on bind
 * and when a matching activity result returns. Turning the switch on starts the permission and
 * enable flow, whose result handler runs the toggle logic again; turning it off shows a dialog
 * whose negative action re-checks the switch.
 */
package net.daldetra.android.controller.misc

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.hikingproject.android.R
import analytics.AnalyticsLogger
import net.daldetra.android.APScreen
import net.daldetra.android.Utils
import net.daldetra.android.controller.base.BaseController
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.LocationTracker
import net.daldetra.aputils.App
import net.daldetra.aputils.MeasurementSystem
import net.daldetra.aputils.analytics.LocationAuthorization
import oc.PhotoMenu
import logging.Logger

class SettingsController: BaseController() {


    override val screen: PhotoMenu
        get() = APScreen.Settings

    /**
     * Returns the handler below; as a getter it is read on each access, after the handler has been
     * initialised, rather than during construction.
     */
    override val resultListener: ((Boolean) -> Unit)?
        get() = locationPermissionReturnHandler

    /**
     * Request code accepted by onActivityResult alongside Utils.getRequestCode().
     */
    private val locationRequestCode = 59
    internal lateinit var storage: LocationTracker

    lateinit var locationSwitch: SwitchCompat

    /**
     * storage is only assigned when AppCore.appContext is non-null; otherwise the lateinit stays
     * unset and reading it throws.
     */
    init {
        AppCore.appContext?.let { storage = LocationTracker(it) }
    }

    /**
     * Ignores the boolean result and re-runs onLocationToggled, which decides from the switch's
     * current checked state.
     */
    private val locationPermissionReturnHandler = { result: Boolean ->
        onLocationToggled()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Logger.d("SettingsController.onActivityResult " + "requestCode=" + requestCode)
        // Either request code refreshes the switch, since permission or location services may have
        // changed outside the app.
        if(requestCode == locationRequestCode || requestCode == Utils.getRequestCode()) {

           refreshLocationSwitch()
        }
    }

    override fun onViewBound(view: View) {
        super.onViewBound(view)
        refreshLocationSwitch()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_settings, container, false)

        val unitsRadioGroup = view.findViewById<RadioGroup>(R.id.units_radioGroup)

        val appPrefs = AppConfig
        // Any system other than Imperial selects the metric button. It is checked before the
        // listener is attached, so this does not fire onUnitsChanged.
        unitsRadioGroup.check(
            if (appPrefs.measurementSystem === MeasurementSystem.Imperial) R.id.imperial_radioButton else R.id.metric_radionButton
        )

        unitsRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            onUnitsChanged(group, checkedId)
        }

        val photosSwitch = view.findViewById<SwitchCompat>(R.id.photos_switch)

        photosSwitch.isChecked = appPrefs.showPhotos

        photosSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            onPhotosToggled(photosSwitch, buttonView, isChecked)
        }

        val labelsSwitch = view.findViewById<SwitchCompat>(R.id.labelsSwitch)

        labelsSwitch.isChecked = appPrefs.showLabels

        labelsSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            onLabelsToggled(labelsSwitch, buttonView, isChecked)
        }

        val line3 = view.findViewById<View>(R.id.line3)
        val racesLabel = view.findViewById<TextView>(R.id.racesLabel)
        val racesSwitch = view.findViewById<SwitchCompat>(R.id.races_switch)

        // The races row is shown and wired only for the two App values checked here; otherwise its
        // divider, label and switch are hidden and no listener is set.
        if (AppCore.app === App.FenveLio || AppCore.app === App.TrailRunProject) {
            racesSwitch.isChecked = appPrefs.showRaces
            racesSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                onRacesToggled(racesSwitch, buttonView, isChecked)
            }
        } else {
            line3.visibility = View.GONE
            racesLabel.visibility = View.GONE
            racesSwitch.visibility = View.GONE
        }

        locationSwitch = view.findViewById(R.id.locationSwitch)
        // A click listener, not a checked-change listener, so the programmatic isChecked writes in
        // refreshLocationSwitch and onLocationDisableConfirmed do not start the location flow.
        locationSwitch.setOnClickListener {
            onLocationClicked(
                it
            )
        }

        return view
    }

    /**
     * The switch is on only when permission is granted and location services are enabled. It needs
     * locationSwitch, which onCreateView assigns, and logs Authorized or NotAuthorized each time
     * it runs.
     */
    private fun refreshLocationSwitch() {
        val enabled = isLocationPermissionGranted() && isLocationServicesEnabled()
        locationSwitch.isChecked = enabled

        val auth = if(enabled) LocationAuthorization.Authorized else LocationAuthorization.NotAuthorized
        AnalyticsLogger.logLocationAuthorization(auth)
    }

    private fun onLocationClicked(view: View) {
        onLocationToggled()
    }

    /**
     * By the time the click listener runs the switch has already flipped, so isChecked is the new
     * state: on requests permission and enabling, off asks for confirmation. Nothing happens when
     * the controller has no activity.
     */
    private fun onLocationToggled() {

        activity?.let {activity ->

            if(locationSwitch.isChecked) {

                checkAndRequestLocationGrantedAndEnabled()
            } else {
                Utils.buildLocationDisabledDialog(activity)
                    .title(R.string.location_disable_title)
                    .content(R.string.location_disable_msg)
                    .onNegative { dialog, which ->
                        onLocationDisableConfirmed(dialog, which)
                    }.build().show()

            }


        }

    }

    /**
     * The negative dialog action puts the switch back to checked, undoing the tap that unchecked
     * it.
     */
    private fun onLocationDisableConfirmed(dialog: MaterialDialog, which: DialogAction) {
        locationSwitch.isChecked = true
    }

    private fun onUnitsChanged(group: RadioGroup, checkedId: Int) {

        // Any id other than the imperial button, including -1 when the group is cleared, stores
        // Metric.
        if (checkedId == R.id.imperial_radioButton) {
            AppConfig.measurementSystem = MeasurementSystem.Imperial
        } else {
            AppConfig.measurementSystem = MeasurementSystem.Metric
        }
    }

    /**
     * Reads the switch itself rather than isChecked; both hold the same value inside this
     * listener, and the labels and races handlers follow the same pattern.
     */
    private fun onPhotosToggled(photos_switch: SwitchCompat, buttonView: CompoundButton, isChecked: Boolean) {
        AppConfig.showPhotos = photos_switch.isChecked
    }

    private fun onLabelsToggled(labelsSwitch: SwitchCompat, buttonView: CompoundButton, isChecked: Boolean) {
        AppConfig.showLabels = labelsSwitch.isChecked
    }

    private fun onRacesToggled(racesSwitch: SwitchCompat, buttonView: CompoundButton, isChecked: Boolean) {
        AppConfig.showRaces = racesSwitch.isChecked
    }
}
