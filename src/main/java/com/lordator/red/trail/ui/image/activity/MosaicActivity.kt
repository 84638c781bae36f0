/*
 * A screen for painting mosaic over one image, returning the edited copy to the caller.
 * initListener reads the source path from EXTRA_OLD_PATH. loadImage loads that path with Glide as
 * a bitmap, shows a mutable copy in the IMGView, and switches the view to mosaic mode. Cancel
 * finishes the screen, and undo removes mosaic strokes. Done calls saveBitmap, which writes the
 * edited image as a JPEG to a new path and returns both paths with RESULT_OK. If there is no
 * bitmap or the write fails, the screen returns RESULT_CANCELED. start opens the screen for a
 * result under REQUEST_CODE.
 */
package com.lordator.red.trail.ui.image.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import app.callback2.lastClickTime
import app.common.ActivityLauncher
import app.common.AppLog
import app.common.DensityUtils
import app.common.ToastUtils
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.wang.avi.AVLoadingIndicatorView
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import me.minetsh.imaging.view.IMGView
import me.minetsh.imaging.core.IMGMode

class MosaicActivity : BaseActivity() {

    /**
     * Set from the launching intent and sent back unchanged beside the new path.
     */
    private var oldPath: String? = null

    private fun loadImage() {
        AppLog.logWithTag("mosaicTag", "oldPath:$oldPath")
        // The loading indicator is optional in the layout; it is shown only if present.
        if (findViewById<AVLoadingIndicatorView>(R.id.loading) != null) {
            findViewById<AVLoadingIndicatorView>(R.id.loading).visibility = View.VISIBLE
        }
        Glide.with(this)
            .asBitmap()
            .load(oldPath)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                    AppLog.logWithTag("bitmapTag", "onLoadCleared-placeholder:$placeholder")
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    AppLog.logWithTag("bitmapTag", "onLoadFailed-errorDrawable:$errorDrawable")
                }

                override fun onLoadStarted(placeholder: Drawable?) {
                    super.onLoadStarted(placeholder)
                    AppLog.logWithTag("bitmapTag", "onLoadStarted-placeholder:$placeholder")
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    AppLog.logWithTag("bitmapTag", "onResourceReady-resource:$resource")
                    // A mutable copy with the same config, so mosaic strokes are drawn into a
                    // bitmap this screen owns rather than the one Glide delivered.
                    val alterBitmap = resource.copy(resource.config, true)
                    AppLog.logWithTag("bitmapTag", "onResourceReady-alterBitmap:$alterBitmap")

                    if (findViewById<AVLoadingIndicatorView>(R.id.loading) != null) {
                        findViewById<AVLoadingIndicatorView>(R.id.loading).visibility = View.GONE
                    }

                    findViewById<IMGView>(R.id.v_mosaic)?.setImageBitmap(alterBitmap)
                    // Mosaic mode is switched on 100 ms after the bitmap is set, posted through
                    // the view's own queue.
                    findViewById<IMGView>(R.id.v_mosaic).postDelayed(object : Runnable {
                        override fun run() {
                            findViewById<IMGView>(R.id.v_mosaic).setMode(IMGMode.MOSAIC)
                        }
                    }, 100)
                }
            })
    }

    private fun saveBitmap() {
        // 获得编辑后的图片
        val mosaicBitmap = findViewById<IMGView>(R.id.v_mosaic).saveBitmap()

        // If the view yields no bitmap, the screen finishes with RESULT_CANCELED and no extras.
        if (mosaicBitmap != null) {
            val mosaicPath = DensityUtils.createImagePath()
            var out: FileOutputStream? = null
            var saved = false
            try {
                // saved becomes true only if compress reports success; a FileNotFoundException
                // leaves it false.
                out = FileOutputStream(mosaicPath)
                saved = mosaicBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } finally {
                // The stream is closed whether or not writing succeeded, and a failed close is
                // only logged.
                try {
                    out?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            // A write that could not open or compress returns RESULT_CANCELED, so callers never
            // get a path to a missing or partial file.
            if (!saved) {
                setResult(RESULT_CANCELED)
                finish()
                return
            }

            // 返回图片路径
            val intent = Intent();
            // The result carries both the new file under EXTRA_MOSAIC_PATH and the source under
            // EXTRA_OLD_PATH.
            intent.putExtra(EXTRA_MOSAIC_PATH, mosaicPath)
            intent.putExtra(EXTRA_OLD_PATH, oldPath)
            setResult(RESULT_OK, intent)
            finish()
        } else {
            setResult(RESULT_CANCELED);
            finish()
        }
    }

    override fun initView2() {
        setStatusBarColor(R.color.black)
        loadImage()
    }

    override fun initData() {
        super.initData()
        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener(ThrottleClickListener(
            target = findViewById<TextView>(R.id.tv_cancel),
            throttleMillis = 300,
            activity = this
        ) { v ->
            finish()
        })
        // Each button is wrapped in the 300 ms throttle, so a quick double tap on done does not
        // save twice.
        findViewById<TextView>(R.id.tv_undo)?.setOnClickListener(ThrottleClickListener(
            target = findViewById<TextView>(R.id.tv_undo),
            throttleMillis = 300,
            activity = this
        ) { v ->
            findViewById<IMGView>(R.id.v_mosaic)?.undoMosaic()
        })
        findViewById<TextView>(R.id.tv_done)?.setOnClickListener(ThrottleClickListener(
            target = findViewById<TextView>(R.id.tv_done),
            throttleMillis = 300,
            activity = this
        ) { v ->
            saveBitmap()
        })
    }

    override fun initListener() {
        oldPath = intent.getStringExtra(EXTRA_OLD_PATH)
        // A null or empty path shows a load-failure toast and closes the screen.
        if (oldPath == null || oldPath!!.isEmpty()) {
            ToastUtils.show("图片加载失败，请重试")
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mosaic;
    }

    /**
     * Applies the same per-view throttle: a tap counts only when more than throttleMillis have
     * passed since the last accepted tap on target, and Checkable targets are never throttled.
     */
    class ThrottleClickListener(
        private val target: View,
        private val throttleMillis: Long,
        private val activity: MosaicActivity,
        private val onClick: (View) -> Unit
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - target.lastClickTime > throttleMillis || target is Checkable) {
                target.lastClickTime = currentTime
                // The action passed in, not this method again.
                onClick.invoke(v)
            }
        }
    }

    companion object {
        const val EXTRA_OLD_PATH = "old_path"

        /**
         * The result of start is delivered to the caller under this request code.
         */
        const val REQUEST_CODE = 0x1040

        const val EXTRA_MOSAIC_PATH = "mosaic_path"

        /**
         * Passes oldPath under EXTRA_OLD_PATH, the key initListener reads.
         */
        fun start(activity: Activity, oldPath: String?) {
            ActivityLauncher.startActivityForResult(activity, MosaicActivity::class.java, REQUEST_CODE, EXTRA_OLD_PATH to oldPath)
        }
    }
}
