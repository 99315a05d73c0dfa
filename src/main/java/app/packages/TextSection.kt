/*
 * Immutable titled block of text, with value equality from the data class.
 */
package app.packages

data class TextSection(val title: String, val body: String)
