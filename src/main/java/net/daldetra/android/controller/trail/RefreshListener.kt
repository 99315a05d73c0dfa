/*
 * Callback interface whose single method, onRefresh, takes no arguments.
 */
package net.daldetra.android.controller.trail

interface RefreshListener {
	fun onRefresh()
}
