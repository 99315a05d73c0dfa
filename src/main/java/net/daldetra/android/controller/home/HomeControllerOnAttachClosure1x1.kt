package net.daldetra.android.controller.home

import io.realm.c0_2
import kotlin.jvm.internal.FunctionReferenceImpl
import model.RealmRecord

// Function reference to the results' isLoaded() check.
internal object HomeControllerOnAttachClosure1x1 : FunctionReferenceImpl(1, c0_2::class.java, "isLoaded", "isLoaded()Z", 0), (c0_2<RealmRecord>) -> Boolean {
    /**
     * The reference reports the name "isLoaded" with signature "isLoaded()Z", but the call goes
     * through o(), so both must point at the same method.
     */
    override fun invoke(p0: c0_2<RealmRecord>): Boolean = p0.o()
}
