/*
 * Sealed result type with a single case, the singleton Empty.
 */
package net.daldetra.apcore

sealed class Outcome {
    object Empty : Outcome()

    companion object
}
