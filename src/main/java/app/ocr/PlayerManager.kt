/*
 * Holds one app-wide ExoPlayer built on the application instance. create must run before load or
 * togglePlayback, which otherwise do nothing. release stops and frees the player, ignoring errors,
 * and clears it so the next create builds a fresh one.
 */
package app.ocr

import com.lordator.red.trail.MyApp
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer

object PlayerManager {
    private var player: SimpleExoPlayer? = null

    fun release() {
        try {
            player?.stop()
            player?.release()
        } catch (e: Exception) {
            // 释放失败时忽略，直接置空
        }
        player = null
    }

    fun create() {
        if (player == null)
            player = SimpleExoPlayer.Builder(MyApp.getInstance()).build()
    }

    fun togglePlayback() {
        player?.also {
            if (it.isPlaying) {
                it.pause()
            } else {
                it.play()
            }
        }
    }

    fun load(path: String) {
        player?.setMediaItem(MediaItem.fromUri(path))
        player?.prepare()
    }
}
