/*
 * Local search model for an area, carrying a set of download states and locating the areas folder
 * under the persistence storage directory.
 */
package com.fenvelio.android.localsearch

import net.watchoutforlava.persistence.PersistentObjectFactory
import java.io.File
import java.util.EnumSet

class AreaModel : LocalSearchModel() {
	private var state: EnumSet<AreaState>? = null

	/**
	 * Values are distinct bits, so several states combine into one Int mask.
	 */
	enum class AreaState private constructor(val value: Int) {
		AreaStateNotDownloaded(1),
		AreaStateDownloading(2),
		AreaStateInstalling(4),
		AreaStateDownloaded(8),
		AreaStateDownloadErrored(16),
		AreaStateRemoving(32),
		AreaStateUpdateAvailable(64),
		AreaStateUpdating(128);


		/**
		 * Bits 10 (2 + 8) give AreaStateDownloading and AreaStateDownloaded, in declaration order;
		 * the constant it is called on is ignored.
		 */
		fun parseStates(bits: Int): List<AreaState> {
			val states = ArrayList<AreaState>()
			for (state in AreaState.values()) {
				if (state.value and bits != 0) {
					states.add(state)
				}
			}

			return states
		}
	}

	companion object {

		private const val serialVersionUID: Long = -589381607112533502
		val dirName = "areas"

		fun areaStorageDir(): File {
			val dir = PersistentObjectFactory.storageDirectory()
			return File(dir, dirName)
		}
	}
}
