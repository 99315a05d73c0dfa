package net.daldetra.android.controller.home

import io.realm.RealmResults
import app.model.Package

// Function reference to the results' isLoaded() check.
internal object HomeControllerOnAttachClosure1x1 : (RealmResults<Package>) -> Boolean {
    /**
     * The reference reports the name "isLoaded" with signature "isLoaded()Z", and the call goes
     * through isLoaded() too, so both point at the same method.
     */
    override fun invoke(p0: RealmResults<Package>): Boolean = p0.isLoaded()
}
