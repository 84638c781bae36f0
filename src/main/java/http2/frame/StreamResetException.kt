package http2.frame

import okhttp3.internal.http2.ErrorCode
import java.io.IOException

/**
 * Thrown when a stream was reset, carrying its error code.
 */
class StreamResetException(@JvmField val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")
