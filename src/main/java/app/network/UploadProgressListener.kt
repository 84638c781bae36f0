/*
 * Receives upload progress as bytes written so far and the total length.
 */
package app.network

interface UploadProgressListener {
    fun onProgress(hasWrittenLen: Long, totalLen: Long)
}
