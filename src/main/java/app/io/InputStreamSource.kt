/*
 * Adapts a blocking InputStream into a Source. Each read checks the timeout, then reads straight
 * into the sink's tail segment and grows that segment's limit and the sink's size by the count
 * read.
 */
package app.io

import java.io.IOException
import java.io.InputStream

class InputStreamSource(
    private val input: InputStream,
    private val timeout: Timeout
) : Source {

    override fun close() = input.close()

    override fun read(sink: Buffer, byteCount: Long): Long {
        if (byteCount == 0L) return 0L
        require(byteCount >= 0) { "byteCount < 0: $byteCount" }

        try {
            timeout.throwIfReached()
            val tail = sink.writableSegment(1)
            // The read is capped at the tail's free space. For example, with 100 bytes free and
            // byteCount 500, at most 100 bytes are requested.
            val maxToCopy = minOf(byteCount, (Segment.SIZE - tail.limit).toLong()).toInt()
            val bytesRead = input.read(tail.data, tail.limit, maxToCopy)

            if (bytesRead == -1) {
                // At end of stream, a tail segment that holds no bytes is unlinked and recycled,
                // so the sink keeps no empty segment.
                if (tail.pos == tail.limit) {
                    sink.head = tail.pop()
                    SegmentPool.recycle(tail)
                }
                return -1
            }
            tail.limit += bytesRead
            sink.size += bytesRead.toLong()
            return bytesRead.toLong()
        } catch (e: AssertionError) {
            // Only AssertionErrors matching isAndroidGetsocknameError become IOExceptions; any
            // other AssertionError is rethrown as is.
            if (e.isAndroidGetsocknameError) throw IOException(e)
            throw e
        }
    }

    override fun timeout() = timeout
    override fun toString() = "source($input)"
}
