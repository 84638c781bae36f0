/*
 * The outcome of ParseDataListener.fetchDetail: nullable strings or an error.
 */
package app.listener

interface RandomListCallback {
    fun onSuccess(result: List<String>?)
    fun onError(errorMsg: String?)
}
