/*
 * Holds one OkHttpClient, built on first access, with long timeouts, request logging and retry on
 * connection failure.
 */
package app.download

import app.logging.LoggingInterceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object HttpClientHolder {
    /**
     * Built once by lazy, which is synchronized by default, so all callers share the same client.
     */
    val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().apply {
            connectTimeout(120, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            writeTimeout(60, TimeUnit.SECONDS)
            addInterceptor(LoggingInterceptor())
            retryOnConnectionFailure(true)
        }.build()
    }
}
