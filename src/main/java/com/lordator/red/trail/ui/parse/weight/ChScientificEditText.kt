/*
 * Form field for a number typed as a mantissa and a power-of-ten exponent in two boxes, plus
 * optional NA, ND, UK and UC shortcut options listed horizontally behind a pull-down icon. setData
 * decides which options exist. Picking one locks both boxes and fills them with that option's
 * text. getValue reads the boxes and stores either the product, rounded to the column's accuracy,
 * or the raw "mantissaEexponent" text, depending on the mode set by setType. setValue and
 * setContent split a stored "E" string back into the two boxes.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.throttleClickDefault
import app.form.FormValidator
import com.lordator.anesthesia.R.id as AnesthesiaViewIds
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.parse.adapter.CheckOptionAdapter
import com.lordator.red.trail.ui.parse.base.BaseTextView
import app.common2.ColumnValue
import app.common2.OptionItem
import app.common2.ViewColumn
import app.forms.DialogHelper
import app.forms.FormViewHelper
import app.common.AppLog
import app.report.ReportDataHelper
import java.math.BigDecimal
import java.text.NumberFormat
import kotlin.math.pow

/**
 * Scientific notation item UI class
 */
@SuppressLint("ViewConstructor")
class ChScientificEditText(context: Context) : BaseTextView(context), View.OnClickListener, BaseRecAdapter.OnItemClickListener {
    
    // —————————————————————— Core Fields ——————————————————————
    private var pullIcon: ImageView? = null
    private var optionGroup: RecyclerView? = null
    private var optionAdapter: CheckOptionAdapter? = null
    
    /**
     * Trimmed text of the first (mantissa) box, refreshed by getScientificValue on every getValue
     * call.
     */
    var s1: String = ""
    /**
     * Trimmed text of the second box, used as the power of ten.
     */
    private var secondValue: String = ""
    /**
     * Set only by setType. When false, getValue keeps the computed product as contentStr; when
     * true, contentStr is the raw "mantissaEexponent" text.
     */
    private var scientificMode: Boolean = false
    
    // —————————————————————— View Lifecycle Methods ——————————————————————
    override fun getLayoutId(): Int {
        return R.layout.view_layout_scientific
    }

    override fun bindViews(view: View) {
        tvTitle = view.findViewById<View>(AnesthesiaViewIds.tv_title) as TextView
        tvUnit = view.findViewById<View>(AnesthesiaViewIds.tv_unit) as TextView
        etContent1 = view.findViewById(R.id.et_content1)
        etContent2 = view.findViewById(R.id.et_content2)
        llItem = view.findViewById<View>(AnesthesiaViewIds.ll_item) as LinearLayout
        tvWarnValue = view.findViewById<View>(R.id.tv_warning) as TextView
        tvWarnValueFont = view.findViewById<View>(R.id.tv_warn_tv) as TextView
        this.pullIcon = view.findViewById<View>(R.id.iv_pull) as ImageView
        this.optionGroup = view.findViewById<View>(R.id.rv_group) as RecyclerView
        this.ivRemark = view.findViewById<View>(R.id.iv_remark) as ImageView
    }

    override fun initViews() {
        initOptionList()
    }

    override fun initClickListener() {
        super.initClickListener()
        // Both icons route through onClick, which tells them apart by view id.
        pullIcon?.throttleClickDefault(this)
        ivRemark?.throttleClickDefault(this)
        
        //First numeric input box focus change listener
        etContent1?.setOnFocusChangeListener { v, b ->
            AppLog.logWithTag("editTag", "b:$b")
            if (!b) {
                //Not in focus
                calculateValues()
                // Runs only when focus leaves the box, so the check is not sent on every
                // keystroke.
                sendRealTimeCheck()
            }
        }
        
        //Second numeric input box focus change listener
        etContent2?.setOnFocusChangeListener { v, b ->
            if (!b) {
                //Not in focus
                calculateValues()
                sendRealTimeCheck()
            }
        }
    }

    // —————————————————————— Data Initialization ——————————————————————
    override fun setData(viewColumn: ViewColumn) {
        super.setData(viewColumn)
        updateIconVisibility()
    }

