/*
 * Shows a form for reporting the condition of one trail or of a batch of trails, and saves that
 * report. The user picks a colour status and any number of option tags, and can type extra
 * details. The save button stays disabled until a status button is selected. Saving joins the tags
 * and details into one description and writes a TrailReport and a TrailCondition for each trail
 * inside one Realm transaction, through PackageSyncManager's priority write. A Realm opened in
 * onAttach feeds the trail header through a flowable subscription, and onDestroyView releases
 * both.
 */
package net.daldetra.android.controller.trail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bluelinelabs.conductor.RouterTransaction
import com.hikingproject.android.R
import analytics.AnalyticsLogger
import app.model.Ride
import app.model.TrailCondition
import app.model.TrailReport
import io.realm.Realm
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import formatting.Formatters
import app.measure.BundleBuilder
import net.daldetra.android.APScreen
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.controller.base.MessageDialogController
import net.daldetra.android.controller.traillist.TrailItemViewHolder
import net.daldetra.android.ensureDisposed
import net.daldetra.android.widget.TitledController
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.models.TrailConditionStatus
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.sync.packagesync.PackageSyncManager
import net.daldetra.aputils.App
import oc.PhotoMenu
import logging.Logger
import java.util.Date

/**
 * The args bundle comes from one of the newInstance factories. When no single trail id is stored,
 * trailId reads as 0, and the screen then works in multi-trail mode.
 */
class TrailConditionsController(args: Bundle) : BaseController(args), TitledController {

    companion object {
        val trailIdKey = "TrailConditionsController.TRAIL_ID"
        val trailIdsKey = "TrailConditionsController.TRAIL_IDS"
        private val backButtonLabelKey = "TrailConditionsController.BACK_BUTTON_LABEL"

        /**
         * Single-trail mode stores the trail id and the label for the back button.
         */
        fun newInstance(trailId: Int, backButtonLabel: String): TrailConditionsController {
            val bundle = BundleBuilder(Bundle())
                .putInt(trailIdKey, trailId)
                .putString(backButtonLabelKey, backButtonLabel)
                .build()
            return TrailConditionsController(bundle)
        }

        /**
         * Multi-trail mode stores only the id array. The trail header cell is hidden and a
         * thank-you dialog follows the save.
         */
        fun newInstance(trailIds: IntArray): TrailConditionsController {
            val bundle = BundleBuilder(Bundle())
                .putIntArray(trailIdsKey, trailIds)
                .build()
            return TrailConditionsController(bundle)
        }

        /**
         * For each id this looks up the Ride, copies a new TrailReport into Realm and appends a
         * TrailCondition to trail.points. An unknown id throws, is caught and logged, and skips
         * the ids after it, while earlier ids are still committed. A null callback becomes a
         * no-op.
         */
        fun saveSelected(ids: List<Int>, date: Date, desc: String, status: TrailConditionStatus, lambda: ((Exception?) -> Unit)?) {
            PackageSyncManager.executePriorityWrite({
                val dataRealm = AppCore.openDataRealm()
                dataRealm.use {
                    try {
                        dataRealm.beginTransaction()
                        for (id in ids) {
                            val trail = dataRealm.where(Ride::class.java)
                                .equalTo("id", id)
                                .findFirst()
                                ?: throw IllegalArgumentException("Unable to find trail with id $id")

                            val trailReport = TrailReport()
                            trailReport.trail = trail
                            trailReport.conditionText = desc
                            trailReport.conditionStatus = status

                            // The condition entry carries the same text and status as the report,
                            // plus the date passed in.
                            val trailCondition = TrailCondition()
                            trailCondition.date = date
                            trailCondition.comment = desc
                            trailCondition.conditionStatus = status

                            dataRealm.copyToRealm(trailReport)
                            trail.points.add(trailCondition)
                        }
                    } catch (ex: Exception) {
                        Logger.e(ex, "Error saving condition report")
                    } finally {
                        // Commits whatever was written, even after an error
                        dataRealm.commitTransaction()
                    }
                }
            }, lambda ?: {})
        }

        /**
         * This list is index-aligned with conditionButtonIds. For example, yellow_button sits at
         * index 1 and so maps to Yellow.
         */
        private val conditionStatuses = listOf(
            TrailConditionStatus.Green,
            TrailConditionStatus.Yellow,
            TrailConditionStatus.Red
        )

        private val conditionButtonIds = listOf(
            R.id.green_button,
            R.id.yellow_button,
            R.id.red_button
        )

        /**
         * There are nine option slots. Slots with no label are made invisible in onCreateView.
         */
        private val optionButtonIds = listOf(
            R.id.button_1,
            R.id.button_2,
            R.id.button_3,
            R.id.button_4,
            R.id.button_5,
            R.id.button_6,
            R.id.button_7,
            R.id.button_8,
            R.id.button_9
        )
    }

    override val screen: PhotoMenu
        get() = APScreen.TrailCondition

    /**
     * Bundle.getInt returns 0 when the key is missing, and 0 is the multi-trail marker used
     * throughout.
     */
    val trailId = args.getInt(trailIdKey)
    val trailIds = args.getIntArray(trailIdsKey)
    override val backButtonLabel = args.getString(backButtonLabelKey)
    lateinit var realm: Realm
    private var subscription: Disposable? = null

    lateinit var trailViewHolder: TrailItemViewHolder
    var conditionListener: TrailConditionsListener? = null

    private val dataSource = Formatters.distanceFormat
    private val unitFormatter = Formatters.getElevationFormat()

