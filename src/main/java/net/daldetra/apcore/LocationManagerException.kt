/*
 * Declares an exception that carries no message, cause or extra data.
 */
package net.daldetra.apcore

class LocationManagerException : Exception()
