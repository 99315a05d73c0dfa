/*
 * Keeps a two-way key/value mapping in two synchronized, insertion-ordered maps so lookups work in
 * either direction. put writes both maps and clear empties both, which keeps the two sides in
 * step.
 */
package net.daldetra.apcore.map

import java.util.Collections
import java.util.LinkedHashMap

class BidirectionalCache<T, V> {

  private val forward: MutableMap<T, V> = Collections.synchronizedMap(LinkedHashMap())
  private val mCacheReverse: MutableMap<V, T> = Collections.synchronizedMap(LinkedHashMap())

  fun clear() {
    forward.clear()
    mCacheReverse.clear()
  }

  fun containsKey(key: T): Boolean {
    return forward.containsKey(key)
  }

  fun containsValue(value: V): Boolean {
    return mCacheReverse.containsKey(value)
  }

  fun getKeyForValue(o: V): T? {
    return mCacheReverse[o]
  }

  fun getValueForKey(item: T): V? {
    return forward[item]
  }

  fun put(item: T, o: V) {
    forward[item] = o
    mCacheReverse[o] = item
  }

  /**
   * Returns the forward map's live values view in insertion order, not a copy.
   */
  fun values(): Collection<V> {
    return forward.values
  }

}
