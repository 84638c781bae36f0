package app.coroutines

import kotlinx.coroutines.InternalCoroutinesApi as InternalApi
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

/**
 * Starts this suspending function as a coroutine with [completion], resuming it in a cancellable way.
 * A failure while starting is passed to [completion].
 */
@InternalApi
public fun <T> (suspend () -> T).startCoroutineCancellable(completion: Continuation<T>) =
    runSafely(completion) {
        // Intercepting before the first resume lets the body start on the context's dispatcher
        // rather than in this frame. Unit is only the first resume value.
        createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
    }

/**
 * Starts this suspending function as a coroutine with a [receiver] and [completion], resuming it in a
 * cancellable way. A failure while starting is passed to [completion].
 */
@InternalApi
public fun <R, T> (suspend (R) -> T).startCoroutineCancellable(
    receiver: R, completion: Continuation<T>
) =
    runSafely(completion) {
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit))
    }

/**
 * Runs [block] and resumes [completion] with any exception it throws.
 */
private inline fun runSafely(completion: Continuation<*>, block: () -> Unit) {
    // Exceptions from creating or dispatching reach completion instead of being thrown to the
    // caller.
    try {
        block()
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}
