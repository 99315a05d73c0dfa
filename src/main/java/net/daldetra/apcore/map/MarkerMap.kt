package net.daldetra.apcore.map

import java.util.Collections
import java.util.LinkedHashMap

/**
 * Key-to-value map with a reverse lookup from value to key, used by the marker layers to find the
 * id of a tapped marker.
 */
class MarkerMap<K, V> {
    private val forward: MutableMap<K, V> = Collections.synchronizedMap(LinkedHashMap())
    private val reverse: MutableMap<V, K> = Collections.synchronizedMap(LinkedHashMap())

    fun clear() {
        forward.clear()
        reverse.clear()
    }

    fun containsKey(key: K): Boolean {
        return forward.containsKey(key)
    }

    fun containsValue(value: V): Boolean {
        return reverse.containsKey(value)
    }

    fun get(key: K): V? {
        return forward[key]
    }

    fun getKey(value: V): K? {
        return reverse[value]
    }

    fun put(key: K, value: V) {
        forward.put(key, value)?.let { reverse.remove(it) }
        reverse[value] = key
    }

    fun values(): Collection<V> {
        return forward.values
    }
}
