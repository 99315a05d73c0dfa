/*
 * Seven trip-length levels with ordered integer codes, localized labels and a reverse lookup from
 * a code.
 */
package net.daldetra.apcore.models

import android.content.Context
import net.daldetra.apcore.R

/**
 * value runs from 0 to 6 in declaration order.
 */
enum class GemDifficulty(val value: Int) {
   OnTheRoad(0),
   ShortWalk(1),
   LongWalk(2),
   ShortHike(3),
   HalfDayHike(4),
   AllDayHike(5),
   ExtendedOvernightHike(6);

   /**
    * Each constant maps to its own string resource, so the when needs no else branch.
    */
   fun getDisplayName(context: Context): String {
      val resources = context.resources

      return when (this) {
         OnTheRoad ->  resources.getString(R.string.gem_difficulty_on_road)
         ShortWalk ->  resources.getString(R.string.gem_difficulty_short_walk)
         LongWalk -> resources.getString(R.string.gem_difficulty_long_walk)
         ShortHike -> resources.getString(R.string.gem_difficulty_short_hike)
         HalfDayHike -> resources.getString(R.string.gem_difficulty_half_hike)
         AllDayHike -> resources.getString(R.string.gem_difficulty_full_hike)
         ExtendedOvernightHike -> resources.getString(R.string.gem_difficulty_extended_hike)
      }
   }

   companion object {
      /**
       * Scans all constants linearly; e.g. 3 returns ShortHike, while 7 or -1 returns null.
       */
      fun fromValue(value: Int): GemDifficulty? {
         val results = values()
               .filter { it.value == value }

         return if (results.isNotEmpty()) results.first() else null
      }
   }}
