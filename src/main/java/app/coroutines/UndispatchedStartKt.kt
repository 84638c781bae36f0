@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import core.CompletedExceptionally
import core.JobCancellationException
import core.UndispatchedCoroutine
import core.unboxState
import support.recoverStackTrace
import support.restoreThreadContext
import support.updateThreadContext
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Starts the coroutine directly in the invoker's call frame, without interception,
 * while the thread context of the completion's context is applied.
 */
internal fun <T> (suspend () -> T).startCoroutineUndispatched(completion: Continuation<T>) {
    startCoroutineInternal(completion) { actualCompletion ->
        val context = completion.context
        // The returned value must reach restoreThreadContext, which the finally block ensures even
        // when the start throws.
        val oldValue = updateThreadContext(context, null)
        try {
            // The finally block runs before startCoroutineInternal resumes completion, so that
            // resume sees the caller's thread context.
            startCoroutineUninterceptedOrReturn(actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    }
}

/**
 * Starts the coroutine with a [receiver] directly in the invoker's call frame, without interception,
 * while the thread context of the completion's context is applied.
 */
internal fun <R, T> (suspend (R) -> T).startCoroutineUndispatched(
    receiver: R,
    completion: Continuation<T>
) {
    startCoroutineInternal(completion) { actualCompletion ->
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    }
}

internal fun <T> (suspend () -> T).startCoroutineUnintercepted(completion: Continuation<T>) {
    startCoroutineInternal(completion) { startCoroutineUninterceptedOrReturn(it) }
}

internal fun <R, T> (suspend (R) -> T).startCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
) {
    startCoroutineInternal(completion) { startCoroutineUninterceptedOrReturn(receiver, it) }
}

/**
 * Runs [block] with the probed completion and resumes it with the result,
 * unless the coroutine suspended, or with the exception [block] threw.
 */
private inline fun <T> startCoroutineInternal(
    completion: Continuation<T>,
    block: (Continuation<T>) -> Any?
) {
    // Debug probes may hand back a wrapper; every resume goes through it so the probe observes the
    // outcome.
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        block(actualCompletion)
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        // Returning here keeps completion from being resumed a second time below.
        return
    }
    // A suspended body resumes completion itself later, so resuming here would resume it twice.
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

internal fun <T, R> UndispatchedCoroutine<in T>.startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T):
        Any? {
    // Runs before block, so the parent link exists while the body executes.
    initParentJobInternal()
    return undispatchedOrReturnWithCheck({ true }) { block.startCoroutineUninterceptedOrReturn(receiver, this) }
}

// Does not rethrow a JobCancellationException that belongs to this coroutine itself
internal fun <T, R> UndispatchedCoroutine<in T>.startUndispatchedOrReturnIgnoreTimeout(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    initParentJobInternal()
    // Any failed state is rethrown except a JobCancellationException raised for this same
    // coroutine.
    return undispatchedOrReturnWithCheck({ !(it is JobCancellationException && it.coroutine === this) }) {
        block.startCoroutineUninterceptedOrReturn(
            receiver,
            this
        )
    }
}

/**
 * Runs [startBlock] and returns its result, [COROUTINE_SUSPENDED] or the unboxed final state of this coroutine.
 * A failed final state is rethrown when [shouldThrow] accepts its cause or when [startBlock] itself failed.
 */
private inline fun <T> UndispatchedCoroutine<in T>.undispatchedOrReturnWithCheck(
    shouldThrow: (Throwable) -> Boolean,
    startBlock: () -> Any?
): Any? {
    val result = try {
        startBlock()
    } catch (e: Throwable) {
        // Wrapping the exception lets it follow the same state check as a normal result.
        CompletedExceptionally(e)
    }

    return when {
        result === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
        // When shouldResume rejects the result, the caller gets COROUTINE_SUSPENDED.
        shouldResume(result, 4) -> {
            val state = getState()
            if (state is CompletedExceptionally) {
                if (shouldThrow(state.cause)) throw recoverStackTrace(this, state.cause)
                // Even when shouldThrow rejects the state's cause, a failure from startBlock
                // itself is still rethrown.
                if (result is CompletedExceptionally) throw recoverStackTrace(this, result.cause)
                // For example, a successful block under its own timeout cancellation returns the
                // block's value, not the cancelled state.
                result
            } else {
                unboxState(state)
            }
        }

        else -> COROUTINE_SUSPENDED
    }
}
