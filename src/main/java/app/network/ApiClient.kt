package app.network

import app.api.ApiService
import app.api.AppGlobals
import app.logging.LoggingInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    // Callers reach this object as ApiClient.instance and ApiClient.getInstance().
    @JvmField val instance = this
    fun getInstance() = this
    /**
     * Built only once, because retrofit is itself lazy.
     */
    private val clientBuilder by lazy {
        OkHttpClient.Builder().apply {
            connectTimeout(120, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            writeTimeout(60, TimeUnit.SECONDS)
            addInterceptor(LoggingInterceptor())
            retryOnConnectionFailure(true)
        }
    }

    private val retrofit by lazy {
        Retrofit.Builder().apply {
            // Read once, on the first use of retrofit. Later changes to the base URL are not
            // picked up.
            baseUrl(AppGlobals.getBaseUrl())
            client(clientBuilder.build())
            addConverterFactory(GsonConverterFactory.create())
            // Observable returns go through RxJava2; Retrofit itself handles Call and suspend.
            addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        }.build()
    }

    // Created on the first use of ApiClient; callers read it as apiService or getApiService().
    @JvmField
    val apiService: ApiService = retrofit.create(ApiService::class.java)

    fun getApiService() = apiService
}
