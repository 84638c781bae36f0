/*
 * Plays one audio url at a time through a single shared ExoPlayer, and forwards its state changes
 * and a once-a-second progress percent to the listener registered under the current play tag.
 * Callers get the singleton from getInstance, call setPlayTag and then addListener, because a
 * listener is stored only under a tag that is already set. play builds the player on first use and
 * starts the progress loop. The player, current url, tag and listener map are shared state read by
 * every dispatch method, and release tears all of it down and drops the singleton.
 */
package app.form

import android.media.MediaPlayer
import com.lordator.red.trail.MyApp
import app.common.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.IOException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * The constructor is private, so instances come only from getInstance.
 */
class AudioPlayer private constructor() {

    /**
     * Coroutine that repeatedly calls dispatchProgress; null when no loop is running.
     */
    private var progressJob: Job? = null

    /**
     * Cancels the progress loop first so no tick runs after the player is gone, then stops and
     * frees the ExoPlayer; the next play builds a new one through createPlayer.
     */
    private fun releasePlayer() {
        cancelProgressLoop()
        this.exoPlayer?.stop()
        this.exoPlayer?.release()
        this.exoPlayer = null
    }

    /**
     * Clears the listeners, url and tag before freeing the player, so a later play treats its url
     * as new and sets the source again; clearInstance then makes getInstance return a new object.
     */
    fun release() {
        if (listeners != null) {
            listeners?.clear()
            listeners = null
        }
        this.playTag = null
        this.currentUrl = null
        releasePlayer()
        clearInstance()
    }

    /**
     * Playback position in milliseconds, or 0 when no player exists.
     */
    val currentPosition: Long
        get() = this.exoPlayer?.currentPosition ?: 0

    /**
     * Reads the player's total duration, not a buffered amount, and gives 0 without a player;
     * while the duration is unknown ExoPlayer reports a negative unset value, which
     * dispatchProgress treats like 0.
     */
    val bufferedDuration: Long
        get() = this.exoPlayer?.duration ?: 0

    /**
     * Stops progress ticks along with playback; play starts them again.
     */
    fun pause() {
        cancelProgressLoop()
        exoPlayer?.pause()
    }

    /**
     * Identifies the caller that owns playback and selects the one listener that receives events.
     */
    private var playTag: Any? = null

    /**
     * True only when the url is non-empty and matches the loaded url, the tag matches the current
     * owner, and the player is actually playing; a null player gives false.
     */
    fun isPlaying(url: String?, playTagAny: Any): Boolean {
        return if (url.isNullOrEmpty()) false
        else if (url != currentUrl) false else if (playTagAny != this.playTag) false else this.exoPlayer?.isPlaying == true
    }

    /**
     * A different tag rewinds to the start, so a new owner of the same url does not resume where
     * the previous one stopped; the same tag keeps the position.
     */
    fun setPlayTag(playTagAny: Any): AudioPlayer {
        if (this.playTag != playTagAny) {
            this.exoPlayer?.seekTo(0L)
        }
        this.playTag = playTagAny
        return this
    }

