/*
 * Each implementer decides what out of date means; no time limit is fixed here.
 */
package cache

/**
 * A stored resource that can tell whether it is out of date.
 */
interface Expiring {
    fun isExpired(): Boolean
}