    override fun onAttach(view: View) {
        super.onAttach(view)

        // A repeated attach disposes the old subscription and closes the old Realm before opening
        // a new one, so each attach holds at most one of each.
        subscription?.dispose()
        if (this::realm.isInitialized && !realm.isClosed) realm.close()
        realm = AppCore.openDataRealm()
        if (trailId == 0) {
            val trailCell = view.findViewById<ConstraintLayout>(R.id.trail_list_item_layout)
            trailCell.visibility = View.GONE
        } else {
            val results = realm.where(Ride::class.java)
                .equalTo("id", trailId)
                .findAll()
                .asFlowable()
            // The flowable emits again whenever the query results change. Only the first match
            // refreshes the header and title.
            subscription = results.subscribe {
                val trail = it.firstOrNull()
                if (trail != null)
                    updateTitle(trail)
            }
        }
        // Save starts disabled until a status button is tapped.
        GlobalScope.launch(Dispatchers.Main) {
            view.findViewById<Button>(R.id.saveButton).isEnabled = false
        }
    }

    /**
     * Binds the header cell using this controller's Realm. Depending on trail.deleted, the title
     * uses the sport's itemName or its accessName.
     */
    fun updateTitle(trail: Ride) {
        trailViewHolder.bindItem(trail, false, false, realm)
        val label = view!!.findViewById<TextView>(R.id.pageTitleTextView)
        val trailText = if (trail.deleted) AppCore.sport!!.itemName else AppCore.sport!!.accessName
        label.text = "Update $trailText Conditions"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_update_trail_conditions, container, false)
        trailViewHolder = TrailItemViewHolder(view, dataSource, unitFormatter)

        // PowderProject shows 8 labels and other apps show 7. With 7 labels, button_1 to button_7
        // are filled, and button_8 and button_9 become invisible.
        val options = if (AppCore.app == App.PowderProject) {
            listOf("Bottomless", "Pow", "Chop", "Crusty", "Windblown", "Firm", "Hardpack", "Icy")
        } else {
            listOf("Dry", "Muddy", "Snowy", "Mostly Dry", "Some Mud", "Icy", "Fallen Trees")
        }
        optionButtonIds.withIndex().forEach { (idx, buttonId) ->
            val optionButton = view.findViewById<Button>(buttonId)
            if (idx < options.size) {
                optionButton.text = options[idx]
                optionButton.setOnClickListener {
                    // Option tags toggle independently, so any number can be selected.
                    optionButton.isSelected = !optionButton.isSelected
                }
            } else {
                optionButton.visibility = View.INVISIBLE
            }
        }

        val saveButton = view.findViewById<Button>(R.id.saveButton)
        saveButton.setOnClickListener {
            saveCondition()
        }

        // The status buttons act as a radio group that can also be cleared. Tapping the selected
        // button deselects it, and tapping another one clears the rest.
        conditionButtonIds.forEach { id ->
            val button = view.findViewById<Button>(id)
            button.setOnClickListener {
                button.isSelected = !button.isSelected
                conditionButtonIds.filter {
                    it != id
                }.forEach {
                    view.findViewById<Button>(it).isSelected = false
                }

                // Each tap re-checks whether save should be enabled.
                updateSaveButtonState()
            }
        }

        return view
    }

    /**
     * Releases the view holder's subscription, the header subscription and the Realm opened in
     * onAttach.
     */
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        trailViewHolder.disposeSubscription()
        subscription?.ensureDisposed()
        realm.close()
    }

    /**
     * Builds the description from the selected tags and the details text. For example, the tags
     * Dry and Icy with details "roots" give "Dry, Icy - roots". Details alone give "roots", and
     * nothing selected gives an empty string.
     */
    fun saveCondition() {
        val optionText = optionButtonIds.map {
            view!!.findViewById<Button>(it)
        }.filter {
            it.isSelected
        }.map {
            it.text.toString()
        }.joinToString(separator = ", ")
        val detailsText = view!!.findViewById<EditText>(R.id.detailsEditText).text.toString()
        val descriptionText = listOf(optionText, detailsText).filter { it.isNotEmpty() }.joinToString(separator = " - ")

        val condIds = conditionButtonIds.map {
            view!!.findViewById<Button>(it)
        }.filter {
            it.isSelected
        }.map {
            it.id
        }
        // This depends on save being enabled only while a status is selected, because first()
        // throws on an empty list.
        val buttonId = condIds.first()
        val condIdx = conditionButtonIds.indexOf(buttonId)
        val status = conditionStatuses[condIdx]

        // A single trail id takes priority over the array. If neither is present, nothing is
        // saved.
        val trailIdsToSave = if (trailId != 0) listOf(trailId) else trailIds?.toList()
        if (trailIdsToSave != null) {
            saveSelected(trailIdsToSave, Date(), descriptionText, status, {
                // The callback runs from the write executor, so it moves to the UI thread. In
                // multi-trail mode the listener receives 0.
                activity?.runOnUiThread {
                    conditionListener?.onConditionSaved(trailId)
                    // Only multi-trail mode pushes the thank-you dialog onto the target
                    // controller's router and logs analytics.
                    if (trailIds != null) {
                        val msgDialog = MessageDialogController(R.string.conditions_thank_you)
                        targetController?.router?.pushController(RouterTransaction.with(msgDialog))
                        AnalyticsLogger.logSavedTrailConditions(trailIdsToSave)
                    }
                }
            })
        }
    }

    /**
     * Enabled exactly when at least one status button is selected.
     */
    fun updateSaveButtonState() {
        val saveButton = view!!.findViewById<Button>(R.id.saveButton)
        saveButton.isEnabled = conditionButtonIds.map {
            view!!.findViewById<Button>(it)
        }.any {
            it.isSelected
        }
    }

    /**
     * The listener set here is notified after each completed save.
     */
    fun attachListener(listener: TrailConditionsListener) {
        conditionListener = listener
    }
}
