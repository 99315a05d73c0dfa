/*
 * Builds, once on first access, a set of top-level class identifiers from six r_2 values.
 */
package app.classids

import names.ClassId
import kotlin.reflect.jvm.internal.impl.load.java.r_2

object ClassIdSet {
    val classIds: Set<ClassId>

    init {
        // Equal identifiers collapse into one entry, so the set can hold fewer than six.
        classIds = listOf(
                r_2.a,
                r_2.i,
                r_2.j,
                r_2.d,
                r_2.e,
                r_2.g
        ).mapTo(mutableSetOf<ClassId>()) {
            ClassId.topLevel(it)
        }
    }
}
