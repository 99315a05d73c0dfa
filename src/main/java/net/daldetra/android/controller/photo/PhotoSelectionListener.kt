/*
 * Callback interface that receives a list of photo ids and a starting position.
 */
package net.daldetra.android.controller.photo

interface PhotoSelectionListener {
    fun onPhotoSelected(photoIds: List<Int>, startPosition: Int)
}
