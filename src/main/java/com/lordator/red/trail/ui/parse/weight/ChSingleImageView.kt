/*
 * A single-choice form field that shows the chosen option's label as text, opens a selection
 * dialog from the base class, shows the option's image with Glide, and offers a free-text box for
 * options flagged isOther. setValue matches a stored ColumnValue against viewColumn.options,
 * refills the shared selectData and calls onPositionSelected. That call updates the text, the
 * free-text box, the image and the visibility of child fields. getValue turns selectData back into
 * a BasicColumnValue. bindViews must run before initViews, because initViews only touches the
 * fields that bindViews assigns.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseCheckView
import com.lordator.red.trail.ui.parse.base.BaseView
import com.bumptech.glide.Glide

import app.common.AppLog
import app.common.ToastUtils

import app.common2.BasicColumnValue
import app.common2.ColumnValue
import app.common2.InputTableRow
import app.common2.ViewColumn

import app.forms.SearchHistory
import app.forms.ViewVisibilityManager

import app.photo.PhotoCallback

/**
 * The only constructor takes (Context, Boolean), so lint's ViewConstructor check is suppressed;
 * the view can only be created in code, not inflated from XML.
 */
@SuppressLint("ViewConstructor")
class ChSingleImageView (context: Context, isShowAdd: Boolean) : BaseCheckView(context, isShowAdd),PhotoCallback{




    /**
     * Both radios are touched only by setData, which disables them for display type 7.
     */
    private var radioOne:MyLinearRadio? = null
    private var radioTwo:MyLinearRadio? = null



    /**
     * Holds the free text for an option with isOther == 1; getOther reads it and getValue appends
     * it after '#'.
     */
    private var otherEdit: EditText? = null

    private var radioGroup:RadioGroup? = null

    private var nextIcon: ImageView? = null

    /**
     * Only setRecordEnabled writes this flag.
     */
    private var isOtherMode: Boolean = false


    //----------------选项图片---------------------

    private var imgView: ImageView? = null

    override fun getLayoutId(): Int {
        return R.layout.view_layout_radio_button
    }

    /**
     * The radio group and the free-text container start hidden, so the choice is made through the
     * content row and its arrow icon.
     */
    override fun initViews() {
        nextIcon?.visibility = View.VISIBLE
        tvContent?.visibility = View.VISIBLE
        radioGroup?.visibility = View.GONE
        llEtContent?.visibility = View.GONE

    }

    override fun bindViews(view: View) {
        tvContent = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_content) as TextView
        radioOne = view.findViewById<MyLinearRadio?>(com.lordator.anesthesia.R.id.tv_radio1)
        radioTwo = view.findViewById<MyLinearRadio?>(com.lordator.anesthesia.R.id.tv_radio2)

