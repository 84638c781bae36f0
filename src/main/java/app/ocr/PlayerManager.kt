package app.ocr

import com.lordator.red.trail.MyApp
import p5.w1_2
import p5.y0_2

object PlayerManager {
    private var player: w1_2? = null

    fun release() {
        try {
            player?.stop()
            player?.release()
        } catch (e: Exception) {
            // 释放失败时忽略，直接置空
        }
        // Cleared even when stop or release throws, so the next create() always builds a new
        // player instead of reusing a broken one.
        player = null
    }

    fun create() {
        // Only one player is ever created. Call release() first to get a new one.
        if (player == null)
            player = w1_2.b(MyApp.getInstance()).u()
    }

    fun togglePlayback() {
        player?.also {
            if (it.K0()) {
                it.pause()
            } else {
                it.play()
            }
        }
    }

    fun load(path: String) {
        player?.u(y0_2.c(path))
        player?.prepare()
    }
}
