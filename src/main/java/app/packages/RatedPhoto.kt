/*
 * Read-only pair of an integer count and a float ratio.
 */
package app.packages

interface RatedPhoto {
    val count: Int
    val ratio: Float
}
