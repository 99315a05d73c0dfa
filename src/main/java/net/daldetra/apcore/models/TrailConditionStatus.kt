package net.daldetra.apcore.models

import android.content.Context
import androidx.core.content.ContextCompat
import net.daldetra.apcore.AppColors
import net.daldetra.apcore.MapIcons

/**
 * Each value's string matches its constant name.
 */
enum class TrailConditionStatus(val value: String) {
   Green("Green"),
   Yellow("Yellow"),
   Red("Red"),
   Unknown("Unknown");

   /**
    * Returns a resolved color int, not a resource id.
    */
   fun getColor(context: Context): Int {
      return when(this) {
         Green -> ContextCompat.getColor(context, AppColors.conditionGreen)
         Red -> ContextCompat.getColor(context, AppColors.conditionRed)
         Yellow -> ContextCompat.getColor(context, AppColors.conditionYellow)
         Unknown -> ContextCompat.getColor(context, AppColors.conditionUnknown)
      }
   }

   val iconRes: Int
      get() {
         return when (this) {
            Green -> MapIcons.conditionGreen
            Red -> MapIcons.conditionRed
            Yellow -> MapIcons.conditionYellow
            Unknown -> MapIcons.conditionUnknown
         }
      }

   /**
    * These labels are fixed English strings, not localized resources.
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
