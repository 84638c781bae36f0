package http2.frame

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource
import java.io.IOException

/** Callbacks for the headers, data and resets of a stream.  */
interface FrameHandler {
    /**
     * Receives the request headers of a stream.
     */
    fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean

    /**
     * Unlike onRequestHeaders, this callback also gets a last flag along with the headers.
     */
    fun onResponseHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean

    /** The stream was reset with [errorCode].  */
    fun onReset(streamId: Int, errorCode: ErrorCode)

    /**
     * Declared to throw IOException so an implementation can fail while handling the bytes it is
     * given from source.
     */
    @Throws(IOException::class)
    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean

    /**
     * NO_OP returns true from every Boolean callback.
     */
    companion object {
        /** A handler that skips incoming data and accepts all headers.  */
        @JvmField
        val NO_OP: FrameHandler = object : FrameHandler {
            // Calls source.skip with byteCount and does not read or keep the payload.
            @Throws(IOException::class)
            override fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean {
                source.skip(byteCount.toLong())
                return true
            }

            override fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean {
                return true
            }

            override fun onResponseHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean {
                return true
            }

            // Resets are ignored; nothing is recorded for the stream.
            override fun onReset(streamId: Int, errorCode: ErrorCode) {
            }
        }
    }
}
