/*
 * Bus event that carries map bounds; MainTabController answers it by selecting tab 0.
 */
package net.daldetra.android.controller

import com.google.android.gms.maps.model.LatLngBounds

class BoundsEvent(val bounds: LatLngBounds)
