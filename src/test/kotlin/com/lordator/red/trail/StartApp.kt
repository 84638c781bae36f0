/*
 * Runs the app's start once under Robolectric with native graphics, so the saved screenshot shows
 * real drawing.
 */
package com.lordator.red.trail

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (README): the backend stand-in on 127.0.0.1, the app pointed at it, the
 * manifest's launcher started inside MyApp; prints the screen that shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val backend = AppRun.useBackend()
        val screen = AppRun.launch()
        // The system property start.screenshot sets the output path; otherwise
        // target/start-screen.png under the working directory is used.
        val shot = File(System.getProperty("start.screenshot", "target/start-screen.png")).absoluteFile
        AppRun.screenshot(screen, shot)
        println("Backend stand-in: ${backend.baseUrl}")
        println("Screen shown: ${screen.javaClass.name} (title: ${screen.title})")
        println("Screenshot: $shot")
    }
}
