@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.coroutines

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * Starts this suspending function with the specified [receiver] and [completion] and resumes it
 * in a cancellable way. If starting throws, [completion] is resumed with the failure.
 */
internal fun <R, T> (suspend R.() -> T).startCoroutineCancellable(receiver: R, completion: Continuation<T>) {
    try {
        // intercepted() sends the first resume through the context's dispatcher, so the body need
        // not start on the calling thread.
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        // Failures while creating or dispatching reach completion instead of escaping to the
        // caller.
        completion.resumeWith(Result.failure(e))
    }
}

/**
 * Resumes this continuation with [Unit] in a cancellable way.
 * If that throws, [continuation] is resumed with the failure.
 */
internal fun Continuation<Unit>.resumeWithUnitCancellable(continuation: Continuation<*>) {
    runCatching {
        intercepted().resumeCancellableWith(Result.success(Unit))
    }.onFailure {
        continuation.resumeWith(Result.failure(it))
    }
}
