/*
 * Keeps the running Application in a static field set in onCreate, installs the refresh header and
 * footer used by every SmartRefreshLayout, and holds the shared sdkState counter.
 */
package com.lordator.red.trail

import android.app.Application
import android.widget.ProgressBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper

class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The lists refresh through SmartRefreshLayout (pull, autoRefresh, load-more), which does
        // nothing without a header and footer: every layout gets the kernel's plain progress ones.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> RefreshHeaderWrapper(ProgressBar(context)) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> RefreshFooterWrapper(ProgressBar(context)) }
    }

    companion object {
        /**
         * Reading it before onCreate has run throws UninitializedPropertyAccessException.
         */
        private lateinit var instance: MyApp

        @JvmStatic
        fun getInstance(): MyApp = instance

        @JvmStatic
        fun getApplication(): Application = instance

        val application: MyApp
            /**
             * Renaming the getter gives Java callers application() and avoids a JVM signature
             * clash with the getApplication() function above.
             */
            @JvmName("application") get() = instance

        // The count that MainActivity loads; the user screens show a red dot while it is above 0.
        @get:JvmName("sdkState")
        var sdkState = 0

        /**
         * The property getter is renamed to sdkState(), so this explicit getter can exist beside
         * it without a signature clash.
         */
        fun getSdkState(): Int = sdkState
    }
}
