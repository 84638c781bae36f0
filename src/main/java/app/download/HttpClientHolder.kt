package app.download

import app.logging.LoggingInterceptor
import df.b0_2
import java.util.concurrent.TimeUnit

object HttpClientHolder {
    /**
     * Built once on first access and then shared by every caller.
     */
    val httpClient: b0_2 by lazy {
        b0_2.a().apply {
            k(120, TimeUnit.SECONDS)
            j0(60, TimeUnit.SECONDS)
            R0(60, TimeUnit.SECONDS)
            c(LoggingInterceptor())
            l0(true)
        }.f()
    }
}
