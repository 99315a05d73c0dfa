/*
 * Trail condition levels, each with a color, an icon and a label, all chosen by exhaustive when
 * expressions with no null case.
 */
package net.daldetra.apcore.models

import android.content.Context
import androidx.core.content.ContextCompat
import net.daldetra.apcore.R

enum class TrailConditionStatus(val value: String) {
   Green("Green"),
   Yellow("Yellow"),
   Red("Red"),
   Unknown("Unknown");

   /**
    * Colors are read from resources through ContextCompat, so a Context is required.
    */
   fun getColor(context: Context): Int {
      return when(this) {
         Green -> ContextCompat.getColor(context, R.color.condition_green)
         Red -> ContextCompat.getColor(context, R.color.condition_red)
         Yellow -> ContextCompat.getColor(context, R.color.condition_yellow)
         Unknown -> ContextCompat.getColor(context, R.color.condition_unknown)
      }
   }

   /**
    * Each of the four levels has its own drawable.
    */
   val iconRes: Int
      get() {
         return when (this) {
            Green -> R.drawable.condition_green
            Red -> R.drawable.condition_red
            Yellow -> R.drawable.condition_yellow
            Unknown -> R.drawable.condition_unknown
         }
      }

   /**
    * Labels are fixed English text; e.g. Red shows as "Bad / Closed".
    */
   val displayName: String
      get() {
         return when(this) {
            Green -> "All Clear"
            Red -> "Bad / Closed"
            Yellow -> "Minor Issues"
            Unknown -> "Unknown"
         }
      }
}
