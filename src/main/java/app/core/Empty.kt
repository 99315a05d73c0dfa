/*
 * Declares a memberless marker type and one singleton implementation of it.
 */
package app.core

interface Empty {

    object EmptyImpl : Empty
}
