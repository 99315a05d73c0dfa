/*
 * HomeController implements these: it posts bus events for the first two and closes its panel for
 * close.
 */
package net.daldetra.android.controller.area

/**
 * Told by MapInstallAreaController when an area is chosen, the list of all areas is asked for, or
 * the panel is closed.
 */
interface InstallAreaListener {
    fun onItemClicked(id: Int)
    fun onDownload()
    fun close()
}
