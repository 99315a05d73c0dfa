/*
 * Bus event with no payload; MainTabController answers it by selecting tab 4.
 */
package net.daldetra.android.controller

class RateAppEvent
