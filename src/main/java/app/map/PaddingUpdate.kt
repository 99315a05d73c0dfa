/*
 * Immutable value of four integers, with data-class equality and copy.
 */
package app.map

data class PaddingUpdate(val t: Int,
                         val b: Int,
                         val l: Int,
                         val r: Int)
