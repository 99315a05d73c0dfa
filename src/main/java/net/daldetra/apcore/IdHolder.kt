/*
 * Wraps an optional integer id as newId, which may be null.
 */
package net.daldetra.apcore

class IdHolder(val newId: Int?)
