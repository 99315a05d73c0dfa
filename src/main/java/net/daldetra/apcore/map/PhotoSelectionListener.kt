/*
 * Called by PhotoMarkerLayer with the record id of a newly selected photo.
 */
package net.daldetra.apcore.map

interface PhotoSelectionListener {
  fun onIdSelected(id: Int?)
}
