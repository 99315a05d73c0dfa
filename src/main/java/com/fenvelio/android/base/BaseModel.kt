/*
 * Serializable base for models holding values in an optional string-keyed map, read through
 * getProperty.
 */
package com.fenvelio.android.base

import java.io.Serializable

open class BaseModel : Serializable {
	private var properties: Map<String, Any>? = null

	companion object {

		 private const val serialVersionUID: Long = -408838678193915869
	}

	/**
	 * Coerces by type: "42" gives 42, 3.9 truncates to 3, true gives 1; a non-numeric string
	 * throws NumberFormatException.
	 */
	fun getInt(key: String): Int? {
		val property = getProperty(key)
		return when (property) {
			is Int -> property as Int?
			is String -> Integer.parseInt(property as String)
			is Double -> (property as Double?)!!.toInt()
			is Boolean -> if ((property as Boolean?)!!) 1 else 0
			else -> null
		}
	}

	fun getProperty(key: String): Any? {
		return if (properties != null) {
			properties!![key]
		} else null

	}

}
