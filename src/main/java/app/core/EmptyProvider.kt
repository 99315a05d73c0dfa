/*
 * Declares one method that returns an Empty through an interface.
 */
package app.core

interface EmptyProvider {
    fun provideEmpty() : Empty
}
