/*
 * Shows a trail's title, difficulty icon and formatted length in a sliding panel, looked up by the
 * id passed in its arguments. newInstance packs the id into a Bundle. onCreateView inflates the
 * layout and keeps it as the sliding view. onAttach reads the Ride from a newly opened data Realm,
 * fills the views and then closes the Realm. Each layout change recomputes panelMinHeight from the
 * view's height, and the setter forwards that height to the registered SlidingPanelListener, if
 * there is one.
 */
package net.daldetra.android.controller.trail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.measure.BundleBuilder
import app.measure.MeasurementFormatter
import app.model.Ride
import com.hikingproject.android.R
import kotlin.math.abs
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.controller.home.SlidingPanelController
import net.daldetra.android.controller.home.SlidingPanelListener
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.models.getDifficultyIcon
import net.daldetra.apcore.models.toTrailDifficulty
import net.daldetra.apcore.openDataRealm
import net.daldetra.aputils.LabelType
import net.daldetra.aputils.MeasurementFormattingOptions
import net.daldetra.aputils.MeasurementType
import oc.PhotoMenu
import net.daldetra.android.dpToPx

class TrailDetailController2(args: Bundle)
    : BaseController(args), SlidingPanelController {

    private val trailId = args.getInt(TRAIL_ID_KEY)

    /**
     * Starts at zero; every assignment, including those from the layout listener, is pushed to the
     * panel listener when one is set.
     */
    override var panelMinHeight: Int = 0.dpToPx()
        set(value) {
            field = value
            panelListener?.setPanelHeight(value)
        }

    private var rootView: View? = null
    private var isPanelExpanded = false

    override val slidingView: View?
        get() = rootView

    override val screen: PhotoMenu?
        get() = null

    override val isPanelEnabled: Boolean
        get() = isPanelExpanded

    var panelListener: SlidingPanelListener? = null
        private set

    override fun onAttach(view: View) {

        // Opened per attach and closed in the finally block below, so the Realm is released even
        // if the lookup or formatting throws.
        val realm = AppCore.openDataRealm()

        // If no Ride has this id, the views keep whatever the layout gave them.
        try {

            // Title and Symbol
            realm.where(Ride::class.java).equalTo("id", trailId).findFirst()?.let { ride ->
                view.findViewById<TextView>(R.id.titleTextView).text = ride.title
                view.findViewById<ImageView>(R.id.symbolImageView).setImageResource(ride.toTrailDifficulty().getDifficultyIcon())

                // Length
                view.findViewById<TextView>(R.id.lengthTextView).text = MeasurementFormatter(
                    MeasurementType.Distance,
                    AppConfig.measurementSystem,
                    LabelType.Short,
                    listOf(MeasurementFormattingOptions.LabelSpace)).formatDouble(ride.laps.toDouble(), true, 0, 1)
            }

        } finally {
            realm.close()
        }

        super.onAttach(view)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_connector_detail, container, false)
        rootView = view

        // abs(top - bottom) is the view's height; for top=0 and bottom=240 this sets
        // panelMinHeight to 240 and notifies the listener.
        view.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
            panelMinHeight = abs(top - bottom)
        }

        return view
    }

    /**
     * No-op; anchor offsets do not change this panel.
     */
    override fun setAnchorPoint(offset: Float) {}

    override fun setPanelListener(listener: SlidingPanelListener?) {
        panelListener = listener
    }

    companion object {
        private val TRAIL_ID_KEY = "ConnectorDetailController.TRAIL_ID_KEY"
        fun getTrailIdKey() = TRAIL_ID_KEY

        /**
         * Stores the id under the same key the constructor reads it back with.
         */
        fun newInstance(id: Int) = TrailDetailController2(BundleBuilder(Bundle()).putInt(getTrailIdKey(), id).build())
    }
}
