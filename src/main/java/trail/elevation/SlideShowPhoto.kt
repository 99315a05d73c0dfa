/*
 * Slideshow photo whose equality and hash use only id, so same-id entries with different URLs
 * count as equal.
 */
package trail.elevation

class SlideShowPhoto(
    val mediumUrl: String,
    val id: Int) {

    override fun equals(other: Any?): Boolean {
        return other is SlideShowPhoto &&
                other.id == id
    }

    override fun hashCode(): Int {
        return id
    }

    override fun toString(): String {
        return "SlideShowPhoto(mediumUrl=$mediumUrl, id=$id)"
    }
}
