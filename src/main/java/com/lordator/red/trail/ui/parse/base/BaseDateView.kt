/*
 * Base form row that shows a picked date, optionally with the age it implies, and reports it back
 * as a ColumnValue. bindViews wires the date_item views, initViews hides the warning, tip and age
 * labels, and initClickListener sends throttled row clicks to the subclass's onDateClick.
 * setContent shows the chosen date or the select placeholder and refreshes the age. getValue reads
 * the shown text back, treating the placeholder as empty. setData rebuilds ucLists from the
 * column's NA/ND/UK/UC flags.
 */
package com.lordator.red.trail.ui.parse.base

import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lordator.red.trail.R

import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.AppLog
import app.common2.ColumnValue
import app.common2.InputTableRow
import app.common2.UnitOption
import app.common2.ViewColumn
import app.forms.AgeCalculator

/**
 * Description:带日期的view布局
 */
abstract class BaseDateView(context: Context, val isBottomNA: Boolean, val isShowAge: Boolean) :
    BaseView(context) {
    var tvAgeValue: TextView? = null
    private var rlParent: RelativeLayout? = null
    var ucLists: MutableList<String> = ArrayList()

    /**
     * Appends 月 after a month count or 岁 after a year count, so 5 with true shows 5月.
     */
    private fun showAge(strAge: Int, isMonthUnit: Boolean) {
        tvAgeValue?.text = StringBuffer().append(strAge).append(if (isMonthUnit) "月" else "岁")
        tvAgeValue?.visibility = View.VISIBLE
    }

    override fun initViews() {
        tvWarnValue?.visibility = GONE
        tvWarnValueFont?.visibility = GONE
        tvRealTimeTips?.visibility = GONE
        tvAgeValue?.visibility = GONE
    }


    override fun getLayoutId(): Int {
        return R.layout.date_item
    }

    override fun bindViews(view: View) {
        // Content, title, parent and item ids come from the anesthesia R class and the rest from
        // this module's R. The casting lines throw if an id is missing from date_item, while the
        // last two fields just stay null.
        tvContent = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_value) as TextView
        tvTitle = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_title) as TextView
        rlParent = view.findViewById<View>(com.lordator.anesthesia.R.id.rl_parent) as RelativeLayout
        llItem = view.findViewById<View>(com.lordator.anesthesia.R.id.ll_item) as LinearLayout
        tvWarnValue = view.findViewById<View>(R.id.tv_warning) as TextView
        tvWarnValueFont = view.findViewById<View>(R.id.tv_warn_tv) as TextView
        ivRemark = view.findViewById<View>(R.id.iv_remark) as ImageView
        tvRealTimeTips = view.findViewById(R.id.tv_real_tips)
        tvAgeValue = view.findViewById(R.id.tv_age_value)
    }

    override fun initClickListener() {
        super.initClickListener()
        llItem?.let { item ->
            item.setOnClickListener {
                // ignore repeated clicks within 300 ms
                val currentTimeMillis = System.currentTimeMillis()
                // A click counts only if more than 300 ms have passed since the last accepted
                // click on this row, so clicks at 1000 and 1200 ms fire once. Checkable items skip
                // the interval.
                if (currentTimeMillis - item.getLastClickTime() > 300L || item is Checkable) {
                    item.setLastClickTime(currentTimeMillis)
                    onDateClick()
                }
            }
        }

    }

    abstract fun onDateClick()
    override fun getValue(): ColumnValue {
        var dateValue = ""
        val value = if (tvContent == null) {
            ""
        } else {
            tvContent?.text.toString().trim()
        }
        // The select placeholder counts as no date, so a row with no date picked reports an empty
        // value.
        if (value.isNotEmpty() &&
            context.getString(R.string.select) != value
        ) {
            dateValue = value
        }
        val timeSelectTag = "timeSelectTag"
        AppLog.logWithTag(timeSelectTag, "content:$dateValue")
        val mViewColumn: ViewColumn? = viewColumn
        var naType = ""
        val fieldId = mViewColumn?.fieldId
        val fieldName = mViewColumn?.fieldName
        val enName = mViewColumn?.enName
        val columnName = mViewColumn?.columnName
        val isRequired =
            mViewColumn?.isRequired ?: 0
        val fieldInputType =
            mViewColumn?.fieldInputType ?: 0
        val unitOptions: MutableList<UnitOption>? =
            mViewColumn?.unitOptions
        // naType is the first unit option's unitName. With no unit options it stays empty.
        if (!unitOptions.isNullOrEmpty()) {
            unitOptions.let {
                naType = it[0]?.unitName.toString()
            }
        }
        val inputTableValue: MutableList<InputTableRow> =
            ArrayList()
        // The date follows fieldInputType, then come an empty string, naType and an empty
        // input-table list.
        return ColumnValue(
            fieldId, fieldName,
            enName, columnName, isRequired,
            fieldInputType, dateValue, "", naType,

            inputTableValue
        )
    }

    override fun setContent(content: String?) {
        // Empty or null content resets the row to the grey select placeholder, which getValue maps
        // back to empty, and hides the age.
        if (content.isNullOrEmpty()) {
            tvContent?.setText(R.string.select)
            tvContent?.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.black_99
                )
            )
            tvAgeValue?.visibility = GONE
        } else {
            tvContent?.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.black_33
                )
            )
            tvContent?.text = content
            setDataAge(content)
            calculateValues()
        }
    }

    fun setDataAge(date: String) {
        if (isShowAge) {
            val ageCalculator = AgeCalculator
            val present = ageCalculator.getAgeInYears(date)
            AppLog.logTaggedError("UUU", "viewByMapName!=null:$present ")

            // Under 3 full years the age shows in months, so a 2-year-old shows
            // getAgeInMonths(date) with 月. From 3 years on it shows whole years with 岁.
            if (present < 3) {
                showAge(ageCalculator.getAgeInMonths(date), true)
            } else {
                showAge(present, false)
            }
        }

    }

    override fun setData(viewColumn: ViewColumn) {
        super.setData(viewColumn)
        // The list is cleared first so that repeated setData calls do not duplicate entries. Each
        // flag equal to 1 adds its label in the fixed order NA, ND, UK, UC, so isNa=1 and isUk=1
        // give [NA, UK].
        ucLists.clear()
        if (viewColumn.isNa == 1) {
            ucLists.add("NA")
        }

        if (viewColumn.isNd == 1) {
            ucLists.add("ND")
        }

        if (viewColumn.isUk == 1) {
            ucLists.add("UK")
        }
        if (viewColumn.isUc == 1) {
            ucLists.add("UC")
        }
    }
}
