/*
 * Lets the user pick a province and city from a two-level picker built from province data in the
 * app's assets. The picker is built on the first tap of the row and then reused. A pick writes
 * "province,city" as the content, and a city whose name contains the "other" string shows an
 * EditText for free text. getValue joins the shown content and that free text with '#', and
 * setValue splits such a value back into the two views.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseView
import app.common.AppLog
import app.common.ProvinceLoader
import app.callback2.throttleClick
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import app.common2.ColumnValue

@SuppressLint("ViewConstructor")
class ChCityPicker(context: Context) : BaseView(context), View.OnClickListener {
    /**
     * Province names for the picker's first column.
     */
    private lateinit var options1Items: MutableList<String>
    /**
     * One city list is added per loaded province; the picker reads
     * options2Items[options1][option2] as the chosen city.
     */
    private lateinit var options2Items: MutableList<MutableList<String>>

    private var pickerView: OptionsPickerView<String>? = null
    private var etCity: EditText? = null

    /**
     * Starting wheel positions, passed to the builder only when the picker is first created.
     */
    private var optionIndex1 = 0
    private var optionIndex2 = 0

    /**
     * Both lists must exist before initProvinceData fills them.
     */
    override fun initViews() {
        options1Items = ArrayList()
        options2Items = ArrayList()
        initProvinceData()
    }

    override fun bindViews(view: View) {
        etCity = view.findViewById(R.id.et_city)
        tvContent = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_content) as TextView
        tvTitle = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_title) as TextView
        llItem = view.findViewById(com.lordator.anesthesia.R.id.ll_item)
        tvWarnValue = view.findViewById<View>(R.id.tv_warning) as TextView
        tvWarnValueFont = view.findViewById<View>(R.id.tv_warn_tv) as TextView
        // The warning views start hidden.
        tvWarnValue?.visibility = GONE
        tvWarnValueFont?.visibility = GONE
    }

    override fun initClickListener() {
        super.initClickListener()
        // Tapping the row reaches onClick, which opens the picker.
        llItem?.throttleClick(this)
    }

    /**
     * Sets contentStr and inputKeyStr and then lets BaseView.getValue build the result. For
     * example, content "A,Other" with "X" typed gives "A,Other#X". The text is appended only when
     * the city field is visible and not blank.
     */
    override fun getValue(): ColumnValue {
        contentStr = tvContent?.text?.toString()?.trim() ?: ""
        inputKeyStr = tvContent?.text?.toString()?.trim() ?: ""
        etCity?.apply {
            val content = this
            if (content.visibility == VISIBLE) {
                val cityValue = content.text.toString().trim()
                if (cityValue.isNotEmpty()) {
                    contentStr = "${contentStr}#${cityValue}"
                    // inputKeyStr gets the same combined string as contentStr.
                    inputKeyStr = "${contentStr}"
                }
            }
        }
        return super.getValue()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.lordator.anesthesia.R.id.ll_item -> {//省市区
                showPicker()
            }
        }
    }

    override fun setValue(columnValue: ColumnValue) {
        var contentStr = columnValue.inputValue
        if (!contentStr.isNullOrEmpty()) {
            // The value is split at the first '#'. "A,Other#X" shows "A,Other" as content and puts
            // "X" in the visible city field; any later '#' stays in the right part.
            if (contentStr.contains("#")) {//城市次级入参
                val index = contentStr.indexOf("#")
                val leftStr = contentStr.substring(0, index)
                val nextIndex = contentStr.indexOf("#") + 1
                val rightStr = contentStr.substring(nextIndex, contentStr.length)

                this.setContent(leftStr)
                etCity?.setText(rightStr)
                etCity?.apply {
                    this.visibility = VISIBLE
                }
                return
            }
            if (contentStr.contains(",")) {
                contentStr = if (contentStr.trim().split(",").isEmpty()) "" else contentStr
            }
            this.setContent(contentStr)
        }
    }

    /**
     * A calculated value is shown as it is, with no '#' splitting.
     */
    override fun setValue(calculateValue: String?) {
        this.setContent(calculateValue)
    }

    override fun getLayoutId(): Int {
        return R.layout.view_layout_radio_button
    }

    private fun initProvinceData() {
        AppLog.logWithTag("chBugTag", "initProvinceData:$options1Items")
        // If loading returns null, both lists stay empty. A province with no cities still adds an
        // empty city list.
        val provinces = ProvinceLoader.loadProvincesFromAssets(context)
        // Clearing first means a repeat call does not add the entries twice.
        options1Items.clear()
        options2Items.clear()
        provinces?.forEach { province ->
            province.name?.takeIf { it.isNotEmpty() }?.let { options1Items.add(it) }
            val cities = mutableListOf<String>()
            province.city?.forEach { city ->
                city.name?.takeIf { it.isNotEmpty() }?.let { cities.add(it) }
            }
            options2Items.add(cities)
        }
    }

    private fun updateCityContent(provinceStr: String, cityStr: String) {
        val defValue = "${provinceStr},${cityStr}"
        // The match uses contains, so any city name with the "other" text opens free entry.
        if (cityStr.contains(context.getString(R.string.other))) {
            etCity?.visibility = VISIBLE
            setContent(defValue)
        } else {
            // Clears the free text when a normal city is picked, so getValue cannot append old
            // text.
            etCity?.visibility = GONE
            etCity?.setText("")
            setContent(defValue)
        }
    }

    private fun showPicker() {
        // The selection callback and starting indices are fixed when the picker is built, but
        // setPicker runs on every show with the current lists.
        if (pickerView == null) {
            pickerView = OptionsPickerBuilder(context) { options1, option2, _, _ ->
                val provinceSelected = options1Items[options1]
                // options1 is the province index and option2 is the city index within that
                // province.
                val citySelected = options2Items[options1][option2]
                updateCityContent(provinceSelected,citySelected)
            }.setSelectOptions(optionIndex1, optionIndex2
            ).isDialog(true).setTitleText(context.getString(R.string.select_city)).setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20).setOutSideCancelable(true).build()
        }
        pickerView?.apply {
            setPicker(options1Items, options2Items)
            show()

            // After show, the dialog container is made full width at the bottom, with a slide
            // animation and a 0.1 dim.
            val dialog = this.getDialog()
            if (dialog != null) {
                val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
                params.leftMargin = 0
                params.rightMargin = 0
                this.getDialogContainerLayout()?.layoutParams = params
                val dialogWindow = dialog.window
                dialogWindow?.let {
                    it.setWindowAnimations(R.style.picker_view_slide_anim)
                    it.setGravity(Gravity.BOTTOM)//改成Bottom,底部显示
                    it.setDimAmount(0.1f)
                }
            }
        }
    }
}
