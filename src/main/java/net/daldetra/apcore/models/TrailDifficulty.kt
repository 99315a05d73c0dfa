/*
 * Seven trail difficulty grades, each with a string value equal to its name.
 */
package net.daldetra.apcore.models

enum class TrailDifficulty(val value: String) {
   green("green"),
   greenBlue("greenBlue"),
   blue("blue"),
   blueBlack("blueBlack"),
   black("black"),
   dblack("dblack"),
   missing("missing")
}
