/*
 * Contract for any item that exposes a read-only text title.
 */
package net.daldetra.android.widget

interface LabeledItem {
    val title: String
}
