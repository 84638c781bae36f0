/*
 * Shows the state of OCR recognition in a form row and hands the recognised text to parseListener
 * when the row is tapped. setContent stores the text in contentStr and switches the row between
 * two states. The empty state shows the hint and the custom title. The result state hides the
 * hint, shows the more icon and shows a fixed result title. setOcrTitle stores titleStr, which
 * setContent restores when the content is cleared.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common.AppLog
import app.common.ToastUtils
import com.lordator.anesthesia.R.id as AnesthesiaViewIds
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseTextView

@SuppressLint("ViewConstructor")
class OcrTextView(
    context: Context
) : BaseTextView(context) {
    private var ocrTitleView: TextView? = null
    private var tvResultOcr: TextView? = null
    private var ivMore: ImageView? = null

    /**
     * llItem must already be bound when this runs; if it is still null, no click handler is
     * attached.
     */
    override fun initViews() {
        bindItemClick()
    }

    override fun bindViews(view: View) {
        ocrTitleView = view.findViewById(R.id.tv_ocr_title)
        tvResultOcr = view.findViewById(R.id.tv_result_ocr)
        ivMore = view.findViewById(AnesthesiaViewIds.iv_more)
        llItem = view.findViewById(AnesthesiaViewIds.ll_item)
    }

    override fun getLayoutId(): Int = R.layout.view_layout_ocr_text

    override fun setContent(content: String?) {
        AppLog.logWithTag("ocrTag", "content:$content")
        contentStr = content
        if (content.isNullOrEmpty()) {
            tvResultOcr?.visibility = View.VISIBLE
            ivMore?.visibility = View.GONE
            ocrTitleView?.text = titleStr
        } else {
            // INVISIBLE, unlike GONE, keeps the hint's space in the layout, so the row does not
            // resize.
            tvResultOcr?.visibility = View.INVISIBLE
            ivMore?.visibility = View.VISIBLE
            ocrTitleView?.text = context.getString(R.string.ocr_recognition_result)
        }
    }

    private fun bindItemClick() {
        llItem?.setOnClickListener {
            AppLog.logWithTag("ocrResultTag","contentStr:${contentStr}")
            // contentStr is read at tap time, so the tap uses the text from the latest setContent
            // call.
            if (contentStr.isNullOrEmpty()) {
                ToastUtils.show(context.getString(R.string.no_recognition_result))
            } else {
                parseListener?.onOcrResult(contentStr)
            }
        }
    }

    /**
     * Also updates titleStr, so a later setContent with empty content shows this title again.
     */
    fun setOcrTitle(title: String?) {
        titleStr = title
        ocrTitleView?.text = title
    }
}
