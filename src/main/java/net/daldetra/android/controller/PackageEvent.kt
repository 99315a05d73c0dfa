/*
 * Bus event with a package id; MainTabController answers it by selecting tab 0.
 */
package net.daldetra.android.controller

class PackageEvent(val packageId: Int)
