/*
 * Wraps a NumberBoxView as one form row. setData reads the column's integer and decimal settings
 * into decimalPlaces and configures the box. setValue splits a stored string at the dot into the
 * box's integer and fraction parts, and getValue returns the box's raw text in a ColumnValue. Each
 * edit goes through the value-changed listener, which normalises the text with stripPattern,
 * checks warnings, recalculates and sends the real-time check. decimalPlaces is shared state, so
 * values are stripped as plain integers until setData has run.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.common.AppLog
import app.common2.ColumnValue
import app.common2.ViewColumn
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseView
import com.lordator.red.trail.ui.parse.view.NumberBoxView

@SuppressLint("ViewConstructor")
class ChNumberBox(context: Context) : BaseView(context) {

    private var numberBox: NumberBoxView? = null
    private var decimalPlaces: Int = 0

    override fun bindViews(view: View) {
        numberBox = view.findViewById<NumberBoxView>(R.id.number_box)
        this.llItem = view.findViewById<ViewGroup>(com.lordator.anesthesia.R.id.ll_content)
        this.tvTitle = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_title) as TextView
        this.tvWarnValue = view.findViewById<View>(R.id.tv_warning) as TextView
        this.tvWarnValueFont = view.findViewById<View>(R.id.tv_warn_tv) as TextView
    }

    override fun isValueEditable(): Boolean {
        // Validity is judged on the normalised text, not on the raw box value; for an integer-only
        // column "007" is checked as "7".
        return checkWarnValue(stripPattern(numberBox?.getValue(), "0"))
    }

    /**
     * 去掉整数位前面多余的零
     */
    private fun stripLeadingZeros(value: String): String {
        var str = value
        // Removes one leading "0" per call and recurses while another remains. "007" becomes "7",
        // and "000" becomes the empty string because nothing is kept back for a lone zero.
        if (str.startsWith("0")) {
            str = str.substring(1, str.length)
        } else {
            return str
        }
        return if (str.startsWith("0")) {
            stripLeadingZeros(str)
        } else {
            str
        }
    }

    override fun stripPattern(str: String?, pattern: String): String? {
        if (str == null) {
            return null
        }
        // Integer-only columns skip the base stripping and only drop leading zeros.
        if (decimalPlaces == 0) {
            //只有整数
            return stripLeadingZeros(str)
        } else {
            // 整数.小数
            var s = super.stripPattern(str, "0")
            if (!s.isNullOrEmpty()) {
                // After base stripping, a dangling dot is padded so the result stays a complete
                // number: "5." becomes "5.0" and ".5" becomes "0.5".
                if (s.endsWith(".")) {
                    s += "0"
                }
                if (s.startsWith(".")) {
                    s = "0$s"
                }
            }
            return s
        }
    }

    override fun initClickListener() {
        super.initClickListener()
        numberBox?.setOnValueChangedListener(object : NumberBoxView.ValueChangedListener {
            override fun onValueChanged(content: String?) {
                // The order matters: the warning check sees the normalised text first, and
                // dependent values are recalculated before the real-time check is sent.
                val value = stripPattern(content, "0")
                checkWarnValue(value)
                calculateValues()
                sendRealTimeCheck()
            }
        })
    }

    override fun getValue(): ColumnValue {
        // The raw, unstripped box text is stored. A null viewColumn yields null ids and 0 for
        // isRequired and fieldInputType.
        val inputValue = numberBox?.getValue()
        val viewColumn = this.viewColumn
        return ColumnValue(
            viewColumn?.fieldId,
            viewColumn?.fieldName,
            viewColumn?.enName,
            viewColumn?.columnName,
            viewColumn?.isRequired ?: 0,
            viewColumn?.fieldInputType ?: 0,

            inputValue,
            "", "", arrayListOf()
        )
    }

    override fun setData(viewColumn: ViewColumn) {
        super.setData(viewColumn)
        var digitCount = viewColumn.digitCount  // 整数部分
        val decimalText = viewColumn.decimalText
        // An empty or missing decimalText means 2 decimal places, and a non-numeric one makes
        // toInt throw NumberFormatException.
        val decimal = if (decimalText.isNullOrEmpty()) 2 else decimalText.toInt() //小数点
        decimalPlaces = decimal
        if (digitCount == 0) {
            digitCount = 6
        }
        if (decimal > digitCount) {
            decimalPlaces = 0
        }  // 如果小数位大于整数位 则去掉小数点
        // Example: digitCount 0 with an empty decimalText gives digitCount 6, decimalPlaces 2 and
        // maxDecimal 6 - 2 - 1 = 3. decimalText "8" with digitCount 6 exceeds it, so decimalPlaces
        // becomes 0 and -1 is passed.
        val maxDecimal = if (decimalPlaces == 0) -1 else digitCount - decimalPlaces - 1
        numberBox?.configure(digitCount, maxDecimal, null)
    }

    override fun setValue(columnValue: ColumnValue) {
        super.setValue(columnValue)
        val inputValue = columnValue.inputValue
        AppLog.logWithTag("numberBoxTag", "inputValue:$inputValue")
        // Empty input leaves the box unchanged. "12.5" is passed as "12" and "5", and "12." as
        // "12" with an empty fraction. "1.2.3" uses only "1" and "2", and text without a dot
        // becomes the integer part alone.
        if (!inputValue.isNullOrEmpty()) {
            if (inputValue.contains(".")) {
                val strings = inputValue.split(".")
                if (strings.size >= 2) {
                    numberBox?.setNumberText(strings[0], strings[1])
                } else if (strings.size == 1) {
                    numberBox?.setNumberText(strings[0], "")
                }
            } else {
                numberBox?.setNumberText(inputValue, "")
            }
        }
    }

    override fun initViews() {

    }

    override fun getLayoutId(): Int {
        return R.layout.view_number_box
    }

    private var viewCache: HashMap<Int, View>? = null

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun findCachedView(i: Int): View? {
        // The map is created lazily. A null lookup result is stored too, but a null entry counts
        // as a miss, so that view is searched for again on the next call.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![i]
        if (view == null) {
            view = findViewById(i)
            viewCache!![i] = view
        }
        return view
    }
}
