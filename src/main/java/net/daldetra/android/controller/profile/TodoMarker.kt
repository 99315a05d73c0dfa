/*
 * Declares an empty marker interface with no members for types to implement.
 */
package net.daldetra.android.controller.profile

interface TodoMarker
