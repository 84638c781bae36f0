/*
 * Carries a numeric error code, defaulting to -1, alongside the message.
 */
package app.download

class ApiException(val code: Int=-1,resultMessage: String?) : Throwable(resultMessage) {
    constructor(resultMessage: String?) : this(-1, resultMessage)
}
