/*
 * Plays a single video with ExoPlayer from a URL passed in the launching Intent. initData reads
 * the URL into videoUrl. initView2 then shows a loading view, sets up the toolbar, builds the
 * player, attaches it to player_view and prepares the media, finishing the activity at once if the
 * URL is null or empty. The player reports state changes back to this activity, which hides the
 * loading view when playback becomes ready. onResume starts playback, onPause pauses it, and
 * onDestroy stops and releases the player.
 */
package com.lordator.red.trail.ui.camera.activity

import android.content.Context
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity

import app.common.ActivityLauncher

import kotlinx.android.synthetic.main.activity_video_player.*

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

class VideoPlayerActivity : BaseActivity(), Player.Listener {
    companion object {
        /**
         * 视频播放页面的参数key
         */
        const val EXTRA_VIDEO_URL = "video_url"

        /**
         * 启动视频播放页面的便捷方法
         * @param context 上下文
         * @param videoUrl 视频播放的URL地址
         */
        fun start(context: Context?, videoUrl: String) {
            // A null context is ignored and launches nothing.
            context?.let {
                ActivityLauncher.startActivity(it, VideoPlayerActivity::class.java,
                    *arrayOf<Pair<String, Any?>>(EXTRA_VIDEO_URL to videoUrl)) }
        }
    }

    /**
     * 视频播放页面的视频播放地址
     */
    private var videoUrl: String? = null

    /**
     * ExoPlayer播放器实例
     */
    private var player: SimpleExoPlayer? = null

    /**
     * 初始化Toolbar.
     */
    private fun initToolbar() {
        toolbar.setNavigationIcon(R.drawable.ac_default_back)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
    }

    /**
     * 初始化ExoPlayer播放器
     */
    private fun initPlayer() {
        // 访问生命周期协程作用域, 结果不使用
        lifecycleScope
        // Only one media item is ever queued, so the next and previous buttons are hidden.
        player_view.setShowNextButton(false)
        player_view.setShowPreviousButton(false)

        // The player is built here and released in onDestroy, so each activity instance owns
        // exactly one player.
        player = SimpleExoPlayer.Builder(this).build()

        // 监听播放器状态变化
        player?.addListener(this)

        player_view.setPlayer(player)

        //初始化播放地址.
        preparePlayback()
    }

    /**
     * 初始化视频播放器-- 准备播放
     */
    private fun preparePlayback() {
        val url = videoUrl
        // A missing URL ends the page before any media is set. The player already exists at this
        // point, and onDestroy still releases it.
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        player?.setMediaItem(MediaItem.fromUri(url))
        // prepare loads the media but does not start it; playback begins when onResume finds the
        // player not playing and calls play.
        player?.prepare()
    }

    override fun initView2() {
        setStatusBarColor(R.color.black)
        load_view.visibility = View.VISIBLE
        initView()
    }

    private fun initView() {
        initToolbar()
        initPlayer()
    }


    override fun initData() {
        videoUrl = intent.getStringExtra(EXTRA_VIDEO_URL)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_player
    }

    /**
     * 释放掉播放器,减轻内存负担,放弃播放资源.
     */
    override fun onDestroy() {
        super.onDestroy()
        // onDestroy nulls player after releasing it, so a repeat call finds nothing left to
        // release.
        if (player != null) {
            player?.stop() //停止播放
            player?.release() //释放播放器占有的资源
            player = null
            player_view?.player = null //解除控件与播放器的关联
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            if (null != player) {
                //正在播放时暂停
                if (player!!.isPlaying) {
                    player?.pause()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            if (null != player) {
                //未播放
                if (!player!!.isPlaying) {
                    player?.play()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * playbackState的可能状态取值
     * 1.STATE_IDLE 空闲状态
     * 2.STATE_BUFFERING 缓冲状态
     * 3.STATE_READY 准备状态(可立即播放的状态)
     * 4.STATE_ENDED 播放结束状态
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        super<Player.Listener>.onPlaybackStateChanged(playbackState)
        // Per the values listed above, 3 is the ready state. The loading view is hidden the first
        // time the player can play, and the visibility check skips reassigning GONE on later ready
        // events.
        if (playbackState == 3) {
            if (load_view != null && load_view.visibility != View.GONE) {
                load_view.visibility = View.GONE
            }
        }
    }
}
