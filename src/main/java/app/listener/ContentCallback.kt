/*
 * A two-outcome callback: a nullable name on success, and a nullable message on error.
 */
package app.listener

interface ContentCallback {
    fun onSuccess(name: String?)
    fun onError(message: String?)
}
