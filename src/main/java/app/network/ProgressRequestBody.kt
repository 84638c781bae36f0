/*
 * Wraps another RequestBody so it can report upload progress. Content type and length come from
 * the wrapped body unchanged, apart from logging. When the body is written, its bytes pass through
 * a counting ForwardingSink that reports the running total against contentLength to an optional
 * listener after each chunk.
 */
package app.network

import app.common.AppLog
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

class ProgressRequestBody(
    private val asRequestBody: RequestBody,
    private var fileUploadObserver: UploadProgressListener?
) : RequestBody() {

    override fun contentType(): MediaType? {
        AppLog.logTaggedError("pushFileTag", "contentType:" + asRequestBody.contentType())
        return asRequestBody.contentType()
    }

    @Throws(IOException::class)
    override fun contentLength(): Long {
        AppLog.logTaggedError("pushFileTag", "contentLength:" + asRequestBody.contentLength())
        return asRequestBody.contentLength()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val progressSink = ProgressSink(sink)
        val bufferedSink = progressSink.buffer()
        asRequestBody.writeTo(bufferedSink)
        // The buffered wrapper holds bytes until flushed. Without this, the last chunk and its
        // progress report would not reach the real sink.
        bufferedSink.flush()
    }

    //自定义Sink
    inner class ProgressSink(delegate: Sink) : ForwardingSink(delegate) {
        /**
         * The count grows across all writes to this sink and is never reset.
         */
        private var bytesWritten: Long = 0L

        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            AppLog.logTaggedError("pushFileTag", "byteCount:$byteCount,bytesWritten:$bytesWritten")
            bytesWritten = bytesWritten + byteCount
            // contentLength is queried again on every write. For example, chunks of 100 then 50
            // bytes report 100 and then 150 against the same total.
            fileUploadObserver?.onProgress(bytesWritten, contentLength())
        }

    }
}
