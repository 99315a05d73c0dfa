/*
 * Back stack of shown trail selections: push records id lists with optional bounds, and goBack
 * restores the prior one and passes it to the callback.
 */
package net.daldetra.apcore.map

import com.google.android.gms.maps.model.LatLngBounds

class TrailHistory(private val backHandler: (TrailHistoryItem) -> Unit) {
   private var currentItem: TrailHistoryItem? = null
   private val history = mutableListOf<TrailHistoryItem>()


   /**
    * The previous current entry moves onto the stack; the first push only sets the current entry.
    */
   fun push(ids: List<Int>, bounds: LatLngBounds?) {
      currentItem?.let {
         history.add(it)
      }

      currentItem = TrailHistoryItem(ids, bounds)
   }

   /**
    * E.g. after push(A), push(B), goBack makes A current, calls backHandler(A) and drops B;
    * returns false when nothing is stacked.
    */
   fun goBack(): Boolean {
      if(history.isNotEmpty()) {
         var lastItem = history.last()

         history.remove(lastItem)
         currentItem = lastItem
         backHandler(lastItem)

         return true
      }

      return false
   }

   data class TrailHistoryItem(val ids: List<Int>, val bounds: LatLngBounds?)
}
