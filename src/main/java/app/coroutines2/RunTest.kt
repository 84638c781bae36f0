package app.coroutines2

import java.util.concurrent.CancellationException

/**
 * Runs [testBody] on [testContext] and throws an [AssertionError] if the context recorded
 * unhandled exceptions other than [CancellationException].
 */
@Deprecated(
    "This API has been deprecated to integrate with Structured Concurrency.",
    level = DeprecationLevel.WARNING,
    replaceWith = ReplaceWith("testContext.runBlockingTest(testBody)", "kotlin.coroutines.test")
)
fun runTest(testContext: TestContext = TestContext(), testBody: TestContext.() -> Unit)  {
    // Recorded exceptions are checked only after the body returns; anything the body throws
    // propagates as is.
    testBody(testContext)
    // Cancellation is an expected way for coroutines to end, so it is not treated as a failure.
    if (testContext.unhandledExceptions.any { it !is CancellationException })
        throw AssertionError("Coroutine encountered unhandled exceptions:\n${testContext.unhandledExceptions}")
}
