/*
 * Map symbol kinds keyed by a string value. Each kind has an optional normal icon, an optional
 * highlighted icon and an optional English label. unknown has none of the three: it falls to the
 * else branch in every getter, which returns null, so callers must handle null. Every other
 * constant has both icons and a label.
 */
package net.daldetra.apcore.models

import net.daldetra.apcore.R

/**
 * value matches the constant name exactly, including camelCase names such as waterSource and
 * campingDriveable.
 */
enum class SymbolType(val value: String) {
   unknown("unknown"),
   parking("parking"),
   viewpoint("viewpoint"),
   waterfall("waterfall"),
   hazard("hazard"),
   info("info"),
   camping("camping"),
   waterSource("waterSource"),
   picnic("picnic"),
   swimming("swimming"),
   hut("hut"),
   peak("peak"),
   shuttle("shuttle"),
   shelter("shelter"),
   hotspring("hotspring"),
   fishing("fishing"),
   campingDriveable("campingDriveable"),
   visitorCenter("visitorCenter"),
   restroom("restroom"),
   poi("poi");

   /**
    * Normal drawable for each symbol; only unknown yields null, through else.
    */
   val iconRes: Int?
      get() {
         return when(this) {
            parking -> R.drawable.symbol_parking
            viewpoint -> R.drawable.symbol_viewpoint
            waterfall -> R.drawable.symbol_waterfall
            hazard -> R.drawable.symbol_hazard
            info -> R.drawable.symbol_info
            camping -> R.drawable.symbol_camping
            hut -> R.drawable.symbol_hut
            waterSource -> R.drawable.symbol_water_source
            picnic -> R.drawable.symbol_picnic
            swimming -> R.drawable.symbol_swimming
            hotspring -> R.drawable.symbol_hotspring
            peak -> R.drawable.symbol_peak
            poi -> R.drawable.symbol_poi
            visitorCenter -> R.drawable.symbol_visitor_center
            shuttle -> R.drawable.symbol_shuttle
            shelter -> R.drawable.symbol_shelter
            fishing -> R.drawable.symbol_fishing
            campingDriveable -> R.drawable.symbol_camping_driveable
            restroom -> R.drawable.symbol_restroom
            else -> null
         }
      }

   /**
    * Highlighted counterpart of iconRes for the same symbol; null only for unknown.
    */
   val highlightIconRes: Int?
      get() {
         return when(this) {
            parking -> R.drawable.symbol_parking_highlight
            viewpoint -> R.drawable.symbol_viewpoint_highlight
            waterfall -> R.drawable.symbol_waterfall_highlight
            hazard -> R.drawable.symbol_hazard_highlight
            info -> R.drawable.symbol_info_highlight
            camping -> R.drawable.symbol_camping_highlight
            hut -> R.drawable.symbol_hut_highlight
            waterSource -> R.drawable.symbol_water_source_highlight
            picnic -> R.drawable.symbol_picnic_highlight
            swimming -> R.drawable.symbol_swimming_highlight
            hotspring -> R.drawable.symbol_hotspring_highlight
            peak -> R.drawable.symbol_peak_highlight
            // poi returns the same resource here as in iconRes, so its highlighted and normal
            // icons are identical.
            poi -> R.drawable.symbol_poi
            visitorCenter -> R.drawable.symbol_visitor_center_highlight
            shuttle -> R.drawable.symbol_shuttle_highlight
            shelter -> R.drawable.symbol_shelter_highlight
            fishing -> R.drawable.symbol_fishing_highlight
            campingDriveable -> R.drawable.symbol_camping_driveable_highlight
            restroom -> R.drawable.symbol_restroom_highlight
            else -> null
         }
      }

   /**
    * Labels are fixed English text rather than string resources, so they are not localized.
    */
   val displayName: String?
      get() {
         return when(this) {
            parking -> "Parking"
            viewpoint -> "Viewpoint"
            waterfall -> "Waterfall"
            hazard -> "Hazard"
            info -> "Information"
            // Both camping kinds share one label, so the label alone cannot tell them apart.
            camping, campingDriveable -> "Camping"
            hut -> "Hut"
            waterSource -> "Water Source"
            picnic -> "Picnic"
            swimming -> "Swimming"
            hotspring -> "Hotspring"
            peak -> "Peak"
            poi -> "Point of Interest"
            visitorCenter -> "Visitor Center"
            shuttle -> "Shuttle"
            shelter -> "Shelter"
            fishing -> "Fishing"
            restroom -> "Restroom"
            else -> null
         }
      }
}
