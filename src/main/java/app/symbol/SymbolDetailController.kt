/*
 * Sliding-panel detail screen for one Track record, found by the id passed in its arguments.
 * newInstance packs the id into the Bundle. onAttach opens a short-lived Realm and fills the
 * title, icon and description. It also wires up the driving-directions button or hides it. A
 * layout listener tracks the view's height, which becomes the panel's minimum height and is sent
 * to the panel listener when one is set.
 */
package app.symbol

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.measure.BundleBuilder
import app.model.Track
import com.hikingproject.android.R
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.controller.home.SlidingPanelController
import net.daldetra.android.controller.home.SlidingPanelListener
import net.daldetra.android.dpToPx
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.map.openDirections
import net.daldetra.apcore.models.toLatLng
import net.daldetra.apcore.models.toSymbolType
import net.daldetra.apcore.openDataRealm
import oc.PhotoMenu

class SymbolDetailController(args: Bundle)
    : BaseController(args), SlidingPanelController {

    companion object {
        /**
         * Argument key for the record id that symbolId reads below.
         */
        val SYMBOL_ID_KEY = "SymbolDetailController.SYMBOL_ID_KEY"
        fun newInstance(id: String): SymbolDetailController =
            SymbolDetailController(BundleBuilder(Bundle())
                .putString(SYMBOL_ID_KEY, id)
                .build())
    }

    private var panel: SlidingPanelListener? = null
    private var panelOpen = false
    /**
     * Holds zero until the first layout reports the view's height.
     */
    private var offset : Int = 0.dpToPx()
    private var contentView : View? = null

    /**
     * Falls back to "0" when the key is missing. If no Track has the id, onAttach leaves the views
     * as they were inflated.
     */
    private val symbolId: String = args.getString(SYMBOL_ID_KEY, "0")

    fun getPanel(): SlidingPanelListener? {
        return panel
    }

    override fun setPanelListener(listener: SlidingPanelListener?) {
        panel = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_symbol_detail, container, false)
        // Runs after each layout pass, and |top - bottom| is the new height. For example, top 40
        // and bottom 360 give 320, which setOffset stores and sends to the panel.
        view.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            setOffset(Math.abs(top - bottom))
        }
        return view
    }

    protected override fun onAttach(view: View) {
        // use closes this Realm when the block ends, so no Realm object outlives onAttach.
        AppCore.openDataRealm().use {
            realm ->
            val track = realm.where(Track::class.java).equalTo("id", symbolId).findFirst()
            if (track != null) {
                view.findViewById<TextView>(R.id.titleTextView).text = track.toSymbolType().displayName
                val symbolIcon = view.findViewById<ImageView>(R.id.symbolImageView)
                symbolIcon.setImageResource(track.toSymbolType().iconRes!!)
                view.findViewById<TextView>(R.id.descTextView).text = track.title

                if (track.visible) {
                    val latLng = track.toLatLng()
                    // An absent title becomes an empty string for the directions call.
                    val title = track.title ?: ""

                    // The click handler captures latLng and title rather than track, because a
                    // Realm object cannot be read once its Realm is closed.
                    view.findViewById<Button>(R.id.drivingButton).setOnClickListener {
                        v ->
                        activity!!.openDirections(latLng, title)
                    }
                } else {
                    view.findViewById<Button>(R.id.drivingButton).visibility = View.GONE
                }
            }
        }

        // The base onAttach runs only after the views have been filled.
        super.onAttach(view)
    }

    override fun setAnchorPoint(anchorPoint: Float) {
        // ignore
    }

    /**
     * Called from the layout listener. With no panel listener set, only the stored value changes.
     */
    fun setOffset(offset: Int) {
        this.offset = offset
        getPanel()?.setPanelHeight(offset)
    }

    /**
     * Reports the last measured view height, or zero before the first layout.
     */
    override val panelMinHeight: Int get() {
        return offset
    }

    override val screen: PhotoMenu? get() {
        return null
    }

    override val isPanelEnabled: Boolean get() {
        return panelOpen
    }

    override val slidingView: View? get() {
        return contentView
    }

}
