/*
 * Holds one shared AlertDialog at a time, reached through getInstance(), for either a transparent
 * loading spinner or a title-and-message alert. Each show call dismisses whatever dialog is held
 * before building a new one, so an alert replaces a loading dialog and the reverse, and
 * dismissDialog() closes whichever is current. Any exception while building or dismissing is
 * printed and swallowed, so the caller is not told.
 */
package app.forms

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.lordator.red.trail.R

/**
 * 对话框管理工具类（单例模式）
 * 提供加载提示框和警告框的显示与管理
 */
class DialogHelper private constructor() {
    /**
     * Null when nothing is held; each public method reads or replaces it.
     */
    private var dialog: AlertDialog? = null

    /**
     * 关闭对话框
     */
    fun dismissDialog() {
        try {
            if (null != dialog) {
                dialog?.dismiss()
                dialog = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Cleared again after the catch so that a dismiss() that throws still leaves no stale
        // reference.
        dialog = null
    }

    /**
     * 显示加载提示框
     * @param mContext 上下文
     */
    fun showLoading(mContext: Context?) {
        try {
            if (null != dialog) {
                dialog?.dismiss()
            }
            dialog = AlertDialog.Builder(mContext).create()
            val win = dialog?.window
            // A transparent window background leaves only the inflated layout visible.
            win?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Back presses and outside taps can't close the spinner; only dismissDialog() or
            // another show call does.
            dialog?.setCancelable(false)
            dialog?.show()
            val view = View.inflate(mContext, R.layout.loading_process_dialog_anim, null)
            // Set after show() because AlertDialog installs its own layout when first shown, which
            // would replace content set earlier.
            dialog?.setContentView(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示警告框
     * @param mContext 上下文
     * @param title 标题
     * @param content 内容
     */
    fun showAlert(mContext: Context?, title: String?, content: String?) {
        try {
            if (null != dialog) {
                dialog!!.dismiss()
            }
            dialog = AlertDialog.Builder(mContext).create()
            val win = dialog?.window
            win?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The alert closes by back press, outside tap, or the OK button.
            dialog?.setCancelable(true)
            dialog?.show()
            val view = View.inflate(mContext, R.layout.layout_alert, null)
            val tx_title = view.findViewById<TextView>(R.id.tx_title)
            tx_title.text = title
            val tx_content = view.findViewById<TextView>(R.id.tx_content)
            tx_content.text = content
            val bu_okbtn = view.findViewById<Button>(R.id.bu_okbtn)
            bu_okbtn.setOnClickListener { dismissDialog() }
            dialog?.setContentView(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Renames the private getter on the JVM so it does not clash with the public getInstance()
         * function.
         */
        @get:JvmName("createdInstance")
        private var instance: DialogHelper? = null
            get() {
                // Created on first access and then reused; nothing here resets it.
                if (null == field) {
                    field = DialogHelper()
                }
                return field
            }

        /**
         * 获取单例实例
         * @return DialogHelper实例
         */
        fun getInstance(): DialogHelper {
            return instance!!
        }
    }
}
