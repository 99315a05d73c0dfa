/*
 * Holds a single non-null OnxUser in a private read-only property.
 */
package app.measure

import net.daldetra.aputils.api.OnxUser

class UserHolder(private val user: OnxUser)
