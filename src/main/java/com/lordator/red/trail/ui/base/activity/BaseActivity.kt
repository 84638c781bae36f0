/*
 * Base for the app's screens. onCreate styles the window, sets the subclass layout, then calls
 * initIntent, initListener, initData and initView2 in that order. It also provides a lazily filled
 * view cache, one reusable loading dialog, an optional left-edge swipe that closes the page, and a
 * container for Rx subscriptions. onDestroy dismisses the dialog, disposes the subscriptions and
 * empties the cache.
 */
package com.lordator.red.trail.ui.base.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.common.KeyboardUtils
import com.lordator.red.trail.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlin.math.abs

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Views by id, filled by findViewCached and emptied by clearViewCache and onDestroy.
     */
    private var viewCache: HashMap<Int, View>? = null
    private var disposables: CompositeDisposable? = null        //事件管理

    /**
     * Created on the first showLoadingDialog call and reused after that.
     */
    private var loadingDialog: AlertDialog? = null

    /**
     * Created on the first touch while swipe-back is enabled.
     */
    private var swipeBackDetector: GestureDetector? = null

    //获取布局id
    abstract fun getLayoutId(): Int

    /**
     * 读取intent参数，在布局设置之后、initView2之前调用
     */
    open fun initIntent() {
    }

    //初始化view
    open fun initView2() {
    }

    //设置监听
    open fun initListener() {
    }

    //初始化数据
    open fun initData() {
    }

    /**
     * 全屏（隐藏状态栏）
     */
    open fun isFullScreen(): Boolean = false

    /**
     * 透明状态栏，布局延伸到状态栏下
     */
    open fun isTransparentStatusBar(): Boolean = false

    /**
     * 布局延伸到状态栏和导航栏下
     */
    open fun isEdgeToEdge(): Boolean = false

    /**
     * 状态栏使用深色文字
     */
    open fun useDarkStatusBarText(): Boolean = false

    /**
     * 从屏幕左边缘向右滑动关闭页面
     */
    open fun isSwipeBackEnabled(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window style is applied before the layout is set, so the content is laid out in a
        // window that already has its flags.
        applyWindowStyle()
        setContentView(getLayoutId())

        initIntent()
        // The screens read their intent extras in initListener (some in initData), which initView2 needs.
        initListener()
        initData()
        initView2()
    }

    @Suppress("DEPRECATION")
    private fun applyWindowStyle() {
        if (isFullScreen()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // Starts from the current bits so flags set elsewhere are kept, and each option only adds
        // bits.
        var flags = window.decorView.systemUiVisibility
        // Edge-to-edge implies the transparent status bar: isEdgeToEdge alone yields
        // LAYOUT_STABLE, LAYOUT_FULLSCREEN and LAYOUT_HIDE_NAVIGATION together.
        if (isTransparentStatusBar() || isEdgeToEdge()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        if (isEdgeToEdge()) {
            window.navigationBarColor = Color.TRANSPARENT
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
        if (useDarkStatusBarText()) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.decorView.systemUiVisibility = flags
    }

    /**
     * 设置状态栏颜色
     */
    fun setStatusBarColor(@ColorRes colorRes: Int) {
        // The status bar colour is drawn only while the window draws system bar backgrounds, so
        // the flag is set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, colorRes)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (isSwipeBackEnabled()) {
            if (swipeBackDetector == null) {
                swipeBackDetector = GestureDetector(this, SwipeBackListener())
            }
            // Only a fling that finishes the page returns true, so every other event still reaches
            // the views.
            if (swipeBackDetector!!.onTouchEvent(ev)) {
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * A fling that starts within the left 10% of the screen and moves mostly to the right closes
     * the page.
     */
    private inner class SwipeBackListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Without the down event there is no start point, so no swipe is recognised.
            val start = e1 ?: return false
            // On a 1080 px wide screen the edge is 108 px. A fling from x=50 to x=300 with a 40 px
            // vertical drift closes the page: dx=250 exceeds both 108 and 2×40.
            val edge = resources.displayMetrics.widthPixels * 0.1f
            val dx = e2.x - start.x
            if (start.x <= edge && dx > edge && abs(dx) > abs(e2.y - start.y) * 2 && velocityX > 0) {
                finish()
                return true
            }
            return false
        }
    }

    fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(this)
    }

    /**
     * Views that are replaced must be dropped here, or findViewCached keeps returning the old
     * instances.
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }

    open fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A stored null reads as a miss, so an id not found in the layout is looked up again.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id) ?: return null
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Everything added here is disposed in onDestroy, so these subscriptions end with the
     * activity.
     */
    fun addSubscription(disposable: Disposable?) {
        // A null subscription is ignored, and the container is created only when first needed.
        if (disposable == null) return

        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable)
    }

    @SuppressLint("InflateParams")
    fun showLoadingDialog() {
        // Showing a dialog for an activity that is finishing can throw, so any failure is only
        // printed.
        try {
            // The dialog is built once and then reused.
            if (loadingDialog == null) {
                loadingDialog = AlertDialog.Builder(this).create()
                // Colour 0 is fully transparent, so only the loading layout is visible.
                loadingDialog?.window?.setBackgroundDrawable(ColorDrawable(0))
                loadingDialog?.setCanceledOnTouchOutside(false)
                loadingDialog?.setCancelable(false)
                loadingDialog?.show()
                // The custom layout is set only after the first show().
                loadingDialog?.setContentView(LayoutInflater.from(this).inflate(R.layout.layout_loading_dialog, null))
            }
            loadingDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog!!.isShowing) {
                loadingDialog?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // The dialog is dismissed before the activity is destroyed so its window is not leaked.
        dismissLoadingDialog()
        super.onDestroy()
        disposables?.clear()
        // Nulling it lets a later addSubscription start a fresh container.
        disposables = null
        clearViewCache()
    }
}
