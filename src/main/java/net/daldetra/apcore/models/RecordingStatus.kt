/*
 * Recording states, each with a string value equal to its constant name.
 */
package net.daldetra.apcore.models

enum class RecordingStatus(val value: String) {
   Active("Active"),
   Paused("Paused"),
   Finished("Finished")
}
