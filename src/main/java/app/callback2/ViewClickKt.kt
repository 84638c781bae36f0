/*
 * Throttles clicks on any View by storing the time of the last accepted click in a view tag, so
 * every helper here that touches that view shares one clock. A click passes only when more than
 * the interval has elapsed since the last accepted click, and always when the view is Checkable.
 * The throttle, applyClick and onClick variants all route to singleClick with a 300 ms default.
 */
package app.callback2

import android.view.View
import android.widget.Checkable

/**
 * View点击防抖扩展
 * @param time 间隔时间，默认300毫秒
 * @param block 点击回调
 */
fun <T : View> T.singleClick(time: Long = 300, block: (T) -> Unit) {
    setOnClickListener(SingleClickListener(this, time, block))
}

/**
 * 简单点击防抖扩展
 * @param listener 原始点击监听器
 * @param time 间隔时间，默认300毫秒
 */
fun <T : View> T.singleClick(listener: View.OnClickListener?, time: Long = 300) {
    setOnClickListener {
        val now = System.currentTimeMillis()
        // A rejected click leaves the stored time unchanged. With 300 ms and an accepted click at
        // 1000, a click at 1250 is dropped and one at 1301 passes.
        if (now - lastClickTime > time || this is Checkable) {
            lastClickTime = now
            listener?.onClick(this)
        }
    }
}

/**
 * Reads 0 when no Long is stored under the tag, so a view's first click always passes.
 */
var <T : View> T.lastClickTime: Long
    set(value) = setTag(1766613352, value)
    get() = getTag(1766613352) as? Long ?: 0

// Call forms used across the app for the same per-view time: static (view) and extension.
@JvmName("lastClickTimeOf")
fun getLastClickTime(view: View): Long = view.lastClickTime

@JvmName("putLastClickTime")
fun setLastClickTime(view: View, time: Long) {
    view.lastClickTime = time
}

@JvmName("viewLastClickTime")
fun View.getLastClickTime(): Long = lastClickTime

@JvmName("putViewLastClickTime")
fun View.setLastClickTime(time: Long) {
    lastClickTime = time
}

/**
 * 点击防抖（默认300毫秒）
 */
fun <T : View> T.throttleClick(listener: View.OnClickListener?) = singleClick(listener)

@JvmName("throttleClickOf")
fun throttleClick(view: View, listener: View.OnClickListener?) = view.singleClick(listener)

fun <T : View> T.throttleClickDefault(listener: View.OnClickListener?) = singleClick(listener)

@JvmName("throttleClickDefaultOf")
fun throttleClickDefault(view: View, listener: View.OnClickListener?) = view.singleClick(listener)

fun <T : View> T.applyClick(listener: View.OnClickListener?) = singleClick(listener)

fun <T : View> T.onClick(time: Long = 300, block: (T) -> Unit) = singleClick(time, block)
