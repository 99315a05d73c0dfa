package net.daldetra.android.controller

/**
 * Asks the main tabs to show the areas tab.
 */
class ShowAreasEvent
