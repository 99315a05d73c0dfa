/*
 * Abstract base combining a mutable collection of Any with ga.a_2.
 */
package app.objectcollection

abstract class ObjectCollection : MutableCollection<Any>, ga.a_2 {
}
