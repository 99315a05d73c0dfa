/*
 * Holds four integer values with value equality and a labeled string form.
 */
package maps

data class PaddingUpdate(
    val t: Int,
    val b: Int,
    val l: Int,
    val r: Int
) {
    override fun toString(): String = "PaddingUpdate(t=$t, b=$b, l=$l, r=$r)"
}
