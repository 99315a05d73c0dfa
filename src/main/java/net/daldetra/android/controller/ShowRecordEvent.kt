package net.daldetra.android.controller

/**
 * Asks the main tabs to show the record tab.
 */
class ShowRecordEvent
