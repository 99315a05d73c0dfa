// Stand-in for the net.watchoutforlava persistence library's WOPersistentObject: the base class of
// the objects the older app wrote to disk with Java serialization (read back by
// PersistentObjectFactory.readObject).
package net.watchoutforlava.persistence

import java.io.Serializable

open class WOPersistentObject : Serializable
