package com.lordator.red.trail

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.api.AppGlobals
import app.common.SharedPrefs
import backend.BackendServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * What the host does for the app in the tests and the start: one backend stand-in on 127.0.0.1 for
 * the whole run (the app's network client reads its base URL once), the app's base-URL setting
 * pointed at it, activities launched and followed as Android would, and the main looper run.
 */
object AppRun {

    val backend: BackendServer by lazy { BackendServer().start(0) }

    val app: MyApp get() = RuntimeEnvironment.getApplication() as MyApp

    /** Points the app at the backend stand-in; call before the app's first request. */
    fun useBackend(): BackendServer {
        SharedPrefs.putString(AppGlobals.KEY_BASE_URL, backend.baseUrl)
        return backend
    }

    /** Runs the main looper for the given time, letting background work hand its results back. */
    fun runFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Runs the main looper until [done] holds or the time is up; returns whether it held. */
    fun runUntil(millis: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        return true
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Starts the activity that [from] asked Android to start, or null if it asked for none. */
    fun next(from: Activity): Activity? {
        val intent = shadowOf(from).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return start(type, intent)
    }

    /** Launches the manifest's launcher activity and follows the screens it hands on to. */
    fun launch(waitMillis: Long = 1500): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        var activity = start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        runFor(waitMillis)
        while (true) {
            activity = next(activity) ?: return activity
            runFor(waitMillis)
        }
    }

    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
