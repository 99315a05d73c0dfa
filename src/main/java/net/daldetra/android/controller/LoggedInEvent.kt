package net.daldetra.android.controller

/**
 * Posted once a user has signed in.
 */
class LoggedInEvent
