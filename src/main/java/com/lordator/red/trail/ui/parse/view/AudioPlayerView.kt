/*
 * Plays one audio URL through a single ExoPlayer built and prepared as soon as the view is
 * inflated, showing a play/pause button, a duration label and a 0–100 seek bar. A debounced click
 * listener switches between startPlayback and pausePlayback. startPlayback first asks
 * ViewVisibilityManager to pause other players, then plays and starts a once-per-second coroutine
 * that copies the position into the bar. Dragging the bar pauses that copying until release, and
 * the player then seeks. Owners call pauseIfPlaying to pause and release to free the player, after
 * which every player call is a null-safe no-op.
 */
package com.lordator.red.trail.ui.parse.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.AppLog
import app.forms.ViewVisibilityManager
import com.lordator.red.trail.R
import app.listener.ParseListener
import java.util.Formatter
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.util.Util

/**
 * @ClassName AudioPlayerView
 * @Description 音频播放组件
 */
@SuppressLint("ViewConstructor")
class AudioPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    val url: String,
    val listener: ParseListener?
) : FrameLayout(context, attrs, 0) {

    private var playButton: ImageView? = null
    private var lengthText: TextView? = null
    private var progressBar: SeekBar? = null
    private var progressLayout: LinearLayout? = null
    private var audioLayout: FrameLayout? = null

    private var progressJob: Job? = null
    private var player: SimpleExoPlayer? = null

    /**
     * The children are looked up before initPlayer and initSeekBar run, because both attach
     * listeners to these views.
     */
    init {
        val view: View = LayoutInflater.from(context).inflate(R.layout.layout_audio, this)
        val id = R.id.sb_progress
        progressBar = view.findViewById(id)
        playButton = view.findViewById(R.id.im_play)
        lengthText = view.findViewById(R.id.tv_length)
        progressLayout = view.findViewById(R.id.ll_progress)
        audioLayout = view.findViewById(R.id.ll_audio)
        initPlayer(url)
        initSeekBar()
    }

    private fun initPlayer(url: String) {
        // 构建播放器
        player = SimpleExoPlayer.Builder(context).build()
        // 创建媒体项
        val mediaItem = MediaItem.fromUri(url)
        // 设置播放列表
        player?.setMediaItem(mediaItem)
        player?.playWhenReady = false

        // 监听播放状态
        player?.addListener(object : Player.Listener {
            // 播放状态变化回调
            override fun onPlaybackStateChanged(state: Int) {
                super.onPlaybackStateChanged(state)
                // The integers are ExoPlayer Player state constants: 1 is STATE_IDLE, 3
                // STATE_READY and 4 STATE_ENDED. Buffering (2) falls into the empty branch.
                when (state) {
                    3 -> {
                        // Falls back to 0 when the player is gone; the same duration value is the total
                        // for progress and seeking.
                        val totalBufferedDuration = player?.duration ?: 0L
                        AppLog.logWithTag(
                            "playerTag", "totalBufferedDuration:$totalBufferedDuration"
                        )
                        // Util.getStringForTime uses the builder as scratch space and formats
                        // milliseconds as m:ss or h:mm:ss, so 125000 becomes 2:05.
                        val formatBuilder = StringBuilder()
                        // 显示时长
                        lengthText?.text = Util.getStringForTime(
                            formatBuilder,
                            Formatter(formatBuilder, Locale.getDefault()),
                            totalBufferedDuration
                        )
                    }

                    // Resetting the icon sends the next click to startPlayback, which sees
                    // STATE_ENDED and rewinds to 0.
                    4 -> {
                        // 播放结束时停止更新
                        stopProgressUpdates()
                        playButton?.setImageResource(R.drawable.audio_start)
                    }

                    1 -> {
                        lengthText?.text = "加载中"
                    }

                    else -> {}
                }
                AppLog.logWithTag("playerTag", "onPlaybackStateChanged-state:$state")
            }
        })
        // The listener holds this view so it can reach its private player and playback methods;
        // the !! needs im_play to exist in the inflated layout.
        playButton?.setOnClickListener(
            DebouncedClickListener(
                playButton!!, 300, this
            )
        )
        // 准备播放器（缓冲媒体资源）
        player?.prepare()
    }

    /**
     * Toggles playback for the enclosing view, dropping rapid repeat clicks on the target view.
     */
    class DebouncedClickListener(
        private val target: View,
        private val intervalMs: Long,
        private val audioPlayerView: AudioPlayerView
    ) : OnClickListener {
        override fun onClick(v: View?) {
            val now = System.currentTimeMillis()
            val last = target.getLastClickTime()
            // A tap within intervalMs of the last accepted one is dropped, e.g. a second tap 200
            // ms later with the 300 passed here. A Checkable target is never dropped.
            if (now - last <= intervalMs && target !is Checkable) {
                return
            }
            // The time is stored only for accepted clicks, so the window always counts from the
            // last click that ran.
            target.setLastClickTime(now)
            val imageView = target as ImageView

            val playbackState = audioPlayerView.player?.playbackState
            AppLog.logWithTag(
                "playerTag",
                "isPlaying:${audioPlayerView.player?.isPlaying}," +
                        "player:${audioPlayerView.player},playbackState:$playbackState"
            )
            // A player that is null, for example after release, or one that is already playing
            // takes the pause branch. Only an existing player that is not playing gets started.
            if (audioPlayerView.player != null && audioPlayerView.player!!.isPlaying.not()) {
                audioPlayerView.startPlayback()
            } else {
                audioPlayerView.pausePlayback()
            }
        }
    }

    private fun pausePlayback() {
        // Polling stops before the pause, so the bar stays at the last value written.
        stopProgressUpdates()
        player?.pause()
        playButton?.setImageResource(R.drawable.audio_start)
    }

    private fun startPlayback() {
        startProgressUpdates()
        bindPlayerView()
        // A missing player counts as state 1. At STATE_ENDED the position is rewound to 0; in any
        // other state the progress row is made visible instead.
        when (player?.playbackState ?: 1) {
            4 -> player?.seekTo(0)
            else -> progressLayout?.visibility = View.VISIBLE
        }
        player?.play()
        playButton?.setImageResource(R.drawable.audio_pause)
    }

    /**
     * 绑定视图
     */
    private fun bindPlayerView() {
        ViewVisibilityManager.instance.pauseOtherPlayers(
            context, this
        )
    }

    /**
     * Set by the seek bar callbacks and read by the polling loop, which runs on the main thread.
     */
    private var isTrackingTouch = false
    private fun initSeekBar() {
        audioLayout?.setOnClickListener(null)
        progressBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Changes made while dragging are ignored here; the position is applied only in
            // onStopTrackingTouch.
            override fun onProgressChanged(
                seekBar: SeekBar?, progress: Int, fromUser: Boolean
            ) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isTrackingTouch = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isTrackingTouch = false
                val progress = seekBar?.progress ?: 0
                val contentPosition = player?.duration ?: 0L
                // Maps the 0–100 bar to a position against the same duration total used for the bar,
                // truncating; e.g. 50 with 120000 seeks to 60000.
                val currentPosition = (progress * contentPosition) / 100
                AppLog.logWithTag(
                    "audioProgressTag",
                    "progress:${progress},contentPosition:${contentPosition},currentPosition:${currentPosition}"
                )
                player?.seekTo(currentPosition)
            }
        })
    }

    private fun startProgressUpdates() {
        // Cancelling first keeps repeated starts from running two loops that both write to the
        // bar.
        progressJob?.cancel()
        // The loop runs on Dispatchers.Main so it can write to the SeekBar. It ends only when
        // cancelled, at a delay.
        progressJob = GlobalScope.launch(Dispatchers.Main) {
            while (true) {
                AppLog.logWithTag("audioProgressTag", "isTrackingTouch:$isTrackingTouch")
                // 拖动进度条时不更新进度
                if (isTrackingTouch) {
                    delay(1000)
                    continue
                }
                val currentPosition = player?.currentPosition ?: 0L
                val contentPosition = player?.duration ?: 0L
                AppLog.logWithTag(
                    "audioProgressTag",
                    "currentPosition:${currentPosition},contentPosition:${contentPosition}"
                )
                // Scales the position to a percentage of the duration, e.g. 30000 of 120000 gives
                // 25. A duration of zero or less gives 0.
                progressBar?.progress =
                    if (contentPosition <= 0) 0 else ((currentPosition * 100) / contentPosition).toInt()
                delay(1000)
            }
        }
    }

    private fun stopProgressUpdates() {
        progressJob?.cancel()
        progressJob = null
    }

    fun release() {
        // The order is polling, then stop, then release. Nulling the field turns later player
        // calls, including those from the click listener, into no-ops.
        stopProgressUpdates()
        player?.stop()
        player?.release()
        player = null
    }

    fun pauseIfPlaying() {
        AppLog.logWithTag("playerPauseTag", "isPlaying:${player?.isPlaying}")
        // Unlike pausePlayback, this does nothing unless audio is playing, so an idle or ended
        // view keeps its icon.
        if (player?.isPlaying == true) {
            stopProgressUpdates()
            player?.pause()
            playButton?.setImageResource(R.drawable.audio_start)
        }
    }
}
