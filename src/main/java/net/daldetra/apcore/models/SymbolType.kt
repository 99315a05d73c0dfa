package net.daldetra.apcore.models

import net.daldetra.apcore.MapIcons

/**
 * Each value's string matches its constant name; unknown has no icon or display name.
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
    * Null only for unknown, which falls to the else branch.
    */
   val iconRes: Int?
      get() {
         return when(this) {
            parking -> MapIcons.parking
            viewpoint -> MapIcons.viewpoint
            waterfall -> MapIcons.waterfall
            hazard -> MapIcons.hazard
            info -> MapIcons.info
            camping -> MapIcons.camping
            hut -> MapIcons.hut
            waterSource -> MapIcons.waterSource
            picnic -> MapIcons.picnic
            swimming -> MapIcons.swimming
            hotspring -> MapIcons.hotspring
            peak -> MapIcons.peak
            poi -> MapIcons.poi
            visitorCenter -> MapIcons.visitorCenter
            shuttle -> MapIcons.shuttle
            shelter -> MapIcons.shelter
            fishing -> MapIcons.fishing
            campingDriveable -> MapIcons.campingDriveable
            restroom -> MapIcons.restroom
            else -> null
         }
      }

   /**
    * poi has no highlight variant and reuses its normal icon; unknown gives null.
    */
   val highlightIconRes: Int?
      get() {
         return when(this) {
            parking -> MapIcons.parkingHighlight
            viewpoint -> MapIcons.viewpointHighlight
            waterfall -> MapIcons.waterfallHighlight
            hazard -> MapIcons.hazardHighlight
            info -> MapIcons.infoHighlight
            camping -> MapIcons.campingHighlight
            hut -> MapIcons.hutHighlight
            waterSource -> MapIcons.waterSourceHighlight
            picnic -> MapIcons.picnicHighlight
            swimming -> MapIcons.swimmingHighlight
            hotspring -> MapIcons.hotspringHighlight
            peak -> MapIcons.peakHighlight
            poi -> MapIcons.poi
            visitorCenter -> MapIcons.visitorCenterHighlight
            shuttle -> MapIcons.shuttleHighlight
            shelter -> MapIcons.shelterHighlight
            fishing -> MapIcons.fishingHighlight
            campingDriveable -> MapIcons.campingDriveableHighlight
            restroom -> MapIcons.restroomHighlight
            else -> null
         }
      }

   /**
    * camping and campingDriveable share the label "Camping", so the label does not map back to one
    * value.
    */
   val displayName: String?
      get() {
         return when(this) {
            parking -> "Parking"
            viewpoint -> "Viewpoint"
            waterfall -> "Waterfall"
            hazard -> "Hazard"
            info -> "Information"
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
