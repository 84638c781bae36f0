/*
 * Base row with up to four text inputs that checks the first two values against the column's
 * limits and fills the inputs from stored values. setData attaches a validation watcher to
 * etContent1..3, and each edit rechecks both values and shows at most one message. setContent
 * splits a comma-separated value across the two or three input fields, or writes to tvContent when
 * that view exists. setValue, setReadOnly and the other overrides act mainly on etContent and then
 * pass on to BaseView.
 */
package com.lordator.red.trail.ui.parse.base

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText

import androidx.core.content.ContextCompat

import com.lordator.red.trail.R

import app.common2.ViewColumn

/**
 * Description: 带输入框的view布局
 */
abstract class BaseTextView(context: Context) : BaseView(context) {

    var etContent: EditText? = null
    var etContent1: EditText? = null
    var etContent2: EditText? = null
    var etContent3: EditText? = null


    /**
     * b is the field's position. 1 and 2 mark the first and second values, and 3 gets a watcher
     * that returns at once.
     */
    private fun addValidationWatcher(et: EditText?, b: Int) {
        if (et == null) return

        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                try {
                    // only the first two inputs are validated
                    if (b != 1 && b != 2) {
                        return
                    }
                    // The edited field supplies its new text and the other field its current text,
                    // so an edit in either field rechecks both values together.
                    val first = if (b == 1) {
                        s.toString()
                    } else {
                        etContent1?.text.toString()
                    }
                    val second = if (b == 2) {
                        s.toString()
                    } else {
                        etContent2?.text.toString()
                    }

                    // Clearing the edited field clears the warning without checking the other
                    // value.
                    if (TextUtils.isEmpty(s.toString())) {
                        showWarnValue(null, false)
                        return
                    }

                    // Checks run in a fixed order: first value then second, and hard limits before
                    // warning limits. Only the first failing check shows a message, so with
                    // maxValue 10 and a first value of 12 the first-value maximum shows even if
                    // the second value is also out of range. Hard limits pass true to
                    // showWarnValue and warning limits pass false.
                    viewColumn?.maxValue?.let { maxValue ->
                        if (isGreaterThan(first, maxValue)) {
                            showWarnValue(concatText("第一项最大值为", maxValue), true)
                            return
                        }
                    }

                    viewColumn?.minValue?.let { minValue ->
                        if (isLessThan(first, minValue)) {
                            showWarnValue(concatText("第一项最小值为", minValue), true)
                            return
                        }
                    }
                    viewColumn?.maxWarnValue?.let { maxWarnValue ->
                        if (maxWarnValue != "0" && isGreaterThan(first, maxWarnValue)) {
                            showWarnValue(concatText("第一项最大预警值为", maxWarnValue), false)
                            return
                        }
                    }

                    viewColumn?.minWarnValue?.let { minWarnValue ->
                        if (minWarnValue != "0" && isLessThan(first, minWarnValue)) {
                            showWarnValue(concatText("第一项最小预警值为", minWarnValue), false)
                            return
                        }
                    }
                    viewColumn?.maxValue2?.let { maxValue2 ->
                        if (isGreaterThan(second, maxValue2)) {
                            showWarnValue(concatText("第二项最大值为", maxValue2), true)
                            return
                        }
                    }
                    viewColumn?.minValue2?.let { minValue2 ->
                        if (isLessThan(second, minValue2)) {
                            showWarnValue(concatText("第二项最小值为", minValue2), true)
                            return
                        }
                    }
                    viewColumn?.maxWarnValue2?.let { maxWarnValue2 ->
                        if (maxWarnValue2 != "0" && isGreaterThan(second, maxWarnValue2)) {
                            showWarnValue(concatText("第二项最大预警值为", maxWarnValue2), false)
                            return
                        }
                    }
                    viewColumn?.minWarnValue2?.let { minWarnValue2 ->
                        if (minWarnValue2 != "0" && isLessThan(second, minWarnValue2)) {
                            showWarnValue(concatText("第二项最小预警值为", minWarnValue2), false)
                            return
                        }
                    }
                    // All checks passed, so any earlier message is cleared.
                    showWarnValue(null, false)
                } catch (e: Exception) {
                    // Any exception during the checks clears the warning instead of escaping the
                    // text watcher.
                    showWarnValue(null, false)
                }
            }
        })
    }


    override fun getBooleanMessages(): Map<out Boolean?, String?> {
        val booleanMessages = HashMap<Boolean, String>()
        // Range checks need both inputs. Otherwise the result is true mapped to an empty message.
        // Keys are Boolean, so the map holds at most two entries.
        if (etContent1 != null && etContent2 != null) {
            checkValueRange(1, etContent1?.text.toString(), booleanMessages)
            checkValueRange(2, etContent2?.text.toString(), booleanMessages)
        } else {
            booleanMessages[true] = ""
        }
        return booleanMessages
    }


    override fun setReadOnly() {
        super.setReadOnly()
        etContent?.hint = ""
        etContent?.isFocusable = false
        etContent1?.isFocusable = false
        etContent2?.isFocusable = false
        etContent3?.isFocusable = false

    }

    override fun onUnitChanged() {
        super.onUnitChanged()
        // Focus moves onto etContent and straight off again, so the field ends up unfocused after
        // a unit change.
        etContent?.let {
            it.requestFocus()
            it.clearFocus()
        }


    }

    fun getEtStr(): String {
        return if (etContent == null) "" else etContent?.text.toString()
    }

    override fun setCalculateColIdsValue(calculateValue: String?) {
        // Rows without etContent ignore calculated values.
        if (etContent == null) {
            return
        }
        super.setCalculateColIdsValue(calculateValue)
    }

    override fun setValue(calculateValue: String?) {
        // null is written as empty text. The view is recalculated and warning-checked before
        // BaseView receives the value.
        etContent?.setText(calculateValue ?: "")
        calculateValues()
        checkWarnValue(calculateValue)
        super.setValue(calculateValue)
    }

    override fun setContent(content: String?) {
        if (!content.isNullOrEmpty()) {

            // tvContent takes precedence, and the input fields are filled only when it is null.
            if (tvContent != null) {

                tvContent?.text = content
                tvContent?.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.black_33
                    )
                )
            } else {
                if (etContent1 != null && etContent2 != null && etContent3 == null) {
                    try {
                        // In the two-field layout "3,5" gives 3 and 5, and text without a comma
                        // goes wholly into the first field. Parts after the second are dropped.
                        if (content.contains(",")) {
                            val v = content.split(",")
                            val v1 = v[0]
                            val v2 = v[1]
                            etContent1?.setText(v1)
                            etContent2?.setText(v2)
                        } else {
                            etContent1?.setText(content)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else if (etContent1 != null && etContent2 != null && etContent3 != null) {
                    try {
                        if (content.contains(",")) {

                            // In the three-field layout "1,2,3" fills all three fields. With fewer
                            // than three parts, v[2] throws before any field is set, and the catch
                            // leaves the fields unchanged.
                            val v = content.split(",")
                            val v1 = v[0]
                            val v2 = v[1]
                            val v3 = v[2]
                            etContent1?.setText(v1)
                            etContent2?.setText(v2)
                            etContent3?.setText(v3)
                        } else {
                            etContent1?.setText(content)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

            }

        } else {
            // Empty content clears the input fields but leaves tvContent as it was.
            etContent1?.setText("")
            etContent2?.setText("")
            etContent3?.setText("")

        }
    }

    override fun setData(viewColumn: ViewColumn) {
        super.setData(viewColumn)
        // Fields that are still null at this point get no watcher.
        addValidationWatcher(etContent1, 1)
        addValidationWatcher(etContent2, 2)
        addValidationWatcher(etContent3, 3)

    }

    override fun setReadValueOtherData(valueStr: String) {
        super.setReadValueOtherData(valueStr)
        etContent?.let {
            it.setText(valueStr)
        }
    }

}
