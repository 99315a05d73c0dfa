/*
 * Holder for a single progress value given as a Float.
 */
package app.download

class ProgressEvent(val progress: Float)
