/*
 * Receives a nullable list of ValidationMessage items on success, or an error message.
 */
package app.callback2

import app.common2.ValidationMessage

interface RealTimeCallback {
    fun onSuccess(data: List<ValidationMessage>?)
    fun onError(error: String?)
}
