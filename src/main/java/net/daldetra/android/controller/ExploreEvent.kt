/*
 * A class with no fields or members, so an instance carries only its type.
 */
package net.daldetra.android.controller

class ExploreEvent
