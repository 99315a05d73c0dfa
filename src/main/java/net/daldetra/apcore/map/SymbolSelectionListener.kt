/*
 * Callback receiving the selected symbol's string id, or null.
 */
package net.daldetra.apcore.map

interface SymbolSelectionListener {
  fun onSymbolSelected(id: String?)
}
