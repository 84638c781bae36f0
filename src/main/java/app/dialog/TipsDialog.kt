/*
 * Builds a tips dialog with a title, a message, confirm and cancel texts, and an optional cancel
 * button. The plain setters only store values, which onCreate applies once the layout is set. The
 * update and listener setters also push the value to the views at once when those views already
 * exist. Null or empty strings are never written, so the layout's own text stays in that case.
 * Cancel dismisses the dialog unless a cancel listener is given; confirm has no default action.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.R

class TipsDialog(context: Context) : Dialog(context, R.style.CustomDialog) {
    private var titleText: TextView? = null
    private var tipsText: TextView? = null
    private var cancelText: TextView? = null
    private var confirmText: TextView? = null
    private var divider: View? = null

    private var title: String? = null
    private var content: String? = null
    private var confirmStr: String? = null
    private var cancelStr: String? = null
    /**
     * This field is public and can be set directly. In that case the cancel button and divider
     * only change on onCreate or setShowCancel.
     */
    @JvmField var isShowCancel: Boolean = false

    private var confirmListener: View.OnClickListener? = null
    private var cancelListener: View.OnClickListener? = null

    private fun initViews() {
        titleText = findViewById(com.lordator.anesthesia.R.id.tv_tips_title)
        tipsText = findViewById(com.lordator.anesthesia.R.id.tv_tips)
        cancelText = findViewById(com.lordator.anesthesia.R.id.tv_cancel)
        divider = findViewById(com.lordator.anesthesia.R.id.view_line)
        confirmText = findViewById(com.lordator.anesthesia.R.id.tv_confirm)

        // Listeners are bound and stored values applied here because the views are null until
        // setContentView runs in onCreate.
        bindListeners()
        applyAll()
        applyCancelVisibility()
    }

    private fun bindListeners() {
        applyCancelListener()
    }

    private fun applyCancelListener() {
        // A given cancel listener replaces the default dismiss, so the dialog stays open unless
        // that listener dismisses it. Calling setCancelListener(null) after creation restores the
        // default dismiss.
        if (this.cancelListener != null && cancelText != null) {
            cancelText!!.setOnClickListener(this.cancelListener)
        } else if (cancelText != null) {
            cancelText!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    this@TipsDialog.dismiss()
                }
            })
        }
    }


    fun getCancelStr(): String? {
        return this.cancelStr
    }


    fun getConfirmStr(): String? {
        return this.confirmStr
    }


    fun getContent(): String? {
        return this.content
    }


    fun getTitle(): String? {
        return this.title
    }


    fun setCancelText(cancelStr: String?) {
        this.cancelStr = cancelStr
    }


    /**
     * Unlike setCancelText, this also writes the text into the view if the dialog has been
     * created.
     */
    fun updateCancelText(noStr: String?) {
        this.cancelStr = noStr
        applyCancelText()
    }

    fun setCancelListener(cancelListener: View.OnClickListener?) {
        this.cancelListener = cancelListener
        applyCancelListener()
    }

    private fun applyCancelText() {
        if (this.cancelStr != null && cancelStr!!.isNotEmpty() && cancelText != null) {
            cancelText!!.text = this.cancelStr
        }
    }

    private fun applyCancelVisibility() {
        // The divider is shown or hidden together with the cancel button.
        if (isShowCancel) {
            if (cancelText != null) {
                cancelText!!.visibility = View.VISIBLE
            }
            if (divider != null) {
                divider!!.visibility = View.VISIBLE
            }
        } else {
            if (cancelText != null) {
                cancelText!!.visibility = View.GONE
            }
            if (divider != null) {
                divider!!.visibility = View.GONE
            }
        }
    }

    fun setConfirmText(confirmStr: String?) {
        this.confirmStr = confirmStr
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.lordator.red.trail.R.layout.layout_tips_dialog)
        initViews()
    }

    fun setConfirmListener(confirmListener: View.OnClickListener?) {
        this.confirmListener = confirmListener
        applyConfirmListener()
    }

    private fun applyConfirmListener() {
        // A null listener leaves any handler already on the confirm view in place.
        if (confirmListener != null && confirmText != null) {
            confirmText!!.setOnClickListener(confirmListener)
        }
    }

    fun updateConfirmText(yesStr: String?) {
        this.confirmStr = yesStr
        applyConfirmText()
    }

    fun setContent(content: String?) {
        this.content = content
    }

    private fun applyConfirmText() {
        if (this.confirmStr != null && confirmStr!!.isNotEmpty() && confirmText != null) {
            confirmText!!.text = this.confirmStr
        }
    }

    fun setShowCancel(isShowCancel: Boolean) {
        this.isShowCancel = isShowCancel
        applyCancelVisibility()
    }

    /**
     * Takes String?, so it overloads rather than overrides Dialog.setTitle(CharSequence). It only
     * stores the value for the in-layout title and does not set the window title.
     */
    fun setTitle(title: String?) {
        this.title = title
    }


    fun updateContent(contentStr: String?) {
        this.content = contentStr
        applyContent()
    }

    fun updateTitle(titleStr: String?) {
        this.title = titleStr
        applyTitle()
    }

    private fun applyContent() {
        if (this.content != null && content!!.isNotEmpty() && tipsText != null) {
            tipsText!!.text = this.content
        }
    }

    private fun applyTitle() {
        if (this.title != null && title!!.isNotEmpty() && titleText != null) {
            titleText!!.text = this.title
        }
    }

    /**
     * Runs in onCreate after the views are found. Each step skips null or empty values and missing
     * views.
     */
    private fun applyAll() {
        applyTitle()
        applyContent()
        applyConfirmText()
        applyCancelText()
        applyConfirmListener()
    }
}
