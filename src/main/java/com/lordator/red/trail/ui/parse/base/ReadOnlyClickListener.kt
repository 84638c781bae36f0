/*
 * Click listener for read-only fields that shows a toast with the field title and a read-only
 * notice, throttled by the target's last click time.
 */
package com.lordator.red.trail.ui.parse.base

import android.view.View
import android.widget.Checkable
import com.lordator.red.trail.R
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.ToastUtils

/* 只读项的点击监听器，防止重复点击并提示只读 */
internal class ReadOnlyClickListener(
    private val target: View, private val interval: Long, private val owner: BaseView
) : View.OnClickListener {
    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        val lastClicked = getLastClickTime(target)
        if (now - lastClicked > interval || target is Checkable) {
            setLastClickTime(target, now)
            // Uses titleStr, the title without the required star, followed by the only_read
            // string.
            ToastUtils.show(owner.titleStr + owner.context.getString(R.string.only_read))
        }
    }
}
