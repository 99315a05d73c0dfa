/*
 * Declares a two-valued enum with the constants Terrain and Satellite.
 */
package net.daldetra.aputils.map

public enum class MapBaseLayer {
    Terrain,
    Satellite
}
