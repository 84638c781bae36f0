/*
 * Opens FeedbackActivity's type picker on a throttled click. It reads picker and selectedItems
 * through getters, so it always sees what the activity holds at click time, and it does nothing
 * while the picker is null.
 */
package com.lordator.red.trail.ui.settings.activity

import android.view.View
import android.widget.Checkable
import android.widget.RelativeLayout
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import com.bigkoo.pickerview.view.OptionsPickerView as PickerView

/**
 *@description: 下拉框点击事件
 */
class SelectTypeClickListener(
    private val view: View,
    private val interval: Long,
    private val activity: FeedbackActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // 防重复点击
        if (currentTime - getLastClickTime(view) > interval || view is Checkable) {
            setLastClickTime(view, currentTime)
            val layout = view as RelativeLayout
            if (picker != null) {
                // The list is set again on every click, so types that loadFeedTypes filled in
                // after the picker was built still appear.
                picker?.setPicker(selectedItems)
                if (!picker!!.isShowing()) {
                    picker?.show()
                }
            }
        }
    }

    private val picker: PickerView<String>?
        get() = activity.picker

    /**
     * 反馈类型
     * */
    private val selectedItems: MutableList<String>
        get() = activity.selectedItems

}