    // 创建播放器并设置监听器
    private fun createPlayer() {
        // An existing player is reused, keeping its media item and its listener.
        if (this.exoPlayer != null) return
        this.exoPlayer = SimpleExoPlayer.Builder(
                MyApp.application
        ).build()
        this.exoPlayer?.addListener(
                object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        super.onPlaybackStateChanged(playbackState)
                        // playback states: 1 idle, 3 ready, 4 ended
                        when (playbackState) {
                            1 -> {
                                dispatchStart()
                            }
                            3 -> {
                                // When the player is ready, listeners get the total duration
                                // through onBuffering.
                                dispatchBuffering()
                            }
                            4 -> {
                                dispatchCompletion()
                            }
                        }
                        // Every state, including 2, is logged, but only 1, 3 and 4 reach
                        // listeners.
                        AppLog.logWithTag("playerTag", "onPlaybackStateChanged-state:$playbackState")
                    }
                }
        )
    }

    /**
     * For a new url the source is replaced and prepared again. For the loaded url playback resumes
     * from the current position, or from 0 if it had ended. In both cases progress ticks restart.
     */
    fun play(url: String) {
        AppLog.logWithTag("playerExoPlayerTag", "play-url:$url")
        AppLog.logWithTag("playerExoPlayerTag", "play-playbackState:" + this.exoPlayer?.playbackState)
        this.createPlayer()
        // An empty url also lands here, but setSource ignores it, so the previous item, if any, is
        // prepared again.
        if (url != currentUrl) {
            setSource(url)
            this.exoPlayer?.stop()
            this.exoPlayer?.prepare()
        } else {
            // A missing player counts as idle, which skips the rewind.
            val playbackState: Int = this.exoPlayer?.playbackState ?: 1
            AppLog.logWithTag("playerExoPlayerTag", "play-playbackState:$playbackState")
            // State 4 is ended; without the seek, calling play on a finished item would not
            // restart it.
            if (playbackState == 4) {
                this.exoPlayer?.seekTo(0L)
            }
        }
        this.exoPlayer?.play()
        startProgressLoop()
    }

    /**
     * Empty urls are ignored, which leaves currentUrl and the media item unchanged.
     */
    private fun setSource(url: String) {
        if (url.isNotEmpty()) {
            currentUrl = url
            this.exoPlayer?.setMediaItem(
                    MediaItem.fromUri(
                            url
                    )
            )
        }
    }

    /**
     * Does nothing unless setPlayTag was called first. A tag that already has a listener keeps the
     * old one, so adding again for the same tag does not replace it. Returns this for chaining.
     */
    fun addListener(audioListener: AudioListener): AudioPlayer {
        if (listeners == null) {
            listeners = LinkedHashMap()
        }
        val tag = playTag
        if (tag != null) {
            if (listeners?.get(tag) == null) {
                listeners?.put(tag, audioListener)
            }
        }
        return this
    }

    /**
     * Cancelling the previous job keeps a single loop. The loop runs on the main thread, reports
     * progress at once and then every second until pause or release cancels it.
     */
    private fun startProgressLoop() {
        progressJob?.cancel()
        progressJob = GlobalScope.launch(
                Dispatchers.Main
        ) {
            while (true) {
                dispatchProgress()
                delay(1000L)
            }
        }
    }

    /**
     * Each dispatcher walks the whole map but calls only the entry keyed by the current tag; since
     * keys are unique, at most one listener gets each event.
     */
    private fun dispatchCompletion() {
        if (listeners == null) return
        val iterator = listeners!!.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val key = entry.key
            val listener = entry.value
            if (key == playTag) {
                listener.onCompletion(currentUrl)
            }
        }
    }

    private fun dispatchBuffering() {
        val totalBufferedDuration = bufferedDuration
        AppLog.logWithTag("playerTag", "totalBufferedDuration:$totalBufferedDuration")
        if (listeners == null) return
        val iterator = listeners!!.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val key = entry.key
            val listener = entry.value
            if (key == playTag) {
                listener.onBuffering(currentUrl, totalBufferedDuration)
            }
        }
    }

    private fun dispatchStart() {
        if (listeners == null) return
        val iterator = listeners!!.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val key = entry.key
            val listener = entry.value
            if (key == playTag) {
                listener.onStart(currentUrl)
            }
        }
    }

    /**
     * The percent is computed as 100 * position / duration in Long before narrowing, so 30000 ms
     * of 120000 ms gives 25; a duration of 0 or below yields 0 instead of dividing by zero.
     */
    private fun dispatchProgress() {
        val currentPosition = currentPosition
        val bufferedDuration = bufferedDuration
        if (listeners == null) return
        val iterator = listeners!!.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val key = entry.key
            val listener = entry.value
            if (key == playTag) {
                listener.onProgress(
                        currentUrl,
                        if (bufferedDuration <= 0) 0 else (100 * currentPosition / bufferedDuration).toInt()
                )
            }
        }
    }

    private fun cancelProgressLoop() {
        progressJob?.cancel()
        progressJob = null
    }

    /**
     * Listeners keyed by play tag, kept in insertion order; the map is null until the first
     * addListener and again after release.
     */
    private var listeners: MutableMap<Any, AudioListener>? = null

    private var exoPlayer: SimpleExoPlayer? = null

    /**
     * Url of the loaded media item, compared in play and isPlaying.
     */
    private var currentUrl: String? = null
    companion object{

        private var instance: AudioPlayer? = null

        private fun clearInstance() {
            instance = null
        }

        /**
         * Blocks while MediaPlayer prepares the file synchronously and returns its length in
         * milliseconds; the shared ExoPlayer is not used.
         */
        @Throws(IOException::class)
        fun getFileDuration(path: String): Long {
            val m: MediaPlayer = MediaPlayer()
            m.setDataSource(path)
            m.prepare()
            val duration: Int = m.duration
            m.release()
            return duration.toLong()
        }

        /**
         * Creates the instance lazily, and creates a new one after release.
         */
        fun getInstance(): AudioPlayer {
            if (instance == null) {
                instance = AudioPlayer()
            }
            return instance!!
        }
    }
}
