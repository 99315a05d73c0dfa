/*
 * Top, middle or bottom alignment, each stored as its lowercase name.
 */
package net.daldetra.apcore.models

enum class FeaturedPhotoAlignment(val value: String) {
   top("top"),
   middle("middle"),
   bottom("bottom")
}
