@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.unboxState
import kotlinx.coroutines.CompletedExceptionally

/*
 * Runs this suspending function undispatched in the current thread, with the thread context of
 * [completion] installed while it runs, and resumes [completion] unless the function suspended.
 */
internal fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(
    receiver: R,
    completion: Continuation<T>
) {
    // Both the call and the resumption go through the probed continuation, so debugging probes see
    // one coroutine.
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            @Suppress("UNCHECKED_CAST")
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
        } finally {
            // Restored in finally, so the thread's context is back before completion is resumed,
            // even when the body threw.
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // A suspended body resumes completion itself later; resuming here too would complete it twice.
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

/**
 * Runs given [block] undispatched with this [ScopeCoroutine] as its continuation and returns its result,
 * or [COROUTINE_SUSPENDED] when it suspended or still has to wait for children.
 */
internal fun <T, R> ScopeCoroutine<T>.callUndispatched(
    receiver: R,
    block: suspend (R) -> T
): Any? {
    val completion: ScopeCoroutine<T> = this
    val result: Any? = try {
        @Suppress("UNCHECKED_CAST")
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, completion)
    } catch (e: Throwable) {
        CompletedExceptionally(e, false)
    }
    // A suspended block completes this itself later, so nothing more is done here.
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val outcome = completion.makeCompletingOnce(result)
    return when {
        outcome === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
        outcome is CompletedExceptionally -> throw outcome.cause
        else -> outcome.unboxState()
    }
}
