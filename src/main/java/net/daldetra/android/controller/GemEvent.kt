/*
 * Bus event with a gem id and position; MainTabController answers it by selecting tab 0.
 */
package net.daldetra.android.controller

import com.google.android.gms.maps.model.LatLng

class GemEvent(val gemId: Int, val position: LatLng)
