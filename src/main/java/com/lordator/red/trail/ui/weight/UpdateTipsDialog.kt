/*
 * A non-cancelable update dialog that inflates its layout in onCreate, fills the version, date,
 * size and HTML notes from an AppVersionInfo, and reports taps on its two buttons to one
 * UpdateListener. Views are looked up only when the dialog is created, which show() triggers. A
 * showMessage call made before that finds null fields, and the safe calls turn it into a no-op.
 * Both buttons debounce taps with a last-click time stored per view through getLastClickTime and
 * setLastClickTime.
 */
package com.lordator.red.trail.ui.weight

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.model3.AppVersionInfo
import com.lordator.red.trail.R

/**
 * 版本更新提示弹窗
 */
class UpdateTipsDialog(context: Context) : AlertDialog(context, R.style.CustomDialog) {

    private var listener: UpdateListener? = null
    private var versionView: TextView? = null
    private var sizeView: TextView? = null
    private var timeView: TextView? = null
    private var contentView: TextView? = null
    private var updateButton: TextView? = null
    private var closeButton: ImageView? = null

    init {
        // The back key and outside touches cannot close the dialog, so the close button's handler,
        // which calls dismiss, is the way out.
        setCancelable(false)
    }

    /**
     * Must run after setContentView; before that, findViewById finds nothing and every field stays
     * null.
     */
    private fun bindViews() {
        versionView = findViewById(R.id.tv_update_ver)
        sizeView = findViewById(R.id.tv_update_size)
        timeView = findViewById(R.id.tv_update_time)
        contentView = findViewById(R.id.tv_update_content)
        updateButton = findViewById(R.id.tv_update)
        closeButton = findViewById(R.id.ig_close)
        setClickListeners()
    }

    private fun setClickListeners() {
        // Both buttons share a 300 ms window and hold a reference back to the dialog to reach its
        // listener.
        updateButton?.let { it.setOnClickListener(UpdateClickListener(it, 300, this)) }
        closeButton?.let { it.setOnClickListener(CloseClickListener(it, 300, this)) }
    }

    // Ignores repeated clicks that come within the interval
    class UpdateClickListener(
        private val targetView: View,
        private val interval: Long,
        private val dialog: UpdateTipsDialog
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            val currentClickTime = System.currentTimeMillis()
            val elapsedTime = currentClickTime - getLastClickTime(targetView)

            // Example: with the last accepted tap at 1000 ms, a tap at 1250 gives 250, which is
            // not over 300, so it is dropped. A tap at 1400 gives 400 and goes through. A
            // Checkable view skips the check.
            if (elapsedTime > interval || targetView is Checkable) {
                // The time is stored before the callback runs, so taps during a slow onUpdate are
                // still throttled.
                setLastClickTime(targetView, currentClickTime)
                val textView = targetView as TextView
                dialog.listener?.onUpdate()
            }
        }
    }

    // Ignores repeated clicks that come within the interval
    class CloseClickListener(
        private val targetView: View,
        private val interval: Long,
        private val dialog: UpdateTipsDialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val currentClickTime = System.currentTimeMillis()
            val elapsedTime = currentClickTime - getLastClickTime(targetView)

            if (elapsedTime > interval || targetView is Checkable) {
                setLastClickTime(targetView, currentClickTime)
                val textView = targetView as ImageView
                dialog.listener?.onClose()
                // The listener hears onClose while the dialog is still showing, and the dialog
                // closes right after.
                dialog.dismiss()
            }
        }
    }

    /**
     * A field is only overwritten when its value is non-empty, so missing data leaves the layout's
     * own text in place.
     */
    fun showMessage(msgBean: AppVersionInfo?) {
        if (msgBean == null) return
        val message = "msgBean:$msgBean"
        if (!msgBean.versionName.isNullOrEmpty()) {
            // The string resource is used as a format template with the version name as its
            // argument.
            versionView?.text = context.getString(R.string.update_ver).format(msgBean.versionName)
        }
        if (!msgBean.releaseDateFormat.isNullOrEmpty()) {
            timeView?.text = context.getString(R.string.update_time).format(msgBean.releaseDateFormat)
        }
        if (!msgBean.fileSize.isNullOrEmpty()) {
            sizeView?.text = context.getString(R.string.update_size).format(msgBean.fileSize)
        }
        if (!msgBean.content.isNullOrEmpty()) {
            // API 24 and later take an explicit compact mode. Older releases only have the
            // single-argument overload.
            val desc: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(
                    msgBean.content,
                    Html.FROM_HTML_MODE_COMPACT
                )
            } else {
                Html.fromHtml(msgBean.content)
            }
            contentView?.text = desc
        }
    }

    /**
     * Passing null removes the listener. Taps are still throttled, and close still dismisses.
     */
    fun setUpdateListener(listener: UpdateListener?) {
        this.listener = listener
    }

    interface UpdateListener {
        fun onUpdate()
        fun onClose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_update_tips_view)
        bindViews()
    }

    override fun show() {
        super.show()
    }
}
