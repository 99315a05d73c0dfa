/*
 * Declares a class with no fields or methods, so instances carry no data.
 */
package net.daldetra.android.controller

class EmptyEvent
