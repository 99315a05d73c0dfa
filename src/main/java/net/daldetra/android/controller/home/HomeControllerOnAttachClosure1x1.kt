package net.daldetra.android.controller.home

import io.realm.RealmResults
import kotlin.jvm.internal.FunctionReferenceImpl
import model.RealmRecord

// Function reference to the results' isLoaded() check.
internal object HomeControllerOnAttachClosure1x1 : FunctionReferenceImpl(1, RealmResults::class.java, "isLoaded", "isLoaded()Z", 0), (RealmResults<RealmRecord>) -> Boolean {
    /**
     * The reference reports the name "isLoaded" with signature "isLoaded()Z", but the call goes
     * through o(), so both must point at the same method.
     */
    override fun invoke(p0: RealmResults<RealmRecord>): Boolean = p0.isLoaded()
}