        tvTitle = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_title) as TextView
        ivRemark = view.findViewById<View>(R.id.iv_remark) as ImageView
        llEtContent = view.findViewById<View>(R.id.ll_et_content) as LinearLayout
        llChildContent = view.findViewById<View>(R.id.ll_child_content) as LinearLayout
        radioGroup = view.findViewById<RadioGroup?>(com.lordator.anesthesia.R.id.ll_radio_content)
        llItem = view.findViewById(com.lordator.anesthesia.R.id.ll_item)
        otherEdit = view.findViewById<View>(R.id.et_other_content) as EditText
        nextIcon = view.findViewById<View>(R.id.iv_next) as ImageView
        tvWarnValue = view.findViewById<View>(R.id.tv_warning) as TextView
        tvWarnValueFont = view.findViewById<View>(R.id.tv_warn_tv) as TextView


        imgView = view.findViewById<ImageView?>(R.id.iv_img)

    }


    /**
     * Applies the option at the given index: text colour, the isOtherStr flag, the free-text box,
     * calculateValues, the label, the image, and then the child fields keyed by the option's
     * selectValue.
     */
    override fun onPositionSelected(position: Int) {
        var position = position
        AppLog.logWithTag("chRadioButton", "position:$position")
        val viewColumn = viewColumn

        val options = viewColumn?.options
        if (options != null) {
            // An index of 99 is remapped to the first option; for example, 99 selects options[0].
            if (position == 99) {
                position = 0
            }
            AppLog.logWithTag("chRadioButton", "pos:$position")
            var other: String? = null
            AppLog.logWithTag("chRadioButton", "itemClick: pos:$position")
            // The colour is reset before the bounds check, so an out-of-range index still darkens
            // the text but changes nothing else.
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_33))
            if (position < 0 || position >= options.size) {
                return
            }
            val checkedBean = options[position]
            // For an "other" option, the hint becomes the select prompt plus the option label, and
            // the free-text box is shown.
            if (checkedBean.isOther == 1) {
                isOtherStr = true
                otherEdit?.setHint(context.getString(R.string.select) + checkedBean.selectData)
                other = checkedBean.selectData
                setOther(other)
                setSelectable(true)
            } else {
                isOtherStr = false
                setSelectable(false)
            }
            // Runs after isOtherStr is updated, so it sees the new choice.
            calculateValues()

            showContent(checkedBean.selectData)
            refreshImage()


            llChildContent?.let {
                refreshChildVisibility(
                    it, checkedBean.selectValue
                )
            }
        }
    }

    /**
     *  显示内容
     *  @param contentText 内容
     *  @return ChSingleImageView
     */
    private fun showContent(contentText: String?): ChSingleImageView {
        tvContent?.text = contentText
        if (contentText.isNullOrEmpty()) {
            tvContent?.text = context.getString(R.string.select)
            tvContent?.setTextColor(
                ContextCompat.getColor(
                    context, R.color.black_99
                )
            )
        }
        return this
    }

    override fun getContentText(): String {
        // Returns "" when tvContent is null; otherwise the displayed text trimmed, which may be
        // the select prompt itself.
        return tvContent?.let { it.text.toString().trim() } ?: ""
    }

    override fun getOther(): String {
        return if (otherEdit == null) "" else otherEdit?.text.toString().trim()
    }


    /**
     * Builds the saved value from selectData. Options with values "1" and "2" and labels "A" and
     * "B" accumulate "1,2," and "A,B,". An "other" choice with text "x" then gives "1,2#x".
     */
    override fun getValue(): ColumnValue {
        var value: String? = ""
        var label = ""
        var inputImg = ""

        //先找出所有选中值
        for (checkedBean in selectData) {
            val selectValue = checkedBean.selectValue
            // Options with a null or empty selectValue add nothing.
            if (selectValue.isNullOrEmpty()) {
                continue
            }
            // These four values act as sentinels: each one resets the label and image, replacing
            // whatever was collected before it.
            if (selectValue == "NA" || selectValue == "ND" || selectValue == "UK" || selectValue == "UC") {
                label = ""
                inputImg = ""
                value = selectValue

            } else {
                inputImg += checkedBean.selectImg + ","
                value += "$selectValue,"
                label += checkedBean.selectData + ","

            }
        }


        //除去尾部的","
        if (!value.isNullOrEmpty() && value != "NA" && value != "ND" && value != "UK" && value != "UC") {
            // The stripPattern result is kept only when it is non-empty; otherwise the unstripped
            // string stays.
            val strippedValue = stripPattern(value, ",")
            value = if (strippedValue.isNullOrEmpty()) value else strippedValue
            val strippedLabel = stripPattern(label, ",")
            label = if (strippedLabel.isNullOrEmpty()) label else strippedLabel


            //处理图片
            val strippedImg = stripPattern(inputImg, ",")
            inputImg = if (strippedImg.isNullOrEmpty()) inputImg else strippedImg


            //处理其它选项
            if (isOtherStr) {
                // The '#' joins the option part to the free text; setValue later splits on the
                // first '#'.
                value = "$value#" + getOther()
                label = "$label#" + getOther()
                inputImg = "$inputImg#" + getOther()
            }

        }
        //构建BasicColumnValue
        val viewColumn = viewColumn
        val fieldId = viewColumn?.fieldId
        val fieldName = viewColumn?.fieldName
        val enName = viewColumn?.enName
        val columnName = viewColumn?.columnName
        val isRequired = viewColumn?.isRequired ?: 0
        val fieldInputType = viewColumn?.fieldInputType ?: 0
        val unitName = viewColumn?.unitOptions
        // Only the first unitOptions entry is used; with no entries the unit is "".
        val unit = if (unitName.isNullOrEmpty()) "" else unitName[0].unitName.toString()
        // No table rows are produced for this field.
        val tables: MutableList<InputTableRow> = ArrayList<InputTableRow>()
        val col = BasicColumnValue(
            fieldId,
            fieldName,
            enName,
            columnName,
            isRequired,
            fieldInputType,

            value,
            label,
            unit,
            tables
        )
        col.columnValueList = getValueColumn()
        col.inputImg =inputImg


        return col
    }

    /**
     * 是否允许输入
     */
    override fun isEditable(): Boolean {
        // True only while the first radio is the checked button in the group.
        return radioGroup?.checkedRadioButtonId == com.lordator.anesthesia.R.id.tv_radio1

    }


    /**
     * Counts as multi-select only when the first option's label, trimmed, equals the "yes" string
     * resource.
     */
    override fun isMultiSelect(): Boolean {
        val options = viewColumn?.options
        if (options.isNullOrEmpty()) {
            return false
        }
        val selectValue = options[0].selectData
        if (selectValue.isNullOrEmpty()) {
            return false
        }
        return selectValue.trim() == context.getString(R.string.yes)
    }


    /**
     * 设置视图列数据
     *
     * @param viewColumn 对应的视图列
     */
    override fun setData(viewColumn: ViewColumn) {
        // The base setData runs first, so viewColumn is set before the checks below.
        super.setData(viewColumn)
        // For the nation field, the free-text box gets the shared listener that consumes Enter key
        // events.
        if (viewColumn.title == context.getString(R.string.nation)) {
            otherEdit?.setOnEditorActionListener(EditorActionListener)
        }
        // For display type 7 both radios get a look-only background and are disabled;
        // showSelectDialog also refuses this type.
        if (viewColumn.displayType == 7) {
            radioOne?.setBackgroundResource(R.drawable.radio_only_look_selector)
            radioTwo?.setBackgroundResource(R.drawable.radio_only_look_selector)
            radioOne?.setEnabled(false)
            radioTwo?.setEnabled(false)
        }
    }

    /**
     * Empty text restores the grey prompt without hiding the free-text box; non-empty text shows
     * it and makes the box visible.
     */
    override fun setOther(text: String?) {
        if (text.isNullOrEmpty()) {
            tvContent?.setText(context.getString(R.string.select))
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_99))

        } else {
            tvContent?.setText(text)
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_33))
            setSelectable(true)
        }
    }

    /**
     * Restores the selection from a stored value. For example, with inputValue "3" and inputKey
     * "B", if isNumeric accepts "3", "B" is matched against option labels (selectData) instead of
     * option values.
     */
    override fun setValue(value: ColumnValue) {
        // 1.获取 inputValue 和 inputKey
        val inputValue = value.inputValue
        val inputKey = value.inputKey


        var isKey = false
        var checkValue= inputValue

        // 2. 优先判断是否为数字类型
        if (!inputKey.isNullOrEmpty() && !checkValue.isNullOrEmpty() && isNumeric(checkValue)) {
            checkValue = inputKey // 纯数字类型优先使用 inputKey
            isKey = true
        }

        // 3. 处理包含特殊符号 "#" 的 inputValue
        if (!checkValue.isNullOrEmpty() && checkValue.contains("#")) {
            // The part before '#' is always cut from inputValue, even when inputKey was chosen
            // above.
            val originalInput = value.inputValue
            if (!originalInput.isNullOrEmpty() && originalInput.contains("#")) {
                val index = originalInput.indexOf("#")
                checkValue = originalInput.substring(0, index) // 取 "#" 之前的内容
            }
        }

        // 4. 匹配并更新选项
        val optionList = viewColumn?.options
        // With no options the call returns here, leaving selectData and the display untouched.
        optionList ?: return
        // Every matching option is added, so duplicates all enter selectData, but findIndex keeps
        // only the last match.
        selectData.clear()
        var isOther = false
        var findIndex = -1
        var size  = optionList.size
        for (index in 0 until size) {
            val option = optionList[index]
            var optionValue = option.selectValue
            if(isKey){
                optionValue = option.selectData
            }
            AppLog.logWithTag("checkTag", "selectValue:$optionValue,inputData:$checkValue")
            if (optionValue == checkValue) {
                if (option.isOther == 1) {
                    isOther = true
                }
                findIndex = index
                selectData.add(option)
            }
        }

        // 5. 查找匹配的选项并选中
        if (findIndex != -1) {
            // Only the last matching index is applied; with no match, nothing from
            // onPositionSelected runs.
            onPositionSelected(findIndex)
        }

        // 6. 设置 tvContent 显示内容
        val label = if (inputKey.isNullOrEmpty()) value.inputValue else value.inputKey
        if (!label.isNullOrEmpty()) {
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_33))
            if (label.contains("#")) {
                if (isOther) {
                    otherEdit?.setText(label.substring(label.indexOf("#") + 1))
                }
            } else {
                tvContent?.text = label
            }
        }

        // 7.设置图片
        refreshImage()


    }

    /**
     * Applies the first option, in list order, that containsOption finds in selectData, then
     * stops.
     */
    override fun onSelectionChanged() {

        val optionList = viewColumn?.options
        optionList?.let {
            for (bean in it.indices)
                if (containsOption(it[bean], selectData)) {
                    onPositionSelected(bean)
                    break
                }
        }

    }

    /**
     * Shows a toast and stops for display type 7 or null options; only otherwise does the base
     * dialog open.
     */
    override fun showSelectDialog() {
        val viewColumn = viewColumn
        viewColumn?.let {
            val options = viewColumn.options
            if (viewColumn.displayType == 7) {
                ToastUtils.show(viewColumn.columnName + context.getString(R.string.can_not_select))
                return
            }
            if (options == null) {
                ToastUtils.show(viewColumn.columnName + context.getString(R.string.option_can_not_null))
                return
            }
            super.showSelectDialog()
        }


    }

    /**
     * Shows or hides only the free-text container; the EditText keeps its content either way.
     */
    override fun setSelectable(flag: Boolean) {
        llEtContent?.visibility = if (flag) View.VISIBLE else View.GONE
    }


    /**
     * 选中并且输入字段
     */
    fun setRecordEnabled(isTrue: Boolean){
        // The flag is always stored, but only true with a non-empty fieldId registers with
        // ViewVisibilityManager; false unregisters nothing.
        isOtherMode= isTrue
        if(isTrue){
            val viewColumn = viewColumn
            val fieldId = viewColumn?.fieldId

            if(!fieldId.isNullOrEmpty()){

                ViewVisibilityManager.isEnabled = true
                ViewVisibilityManager.addMultiWallId(viewColumn?.fieldId)
            }

        }
    }


    /**
     * 切换显示隐藏
     * @param pChild 切换的子view
     * @param selectValue 选中的值 然后筛出要隐藏的view
     */
    private fun refreshChildVisibility(pChild: ViewGroup, selectValue: String?) {
        // 清空数据
        SearchHistory.items.clear()
        // SearchHistory.items is cleared at the start of every call, even when an early return
        // follows.
        val viewColumn = viewColumn
        viewColumn ?: return
        val childColumn = viewColumn.childColumns ?: return

        //找出所有子ChildColumns
        for (j in 0 until pChild.childCount) {
            // Children without a tag are skipped; any other tag must be a ViewColumn or the cast
            // throws.
            val view = pChild.getChildAt(j) ?: continue
            val tag = view.tag ?: continue
            val col = tag as ViewColumn
            if (childColumn.contains(col)) {
                val value = col.currentValue
                // When either value is empty, the child's visibility is left as it was.
                if (!value.isNullOrEmpty() && !selectValue.isNullOrEmpty()) {
                    if (value == selectValue) {
                        view.visibility = View.VISIBLE
                    } else {
                        // A hidden child is also cleared: BaseView content is set to "", and a
                        // ChHierarchicalCheckBox runs checkAllItems.
                        hideChildViews(view)
                        if (view is BaseView) {
                            view.setContent("")
                            if (view is ChHierarchicalCheckBox) {
                                view.checkAllItems()
                            }
                        }
                        view.visibility = View.GONE
                    }

                    // 处理单图片选择视图的特殊逻辑
                    if(view is ChSingleImageView){
                        // A nested image choice re-applies its own selection by matching its
                        // displayed text to an option label. That runs its onPositionSelected and,
                        // in turn, its own child refresh.
                        val viewColumnData = view.viewColumnData
                        viewColumnData?.let{
                            // 添加字段ID到搜索历史
                            val fieldId = viewColumnData.fieldId
                            if (!fieldId.isNullOrEmpty()) {
                                SearchHistory.addItem(fieldId)
                            }
                            val optionList = viewColumnData.options
                            if (optionList.isNullOrEmpty()) {
                                // return@let leaves only this block; the loop moves on to the next
                                // child.
                                return@let
                            }
                            var size  = optionList.size
                            for (index in 0 until size){
                                val option = optionList[index];
                                val optionText = option.selectData
                                if(!optionText.isNullOrEmpty()&&optionText==view.getContentText()){
                                    view.onPositionSelected(index)
                                }
                            }
                        }

                    }
                }
            }

        }
    }

    /**
     * This field always reports itself as not searchable.
     */
    override fun isSearchable() =false

    /**
     * 设置图片显示
     */
    private fun refreshImage(){
        // An empty image path for the current selection hides the image view; otherwise Glide
        // loads the path into it.
        val selectDataValue = getSelectDataValue()
        val selectImg = selectDataValue?.selectImg
        if(!selectImg.isNullOrEmpty()){
            imgView?.let {
                it.visibility =View.VISIBLE
                Glide.with(context)
                    .load(selectImg)
                    .into(it)
            }
        }else{
            imgView?.visibility =View.GONE
        }
    }

}
