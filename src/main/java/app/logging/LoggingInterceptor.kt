/*
 * Logs a summary of each outgoing request's body and its URL without the query, then the response
 * status code, all under one log tag. The request goes on and the response comes back unchanged.
 */
package app.logging

import app.common.AppLog
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import java.nio.charset.Charset

class LoggingInterceptor : Interceptor {
    private val UTF8 = Charset.forName("UTF-8")

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        val requestString = requestBody(request.body)
        AppLog.logWithTag("errTag", "body:$requestString")
        // Clearing the query keeps parameter values out of the log; for /visits?id=7 only /visits
        // is logged.
        AppLog.logWithTag("errTag", "url:${request.url.newBuilder().query(null).build()}")
        val response = chain.proceed(request)

        AppLog.logWithTag("errTag", "code:${response.code}")

        return response
    }

    private fun requestBody(body: RequestBody?): String? {
        if (body == null) return null
        val buffer = Buffer()
        // The body is written into memory only to measure its size; its content never reaches the
        // log.
        body.writeTo(buffer)
        val contentType = body.contentType()
        return "${contentType ?: "unknown"} (${buffer.size} bytes)"
    }
}
