/*
 * Shows recognized OCR text in an editable field and returns the edited text to whoever launched
 * the screen. Launcher starts it for a result, passing the text under EXTRA_OCR_RESULT.
 * initListener stores that text in ocrResult, and initView2 sets up the toolbar and fills the
 * field. The confirm button submits the trimmed text with RESULT_OK. The back key and the toolbar
 * navigation both go through confirmExit, which finishes silently if the text is unchanged and
 * otherwise asks first.
 */
package com.lordator.red.trail.ui.ocr

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.AppLog
import com.lordator.red.trail.R
import com.lordator.red.trail.R.id as ViewIds
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.flyco.dialog.listener.OnBtnClickL
import com.flyco.dialog.widget.NormalDialog

/**
 * OCR识别结果
 */
class OcrDataResultActivity : BaseActivity() {
    /**
     * Holds the text as received, which confirmExit compares against the field to detect edits. It
     * is null if the extra was missing.
     */
    private var ocrResult: String? = null

    override fun getLayoutId(): Int = R.layout.activity_ocr_data_result

    override fun initListener() {
        // showOcrText and confirmExit both depend on this value having been read.
        ocrResult = getIntent().getStringExtra(EXTRA_OCR_RESULT)
    }

    override fun initView2() {
        initToolbar()
        this.showOcrText()
    }

    /**
     * 提交结果
     */
    private fun submitResult() {
        // A missing field gives "", and the text is trimmed, so "  abc \n" is returned as "abc".
        val view: View? = findViewCached(ViewIds.et_result)
        val s : String = view?.let {
            (it as EditText).text.toString().trim()
        } ?: ""

        val intent = Intent()
        intent.putExtra(EXTRA_OCR_RESULT, s)
        // The reply uses the same key as the input, so the caller reads EXTRA_OCR_RESULT from the
        // result Intent.
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Created on the first exit with changes, then reused on later attempts.
     */
    private var dialog: NormalDialog? = null
    private fun confirmExit() {
        val view = findViewCached(ViewIds.et_result)
        val s : String = view?.let {
            (it as EditText).text.toString().trim()
        } ?: ""
        // The comparison uses the trimmed field text. If ocrResult was "abc " and left untouched,
        // "abc" differs from it, so the dialog still shows. A null ocrResult never equals the
        // non-null string, so that case also shows the dialog.
        if (s == ocrResult) {
            finish()
        } else {
            if (dialog == null) {
                dialog = NormalDialog(this)
            }
            dialog?.setTitle("温馨提示")
            dialog?.content("您有修改过的数据，确定要退出？")
            dialog?.setCanceledOnTouchOutside(false)
            // The left button cancels and the right button confirms.
            dialog?.btnText("取消", "确定")
            dialog?.show()
            // Listeners are set again on each call. The left button only closes the dialog so
            // editing can continue, while the right one closes it and submits the edited text with
            // RESULT_OK.
            dialog?.setOnBtnClickL(object : OnBtnClickL {
                override fun onBtnClick() {
                    dialog?.dismiss()
                }
            }, object : OnBtnClickL {
                override fun onBtnClick() {
                    dialog?.dismiss()
                    submitResult()
                }
            })
        }
    }

    /**
     * 显示识别文字
     */
    private fun showOcrText() {
        // A null ocrResult leaves the field empty.
        findViewCached(ViewIds.et_result)?.let {
            (it as EditText).setText(ocrResult)
        }
    }

    /**
     * 初始化Toolbar
     */
    private fun initToolbar() {
        (findViewCached(ViewIds.toolbar) as Toolbar).setNavigationIcon(R.drawable.ac_default_back)
        (findViewCached(ViewIds.toolbar) as Toolbar).setTitle("")
        // The navigation icon and the empty title are applied before the toolbar becomes the
        // action bar.
        setSupportActionBar(findViewCached(ViewIds.toolbar) as Toolbar)
        (findViewCached(ViewIds.toolbar) as Toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The navigation click uses the same unsaved-changes check as the back key.
                confirmExit()
            }
        })

        (findViewCached(ViewIds.tv_right) as TextView?)?.setText("确认")
        (findViewCached(ViewIds.tv_right) as TextView?)?.setVisibility(View.VISIBLE)
        (findViewCached(ViewIds.tv_title) as TextView?)?.setText( "OCR识别结果")
        // tv_right serves as the confirm button.
        val rightView = findViewCached(ViewIds.tv_right) as TextView?
        if (rightView != null) {
            rightView.setOnClickListener {
                // 300毫秒内的重复点击不处理
                val currentTimeMillis = System.currentTimeMillis()
                // For example, accepted clicks at 1000 ms and 1200 ms are 200 apart, which is not
                // above 300, so the second is ignored. Checkable views skip this window.
                if (currentTimeMillis - getLastClickTime(rightView) > 300L || rightView is Checkable) {
                    // The time is stored only for accepted clicks, so the window counts from the
                    // last submit.
                    setLastClickTime(rightView, currentTimeMillis)
                    submitResult()
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key, so the activity does not close until confirmExit
        // decides. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object Launcher {
        /**
         * The same key carries both the input text and the returned text.
         */
        const val EXTRA_OCR_RESULT = "ocr_result"
        /**
         * Request code used only by start. startForResult takes the caller's own code.
         */
        const val REQUEST_CODE : Int = 2020

        /**
         * The result returns to this activity's onActivityResult with REQUEST_CODE.
         */
        fun start(context: Activity, ocrResult: String?) {
            AppLog.logWithTag("ocrResultTag","ocrResult:$ocrResult")
            context.startActivityForResult(Intent(context,OcrDataResultActivity::class.java)
                .putExtra(EXTRA_OCR_RESULT,ocrResult),
                REQUEST_CODE)
        }

        /**
         * resultCode is passed as the request code, so the fragment's onActivityResult sees that
         * value as its request code.
         */
        fun startForResult(fragment: Fragment, resultCode : Int, ocrResult: String?) {
            AppLog.logWithTag("ocrResultTag","ocrResult:$ocrResult")
            fragment.startActivityForResult(Intent(fragment.context,OcrDataResultActivity::class.java)
                .putExtra(EXTRA_OCR_RESULT,ocrResult),resultCode)
        }
    }
}
