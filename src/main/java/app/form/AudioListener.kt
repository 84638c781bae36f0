/*
 * Callbacks a player sends to report playback events for a url.
 */
package app.form

interface AudioListener {
    fun onCompletion(url: String?)
    fun onProgress(url: String?, progress: Int)
    fun onBuffering(url: String?, totalSize: Long)
    fun onStart(url: String?)
}
