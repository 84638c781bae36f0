package com.lordator.red.trail

import android.app.Application

class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: MyApp

        @JvmStatic
        fun getInstance(): MyApp = instance

        @JvmStatic
        fun getApplication(): Application = instance

        val application: MyApp
            @JvmName("application") get() = instance

        // The count that MainActivity loads; the user screens show a red dot while it is above 0.
        @get:JvmName("sdkState")
        var sdkState = 0

        fun getSdkState(): Int = sdkState
    }
}
