/*
 * Because it is a single-method fun interface, a Kotlin lambda can serve as this callback.
 */
package app.listener

import com.lordator.red.trail.ui.parse.base.BaseView

/**
 * 控件内容（及单位）变化后通知。
 */
fun interface AfterChangedCallback {
    fun onAfterChanged(baseView: BaseView, content: String?, unit: String?)
}
