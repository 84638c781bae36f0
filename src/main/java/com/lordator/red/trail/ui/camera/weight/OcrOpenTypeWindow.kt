/*
 * Shows a popup with two text options, one to open OCR and one to close it. Tapping an option
 * notifies the registered listener, highlights that option and dismisses the popup. Taps on the
 * same view less than 300 ms after its last accepted tap are ignored, unless the view is
 * Checkable. The init block inflates the layout and finds both views before any click can arrive.
 */
package com.lordator.red.trail.ui.camera.weight

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.Checkable
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.callback2.getLastClickTime
import app.callback2.setLastClickTime

import com.lordator.red.trail.R

import razerdp.basepopup.BasePopupWindow

class OcrOpenTypeWindow(context: Context) : BasePopupWindow(context) {

    private var openTextView: TextView? = null
    private var closeTextView: TextView? = null
    private var typeListener: OcrTypeClickListener? = null

    init {
        setupWindow()
    }

    private fun setupWindow() {
        setContentView(onCreateContentView())
        setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        setPopupGravity(34)
        findViews()
    }

    private fun findViews() {
        // If either id is not found, that view stays null and its let block below binds no
        // listener.
        openTextView = findViewById(R.id.tv_open_ocr) as TextView?
        closeTextView = findViewById(R.id.tv_close_ocr) as TextView?
        bindClickListeners()
    }

    private fun bindClickListeners() {
        openTextView?.let { view ->
            view.setOnClickListener {
                // ignore repeated clicks within 300 ms
                val currentTimeMillis = System.currentTimeMillis()
                // The last accepted click time is stored per view through the get/setLastClickTime
                // extensions, so each option throttles on its own.
                if (currentTimeMillis - view.getLastClickTime() > 300L || view is Checkable) {
                    view.setLastClickTime(currentTimeMillis)
                    typeListener?.onOpenSelected()
                    // The listener runs before the highlight changes and the popup closes. If no
                    // listener is set, only the highlight and dismiss happen.
                    selectOcrType(true)
                    dismiss()
                }
            }
        }
        closeTextView?.let { view ->
            view.setOnClickListener {
                // ignore repeated clicks within 300 ms
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - view.getLastClickTime() > 300L || view is Checkable) {
                    view.setLastClickTime(currentTimeMillis)
                    typeListener?.onCloseSelected()
                    selectOcrType(false)
                    dismiss()
                }
            }
        }
    }

    /**
     * Public so callers can show the current mode before opening the popup. The chosen option gets
     * the accent colour and the other turns white.
     */
    fun selectOcrType(isSelectOpen: Boolean) {
        if (isSelectOpen) {
            openTextView?.setTextColor(Color.parseColor("#4DD1CB"))
            closeTextView?.setTextColor(Color.parseColor("#FFFFFF"))
        } else {
            openTextView?.setTextColor(Color.parseColor("#FFFFFF"))
            closeTextView?.setTextColor(Color.parseColor("#4DD1CB"))
        }
    }

    fun setOcrTypeClickListener(ocrTypeClickListener: OcrTypeClickListener) {
        typeListener = ocrTypeClickListener
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_ocr_type_window)
    }

    /**
     * 点击回调接口
     */
    interface OcrTypeClickListener {
        fun onOpenSelected()
        fun onCloseSelected()
    }
}
