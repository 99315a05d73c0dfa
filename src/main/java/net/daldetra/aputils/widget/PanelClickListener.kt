/*
 * Each click calls toggle on the held panel, ignoring which view was clicked.
 */
package net.daldetra.aputils.widget

import android.view.View

internal class PanelClickListener(// save panel
        private val panel: ExpandablePanel) : View.OnClickListener {

    override fun onClick(v: View?) {
        panel.toggle()
    }
}
