/*
 * Distinguishes AREA entries from CITY entries; no other value exists.
 */
package net.daldetra.apcore.models

enum class AreaSearchItemType {
   AREA,
   CITY
}
