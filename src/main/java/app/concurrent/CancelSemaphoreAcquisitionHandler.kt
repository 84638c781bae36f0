/*
 * Reacts to cancellation of a waiting semaphore acquisition by giving that waiter's permit back to
 * the semaphore.
 */
package app.concurrent

import app.cancellation.CancellationHandler

internal class CancelSemaphoreAcquisitionHandler(
    private val semaphore: PermitSemaphore,
    private val segment: WaiterSegment,
    private val index: Int
) : CancellationHandler() {
    override fun onCancel(cause: Throwable?) {
        semaphore.returnPermit()
        // Runs after returnPermit, so the permit is already back before resumeNextWaiter can run.
        if (segment.cancel(index)) return
        semaphore.resumeNextWaiter()
    }

    override fun toString(): String {
        return "CancelSemaphoreAcquisitionHandler[$semaphore, $segment, $index]"
    }
}
