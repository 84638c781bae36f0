/*
 * Wraps a RuleView ruler as a numeric form field whose reading is mirrored into a label as an
 * integer followed by the unit. bindViews must run before setData, since setData finds the ruler
 * through the stored root view and picks one of two rulers by range. User drags reach setProgress
 * through the ruler's listener. setValue and setCalculateColIdsValue push values in and clamp them
 * to the ruler's bounds. getValue reads the label back and strips the unit to recover the number.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import app.common.AppLog
import app.common2.ColumnValue
import app.common2.InputTableRow
import app.common2.ViewColumn
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseView
import com.zjun.widget.RuleView

@SuppressLint("ViewConstructor")
class ChRule(context: Context) : BaseView(context) {
    override fun getLayoutId(): Int
        = R.layout.view_layout_rule
    /**
     * Trimmed label text, or an empty string when the label was never bound.
     */
    private val valueText: String
        get() = tvProgress?.let {
            it.text.toString().trim()
        } ?: ""

    @SuppressLint("SetTextI18n")
    private fun setProgress(progress: Float) {
        // Truncates toward zero, so 72.9 is shown as 72 followed by the unit.
        val value: Int = progress.toInt()
        tvProgress?.text = value.toString() + getUnit()
        calculateValues()
        sendRealTimeCheck()
    }

    override fun initViews() {
    }

    override fun bindViews(v: View) {
        rootView = v
        tvRight = v.findViewById(com.lordator.anesthesia.R.id.tv_right)
        tvLeft = v.findViewById(R.id.tv_left)
        tvTitle = v.findViewById(com.lordator.anesthesia.R.id.tv_title)
        tvProgress = v.findViewById(R.id.tv_progress)
    }

    override fun getValue(): ColumnValue {
        val value: String = valueText.let {
            // The unit is stripped only when it is non-empty and is a suffix, e.g. "72kg" with
            // unit "kg" gives "72"; otherwise the text is used as is.
            val unit = getUnit()?.takeIf { str -> str.isNotEmpty() && it.endsWith(str) } ?: return@let it
            it.substring(0, it.length - unit.length)
        }
        val viewColumn = viewColumn
        // The unit-stripped number and the full label text are passed in that order.
        return ColumnValue(viewColumn?.fieldId,
                viewColumn?.fieldName,
                viewColumn?.enName,
                viewColumn?.columnName,
                viewColumn?.isRequired ?: 0,
                viewColumn?.fieldInputType ?: 0,

                value,
                valueText,
                "",
                ArrayList<InputTableRow>())
    }

    private var tvProgress: TextView? = null
    /**
     * Assigned in setData and stays null until then.
     */
    private var ruleView: RuleView? = null
    private var tvLeft: TextView? = null
    private var tvRight: TextView? = null
    /**
     * Kept from bindViews so that setData can look up the ruler later.
     */
    private var rootView: View? = null

    @SuppressLint("SetTextI18n")
    override fun setCalculateColIdsValue(calculateValue: String?) {
        super.setCalculateColIdsValue(calculateValue)
        // Missing, unparseable or negative input leaves the ruler and label unchanged.
        var progress = calculateValue?.toFloatOrNull() ?: -1f
        if (progress < 0f) return
        ruleView?.run {
            val minValue = this.minValue
            val maxValue = this.maxValue
            // Clamps into the ruler's bounds, e.g. 130 on a 0..100 ruler becomes 100.
            if (progress < minValue) {
                progress = minValue
            } else if (progress > maxValue) {
                progress = maxValue
            }
            AppLog.logWithTag("ruleTag", "progress:$progress")
            this.setCurrentValue(progress)
            tvProgress?.text = progress.toInt().toString() + getUnit()
        }
    }

    override fun setData(viewColumn: ViewColumn) {
        super.setData(viewColumn)
        // When both bounds are absent, unparseable or zero, 0..100 is written back into the
        // column.
        if ((viewColumn.maxValue?.toFloatOrNull() ?: 0f) == 0f && (viewColumn.minValue?.toFloatOrNull() ?: 0f) == 0f) {
            viewColumn.maxValue = "100"
            viewColumn.minValue = "0"
        }
        val minValue = viewColumn.minValue?.toFloatOrNull() ?: 0f
        val maxValue = viewColumn.maxValue?.toFloatOrNull() ?: 0f
        // A span of 10 or less, e.g. 35..42, uses ruler2, and wider spans use ruler.
        ruleView =
                if ((maxValue - minValue) <= 10) rootView?.findViewById(R.id.ruler2)
                else rootView?.findViewById(R.id.ruler)
        ruleView?.run {
            visibility = VISIBLE
            this.setOnValueChangedListener { progress -> setProgress(progress) }
        }
        tvLeft?.text = viewColumn.minLabel
        tvRight?.text = viewColumn.maxLabel
        ruleView?.setValue(minValue,
                maxValue,
                minValue,

                1.0f,
                10)
    }

    override fun setValue(columnValue: ColumnValue) {
        // Nothing changes unless both inputKey and inputValue are non-empty; inputKey is shown
        // verbatim, while inputValue sets the clamped ruler position.
        columnValue.inputKey?.takeIf { it.isNotEmpty() }?.let {
            columnValue.inputValue?.takeIf { str -> str.isNotEmpty() }?.let { value ->
                tvProgress?.text = it
                // Before setData assigns a ruler, this block is skipped and only the label
                // updates.
                ruleView?.run {
                    var progress = value.toFloat()
                    val minValue = this.minValue
                    val maxValue = this.maxValue
                    if (progress < minValue) {
                        progress = minValue
                    } else if (progress > maxValue) {
                        progress = maxValue
                    }
                    AppLog.logWithTag("ruleTag", "progress:$progress")
                    this.setCurrentValue(progress)
                }
            }
        }
    }

}
