/*
 * Downloads a URL to a local file on an IO coroutine and reports each stage through caller
 * callbacks on the main dispatcher. The request comes from the String extension, which uses the
 * shared client in HttpClientHolder. Callbacks come in this order: the total size once, then
 * progress, then success or fail.
 */
package app.download

import app.common.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Returns the launched Job, so the caller can cancel or join the download.
 */
fun CoroutineScope.downloadFile(
    savePath: String,
    url: String,
    success: (String) -> Unit,
    fail: (String) -> Unit,
    totalBytesBlock: (Long) -> Unit,
    progress: (Long) -> Unit
) = launch(Dispatchers.IO) {
    var inputStream: InputStream? = null
    var fileOutputStream: FileOutputStream? = null
    val call = url.getHttpClient()
    val response = try {
        // If the call throws, fail is invoked and the job ends before any file is touched.
        call.execute()
    } catch (e: Exception) {
        AppLog.logWithTag("downloadTag", "e:$e")
        withContext(Dispatchers.Main) {
            fail(e.message ?: e.toString())
        }
        return@launch
    }
    val body = response.body
    if (response.isSuccessful && body != null) {
        val file = File(savePath)
        // An existing file at savePath is replaced rather than appended to.
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
        try {
            inputStream = body.byteStream()
            fileOutputStream = FileOutputStream(file)

            val totalBytes = body.contentLength()
            withContext(Dispatchers.Main) { totalBytesBlock(totalBytes) }

            val array = ByteArray(1024)
            var len: Int
            var currentLength = 0L
            var progressCurrent = 0
            while (inputStream.read(array).also { bytesRead ->
                    len = bytesRead
                } != -1) {
                fileOutputStream.write(array, 0, len)
                currentLength += len

                // Report progress only when the whole percentage grows
                val tempProgressValue = (currentLength * 100 / totalBytes).toInt()
                if (tempProgressValue > progressCurrent) {
                    progressCurrent = tempProgressValue
                    AppLog.logWithTag("downloadTag", "percent:$progressCurrent")
                    withContext(Dispatchers.Main) {
                        // Passes the byte count, not the percent.
                        progress(currentLength)
                    }
                }
            }
            withContext(Dispatchers.Main) { success(savePath) }
        } catch (e: Exception) {
            AppLog.logWithTag("downloadTag", "e:$e")
            withContext(Dispatchers.Main) {
                fail(e.message ?: "\u5199\u5165\u6587\u4ef6\u51fa\u9519")
            }
        } finally {
            // Both streams are closed whether the copy succeeds or fails.
            inputStream?.close()
            fileOutputStream?.close()
        }
        AppLog.logWithTag("downloadTag", "")
    } else {
        withContext(Dispatchers.Main) {
            // Reached when the status is unsuccessful or the body is null.
            fail(response.message)
        }
    }
}

// Builds a GET call for this URL on the shared HTTP client
fun String.getHttpClient() = HttpClientHolder.httpClient.newCall(Request.Builder().url(this).get().build())
