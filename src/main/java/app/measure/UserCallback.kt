/*
 * Declares one callback that receives an OnxUser, which may be null.
 */
package app.measure

import net.daldetra.aputils.api.OnxUser

interface UserCallback {
    fun onUserReady(user: OnxUser?)
}
