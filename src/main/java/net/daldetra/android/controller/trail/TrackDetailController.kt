/*
 * Shows one log entry's title, distance and elevation figures in a sliding panel whose height
 * follows this controller's view. The entry id comes from the argument bundle that newInstance
 * builds. onAttach reads the matching LogEntry from a data realm opened for that call and fills
 * the text views. A layout listener added in onCreateView passes each new view height to
 * setScrollOffset. setScrollOffset keeps it as panelMinHeight and forwards it to the panel
 * listener once setPanelListener has supplied one.
 */
package net.daldetra.android.controller.trail

import oc.PhotoMenu
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hikingproject.android.R
import app.model.LogEntry
import formatting.Formatters
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.controller.home.SlidingPanelController
import net.daldetra.android.controller.home.SlidingPanelListener
import net.daldetra.android.dpToPx
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import net.daldetra.aputils.LabelType
import net.daldetra.aputils.MeasurementFormattingOptions
import net.daldetra.aputils.MeasurementType
import app.measure.BundleBuilder
import app.measure.MeasurementFormatter

class TrackDetailController(args: Bundle) : BaseController(args), SlidingPanelController {
    /**
     * Read once from the arguments; if the key is missing, getInt yields 0 and onAttach looks up
     * the entry with id 0.
     */
    private val trackId = args.getInt(TRACK_ID_KEY)

    /**
     * Reports the last height given to setScrollOffset; before the first layout pass it holds the
     * initial 0.dpToPx() value.
     */
    override val panelMinHeight: Int
        get() = scrollOffset

    override val screen: PhotoMenu?
        get() = null

    override val isPanelEnabled: Boolean
        get() = expanded

    override val slidingView: View?
        get() = rootView

    /**
     * Set only through setPanelListener; while it is null, height changes are stored but not
     * forwarded.
     */
    var parentController: SlidingPanelListener? = null
        private set
    private var rootView: View? = null
    private var expanded = false
    private var scrollOffset = 0.dpToPx()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_track_detail, container, false)

        // The panel height follows the laid out height of the view
        view.addOnLayoutChangeListener { _: View?, _: Int, top: Int, _: Int, bottom: Int, _: Int, _: Int, _: Int, _: Int -> setScrollOffset(Math.abs(top - bottom)) }
        return view
    }

    override fun onAttach(view: View) {
        // use closes the realm when the block ends, so the entry is read and copied into the text
        // views inside it and is not kept afterwards. When no entry has this id, the views keep
        // their layout text.
        AppCore.openDataRealm().use {
            val entry = it.where(LogEntry::class.java).equalTo("id", trackId).findFirst()
            if (entry != null) {
                view.findViewById<TextView>(R.id.titleTextView).text = entry.title

                val meters = MeasurementFormatter(MeasurementType.Distance, AppConfig.measurementSystem, LabelType.Short, listOf(MeasurementFormattingOptions.LabelSpace))
                view.findViewById<TextView>(R.id.lengthTextView).text = meters.formatDouble(entry.seconds.toDouble(), true, 0, 1)

                val elevationFormatter = Formatters.getElevationFormat()
                view.findViewById<TextView>(R.id.ascentTextView).text = elevationFormatter.formatInt(entry.ascent.toInt())
                view.findViewById<TextView>(R.id.descentTextView).text = elevationFormatter.formatInt(entry.descent.toInt())
            }
        }

        super.onAttach(view)
    }

    override fun setPanelListener(panelListener: SlidingPanelListener?) {
        this.parentController = panelListener
    }

    override fun setAnchorPoint(slideOffset: Float) {}

    /**
     * The value is stored before it is forwarded, so a listener that reads panelMinHeight inside
     * setPanelHeight already sees the new height.
     */
    fun setScrollOffset(offset: Int) {
        scrollOffset = offset

        val panelListener = parentController
        if (panelListener != null) {
            panelListener.setPanelHeight(offset)
        }
    }

    companion object {
        /**
         * The constructor reads trackId from the bundle under this key; newInstance writes the id
         * there.
         */
        val TRACK_ID_KEY = "TrackDetailController.TRACK_ID_KEY"

        fun newInstance(id: Int): TrackDetailController {
            return TrackDetailController(BundleBuilder(Bundle()).putInt(TRACK_ID_KEY, id).build())
        }
    }
}
