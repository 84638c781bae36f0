/*
 * The outcome of ParseDataListener.saveMapValue: a nullable Message2 or error text.
 */
package app.listener

import app.common2.Message2

interface ParseResultCallback {
    fun onSuccess(result: Message2?)
    fun onError(errorMsg: String?)
}