    /**
     * Update pull-down icon visibility
     */
    private fun updateIconVisibility() {
        var hasOption = false
        val list = ArrayList<OptionItem>()
        // When the column is null, nothing changes, and the icon and option list keep their
        // current visibility.
        val viewColumn: ViewColumn? = viewColumn
        if (viewColumn != null) {
            val na: Int? = viewColumn.showNa
            if (na != null) {
                if (na == 1) {
                    hasOption = true
                    list.add(OptionItem("NA"))
                }
            }
            val nd: Int? = viewColumn.showNd
            if (nd == 1) {
                hasOption = true
                list.add(OptionItem("ND"))
            }
            val ukFlag: Int? = viewColumn.showUk
            val uk: Boolean = ukFlag == 1
            if (uk) {
                hasOption = true
                list.add(OptionItem("UK"))
            }
            val ucFlag: Int? = viewColumn.showUc
            val uc: Boolean = ucFlag == 1
            if (uc) {
                hasOption = true
                list.add(OptionItem("UC"))
            }
            // The option order is fixed as NA, ND, UK, UC. With only showNd and showUc equal to 1,
            // the list is [ND, UC]. The list starts hidden and the icon reveals it.
            if (hasOption && list.isNotEmpty()) {
                //Show icon
                pullIcon?.visibility = View.VISIBLE
                optionGroup?.visibility = View.GONE
                optionAdapter?.setData(list)
            } else {
                //Hide icon
                pullIcon?.visibility = View.GONE
                optionGroup?.visibility = View.GONE
            }
        }
    }

    // —————————————————————— Scientific Calculation ——————————————————————
    private fun getScientificValue() {
        // Both boxes are read on each call, so values typed since the last call are always picked
        // up.
        this.s1 = if (etContent1 == null) "" else etContent1?.text.toString().trim()
        this.secondValue = if (etContent2 == null) "" else etContent2?.text.toString().trim()
        
        AppLog.logWithTag("stag1", "s1:$s1")
        AppLog.logWithTag("stag2", "s2:$secondValue")
        
        // When both boxes are empty, the method returns early and leaves contentStr unchanged;
        // getValue clears it afterwards.
        if (s1.length == 0 && secondValue.length == 0) {
            return
        }
        
        try {
            val firstNum: Double = s1.toDouble()
            val secondPower: Double = 10.0.pow(secondValue.toDouble())
            val accuracyStr = if (viewColumn?.accuracy.isNullOrEmpty()) "0" else viewColumn?.accuracy
            // A non-numeric accuracy throws NumberFormatException here, so the content is also
            // cleared.
            val accuracy: Int = accuracyStr!!.toInt()
            
            // Multiply numbers, keep accuracy decimal places
            contentStr = formatProduct(firstNum, secondPower, accuracy)
        } catch (e: NumberFormatException) {
            // Not a number, or a box left empty: no product, so no earlier one is kept
            contentStr = ""
        }
    }

    /**
     * Multiply two numbers according to specified decimal places
     * @param a First factor
     * @param b Second factor
     * @param decimalPlaces Maximum number of decimal places; 0 outputs the integer part only
     */
    private fun formatProduct(a: Double, b: Double, decimalPlaces: Int): String {
        // Convert to BigDecimal for multiplication
        val bigA = BigDecimal(a.toString())
        // Building the BigDecimals from the doubles' decimal strings avoids the binary expansion
        // that the Double constructor would produce. "1000.0" stays exactly 1000.0.
        val bigB = BigDecimal(b.toString())
        val product = bigA.multiply(bigB)
        
        // Format output
        val formattedValue = if (decimalPlaces == 0) {
            // No decimal places, output as integer
            product.toBigInteger().toString()
        } else {
            // Set decimal places
            val nf = NumberFormat.getNumberInstance()
            // This is a maximum and not a minimum, so trailing zeros are dropped. 0.0012 with
            // accuracy 4 prints as "0.0012", and 1.5 prints as "1.5".
            nf.maximumFractionDigits = decimalPlaces
            nf.format(product.toDouble())
        }
        return formattedValue
    }

