package app.callback2

import android.view.View
import android.widget.Checkable

/**
 * 防抖点击监听器
 * @param T View类型
 * @property view 目标View
 * @property time 点击间隔时间（毫秒）
 * @property block 点击回调
 */
class SingleClickListener<T : View>(
    private val view: T,
    private val time: Long,
    private val block: (T) -> Unit
) : View.OnClickListener {

    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        // Uses the same view tag as the singleClick overloads, so every path shares one last-click
        // time per view.
        val lastClickTime = view.lastClickTime

        if (now - lastClickTime > time || view is Checkable) {
            view.lastClickTime = now
            block(view)
        }
    }
}
