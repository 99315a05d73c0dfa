/*
 * Open BaseModel subclass that AreaModel extends; it adds only a serialVersionUID.
 */
package com.fenvelio.android.localsearch

import com.fenvelio.android.base.BaseModel

open class LocalSearchModel : BaseModel() {
	companion object {

		private const val serialVersionUID: Long = -7921376750059724210
	}
}