    // —————————————————————— Option Management ——————————————————————
    private fun initOptionList() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        optionGroup?.layoutManager = layoutManager
        // optionAdapter stays null until this runs, and the null-safe calls elsewhere then do
        // nothing.
        optionAdapter = CheckOptionAdapter()
        optionAdapter?.setOnItemClickListener(this)
        optionGroup?.adapter = optionAdapter
    }

    override fun onItemClick(position: Int) {
        // Before radio button selection, record current text input box content
        val currentText: String = etContent?.text.toString().trim()
        optionAdapter?.selectOption(position)
        val item = optionAdapter?.getItemAt(position) as OptionItem?
        
        if (item != null) {
            AppLog.logWithTag("optionTag", "isChecked:${item.isChecked}")
            // isChecked is read after selectOption, so it reflects the state the click produced.
            // Unchecking unlocks the boxes and empties them. Checking locks them and puts the
            // option text, for example "ND", into both.
            if (!item.isChecked) {
                FormViewHelper.setEditTextEnabled(etContent1, true)
                FormViewHelper.setEditTextEnabled(etContent2, true)
                etContent1?.setText("")
                etContent2?.setText("")
            } else {
                FormViewHelper.setEditTextEnabled(etContent1, false)
                FormViewHelper.setEditTextEnabled(etContent2, false)
                etContent1?.setText(item.optionStr)
                etContent2?.setText(item.optionStr)
            }
            
            //After clicking radio button, if text changes, trigger dependency show/hide
            val updatedText: String = etContent1?.text.toString().trim()
            // A show/hide request goes out only when the visible text actually changed, so
            // clicking an option that leaves the text as it was sends nothing.
            if (currentText != updatedText) {
                sendShowHideRequest()
            }
        }
    }

    /**
     * Check whether one of the options has the given text
     */
    private fun containsOption(otherStr: String): Boolean {
        val list = optionAdapter?.data
        if (list.isNullOrEmpty()) return false
        
        for (item in list) {
            val optionStr = item.optionStr
            // Options with null or empty text never match, even when the search text is empty.
            if (!optionStr.isNullOrEmpty() && item.optionStr == otherStr) {
                return true
            }
        }
        return false
    }

    override fun isValueEditable(): Boolean {
        // Both boxes must pass. A missing box makes the field invalid.
        return isFieldValid(etContent1) && isFieldValid(etContent2)
    }

    /**
     * Check whether the content of a numeric input box is valid
     */
    private fun isFieldValid(editText: EditText?): Boolean {
        if (editText == null) {
            return false
        }
        val text = editText.text.toString().trim()
        if (text.length == 0) {
            // An empty box counts as valid, so a blank field does not block editing.
            return true
        }
        // Placeholder text is accepted only when the column offers it as an option. For example,
        // "UK" typed while showUk is not 1 fails.
        return if (ReportDataHelper.isPlaceholderText(text)) {
            // A placeholder is only valid when it is one of the options
            containsOption(text)
        } else {
            true
        }
    }

    // —————————————————————— Business Data Encapsulation ——————————————————————
    override fun getValue(): ColumnValue {
        getScientificValue()
        AppLog.logWithTag("valueTag", "s1:$s1")
        AppLog.logWithTag("valueTag", "s2:$secondValue")
        AppLog.logWithTag("valueTag", "isScientific:$scientificMode")
        
        // In the non-scientific branch below, contentStr keeps the product computed by
        // getScientificValue. Example: "1.2" and "-3" give inputKeyStr "1.2E-3" and, with accuracy
        // 4, contentStr "0.0012".
        if (s1.length == 0 && secondValue.length == 0) {
            contentStr = ""
            inputKeyStr = ""
        } else if (s1.isNotEmpty() && FormValidator.isPlaceholderValue(s1)) {
            contentStr = s1
            inputKeyStr = s1
        } else {
            if (!scientificMode) {
                inputKeyStr = "$s1" + "E" + secondValue
            } else {
                contentStr = s1 + "E" + secondValue
                inputKeyStr = s1 + "E" + secondValue
            }
        }
        
        // The base call comes last, after contentStr and inputKeyStr have been set for this call.
        return super.getValue()
    }

    override fun setValue(columnValue: ColumnValue) {
        // inputKey takes priority. inputValue is used only when inputKey is null or empty. If both
        // are empty, the method returns before the unit or options are touched.
        var inputValue: String? = columnValue.inputKey
        if (inputValue.isNullOrEmpty()) {
            inputValue = columnValue.inputValue
        }
        
        if (inputValue.isNullOrEmpty()) {
            return
        }

        // Determine content type, populate different input boxes based on type
        val isPlaceholder: Boolean = FormValidator.isPlaceholderValue(inputValue)
        if (isPlaceholder) {
            etContent1?.setText(inputValue)
            etContent2?.setText(inputValue)
        } else if (inputValue.contains("E") && inputValue != "E") {
            val splits: Array<String> = inputValue.split("E").toTypedArray()
            val first: String = splits[0]
            val second: String = splits[1]
            etContent1?.setText(first)
            etContent2?.setText(second)
        }
        
        val unit: String? = columnValue.currentUnit
        if (!unit.isNullOrEmpty()) {
            tvUnit?.text = unit
        }
        
        var withOption = false
        val list = optionAdapter?.data
        if (list != null) {
            for (item in list) {
                val isNotEmpty: Boolean = !item.optionStr.isNullOrEmpty()
                // Options are matched against inputValue and not against the inputKey chosen
                // above. Each option ends up checked exactly when its text equals that value.
                if (isNotEmpty && item.optionStr == columnValue.inputValue) {
                    item.isChecked = true
                    withOption = true
                } else {
                    item.isChecked = false
                }
            }
        }
        
        optionAdapter?.setData(list)
        // A match reveals the option list. Without a match, the list keeps its current visibility.
        if (withOption) {
            // Show the options when one of them matches the saved value
            optionGroup?.visibility = View.VISIBLE
        }
    }

    override fun setContent(content: String?) {
        if (!content.isNullOrEmpty()) {
            try {
                // When the content contains "E", the split always returns at least two parts, and
                // only the first two are used. "3E2" fills the boxes with "3" and "2".
                if (content.contains("E")) {
                    val split: List<String> = content.split("E")
                    if (split.size >= 2) {
                        etContent1?.setText(split[0])
                        etContent2?.setText(split[1])
                    } else {
                        etContent1?.setText(split[0])
                    }
                } else {
                    // Content without "E" fills only the first box, and the exponent box keeps its
                    // previous text.
                    etContent1?.setText(content)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Null or empty content resets the whole field, including the option check states.
            etContent1?.setText("")
            etContent2?.setText("")
            optionAdapter?.clearChecked()
        }
    }

    fun setType(isScientific: Boolean) {
        this.scientificMode = isScientific
        // Turning the mode off only stores the flag, so input settings applied by an earlier true
        // call stay in place.
        if (!isScientific) return
        
        etContent1?.inputType = 0x1000
        // Both boxes then accept only the characters in this set.
        etContent1?.keyListener = DigitsKeyListener.getInstance("-0123456789abcdefghigklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ<>.")
        etContent2?.keyListener = DigitsKeyListener.getInstance("-0123456789abcdefghigklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ<>.")
    }
    
    override fun onClick(v: View?) {
        val id: Int? = v?.id
        if (id != null && id == R.id.iv_pull) {
            if (optionGroup == null) {
                return
            }
            // The pull icon toggles the option list between visible and gone. updateIconVisibility
            // and setValue can also change this visibility.
            if (optionGroup!!.visibility == View.GONE) {
                optionGroup?.visibility = View.VISIBLE
            } else {
                optionGroup?.visibility = View.GONE
            }
        } else if (id != null && id == R.id.iv_remark) {
            // The remark icon opens an alert with this field's title and remark text.
            DialogHelper.getInstance().showAlert(context, titleStr, strRemark)
        }
    }
}
