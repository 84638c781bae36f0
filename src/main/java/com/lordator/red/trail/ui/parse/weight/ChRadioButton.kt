package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lordator.red.trail.R
import com.lordator.anesthesia.R.id as AnesthesiaViewIds
import com.lordator.red.trail.R.id as ViewIds
import com.lordator.red.trail.ui.parse.base.BaseCheckView
import com.lordator.red.trail.ui.parse.base.BaseView
import app.common.AppLog
import app.common.ToastUtils
import app.callback2.throttleClick
import app.forms.DialogHelper
import app.forms.SearchHistory
import app.forms.ViewVisibilityManager
import app.listener.ShowHideListener
import app.common2.BasicColumnValue
import app.common2.ColumnValue
import app.common2.LinkField
import app.common2.SelectOption
import app.common2.ViewColumn
import app.common2.VisibilityRule
import app.photo.PhotoCallback

/**
 * Single-choice form field with two display modes. In list mode it shows the chosen text with a
 * next arrow and opens the base select dialog. In radio mode, used when there are exactly two
 * short options, it shows an inline radio group. Every selection path ends in onPositionSelected,
 * which updates selectData, the shown text, the other-input box, child visibility and linked
 * show-hide requests.
 */
@SuppressLint("ViewConstructor")
class ChRadioButton(
    context: Context,
    isShowAdd: Boolean
) : BaseCheckView(context, isShowAdd), View.OnClickListener, PhotoCallback {
    /**
     * Bound to tv_radio1 and tv_radio2; handleRadioClick, onPositionSelected and setContent treat
     * them as option positions 0 and 1.
     */
    private var radio1: MyLinearRadio? = null
    private var radio2: MyLinearRadio? = null
    /**
     * Holds free text that getValue appends after '#' when the selected option has isOther == 1.
     */
    private var etOtherContent: EditText? = null
    private var radioGroup: RadioGroup? = null
    private var ivNext: ImageView? = null
    /**
     * isTouched and isRadioClicked must both be true for onPositionSelected to send linked
     * show-hide requests. The touch listener sets isTouched and clears isRadioClicked, then the
     * click sets isRadioClicked. onPositionSelected clears both when it finishes.
     */
    private var isTouched = false
    private var isRadioClicked = false
    /**
     * Set only by setShowOptionType; true means the inline radio group is shown instead of the
     * text row and dialog.
     */
    private var isShowRadio = false
    /**
     * Only written by setEditMode in this class.
     */
    private var isEditEnabled = false
    /**
     * Id of the radio currently checked, or -1 when none is checked; itemClickListener compares
     * against it to tell a repeat tap from a new choice.
     */
    private var checkedId = -1

    /**
     * A tap on the radio that is already checked clears the selection, so a radio can be
     * unselected. A tap on the other radio selects it and sends a real-time check.
     */
    private val itemClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val selectedId = v.id
            if (checkedId == selectedId) {
                clearSelection()
            } else {
                handleRadioClick(v)
                sendRealTimeCheck()
            }
        }
    }

    /**
     * onPositionSelected(-1) reaches the radio-mode else branch, which clears the group check, the
     * other text and the children. Passing null to updateChildVisibility hides every child with a
     * non-empty parentValue, because none can equal null.
     */
    private fun clearSelection() {
        checkedId = -1
        tvContent?.text = ""
        selectData.clear()
        onPositionSelected(-1)
        // Skipped when no child container is bound, so no show-hide request is sent in that case.
        llChildContent?.let {
            updateChildVisibility(it, null)
            sendShowHideRequest()
        }
    }

    /**
     * Maps the two radio ids to positions 0 and 1 and sets isRadioClicked so the call counts as
     * user-driven. Any other id does nothing.
     */
    private fun handleRadioClick(v: View) {
        when (v.id) {
            AnesthesiaViewIds.tv_radio1 -> {
                isRadioClicked = true
                onPositionSelected(0)
            }
            AnesthesiaViewIds.tv_radio2 -> {
                isRadioClicked = true
                onPositionSelected(1)
            }
        }
    }

    /**
     * The other-text container starts hidden; setSelectable(true) shows it once an isOther option
     * is chosen.
     */
    override fun initViews() {
        llEtContent?.visibility = GONE
    }

    /**
     * Passing true registers the column's wallId with ViewVisibilityManager, but only when it is
     * non-empty. Passing false only stores the flag.
     */
    fun setEditMode(isTrue: Boolean) {
        isEditEnabled = isTrue

        if (isTrue) {
            val wallId = viewColumn?.wallId
            if (!wallId.isNullOrEmpty()) {
                ViewVisibilityManager.apply {
                    setEnabled(true)
                    addMultiWallId(viewColumn?.wallId)
                }
            }
        }
    }

    /**
     * The layout must contain every id read with an `as` cast here, because a missing view makes
     * the cast throw. radio1, radio2 and radioGroup are assigned without a cast and stay null if
     * absent.
     */
    override fun bindViews(itemView: View) {
        tvContent = itemView.findViewById<View>(AnesthesiaViewIds.tv_content) as TextView
        radio1 = itemView.findViewById(AnesthesiaViewIds.tv_radio1)
        radio2 = itemView.findViewById(AnesthesiaViewIds.tv_radio2)
        tvTitle = itemView.findViewById<View>(AnesthesiaViewIds.tv_title) as TextView
        ivRemark = itemView.findViewById<View>(ViewIds.iv_remark) as ImageView
        llEtContent = itemView.findViewById<View>(ViewIds.ll_et_content) as LinearLayout
        llChildContent = itemView.findViewById<View>(ViewIds.ll_child_content) as LinearLayout
        radioGroup = itemView.findViewById(AnesthesiaViewIds.ll_radio_content)
        llItem = itemView.findViewById(AnesthesiaViewIds.ll_item)
        etOtherContent = itemView.findViewById<View>(ViewIds.et_other_content) as EditText
        ivNext = itemView.findViewById<View>(ViewIds.iv_next) as ImageView
        tvWarnValue = itemView.findViewById<View>(ViewIds.tv_warning) as TextView
        tvWarnValueFont = itemView.findViewById<View>(ViewIds.tv_warn_tv) as TextView
    }

    /**
     * Both radios report touches so a following click can be recognised as coming from the user
     * rather than from code.
     */
    override fun initClickListener() {
        super.initClickListener()
        ivRemark?.throttleClick(this)
        radio1?.setIOnTouchListener(object : MyLinearRadio.TouchEventListener {
            override fun onTouch(isTouch: Boolean) {
                isTouched = isTouch
                isRadioClicked = false
            }
        })

        radio2?.setIOnTouchListener(object : MyLinearRadio.TouchEventListener {
            override fun onTouch(isTouch: Boolean) {
                isTouched = isTouch
                isRadioClicked = false
            }
        })
    }

    /**
     * Read-only mode swaps both radios to the look-only background and disables them, so
     * itemClickListener can no longer fire.
     */
    override fun setReadOnly() {
        super.setReadOnly()
        radio1?.setBackgroundResource(R.drawable.radio_only_look_selector)
        radio2?.setBackgroundResource(R.drawable.radio_only_look_selector)
        radio1?.isEnabled = false
        radio2?.isEnabled = false
    }

    /**
     * Central selection handler. In radio mode it checks the radio for the position. For a valid
     * index it then sets the other box, the text and child visibility. For user-driven calls it
     * also sends linked requests, and for valid indices it recalculates values. Out-of-range
     * positions such as -1 only clear the radio state.
     */
    override fun onPositionSelected(position: Int) {
        AppLog.logWithTag(TAG, "position:$position")
        val column = viewColumn ?: return
        val options = column.options ?: return

        var pos = position
        // Position 99 with two options is resolved before use. In radio mode it becomes the index
        // of the first option whose selectValue is "1", so ["0","1"] gives 1. If no option matches
        // it stays 99 and falls to the clearing branch. In list mode it becomes 0.
        if (pos == 99 && options.size == 2) {
            if (isShowRadio) {
                for (i in options.indices) {
                    val selectValue = options[i].selectValue
                    if (!selectValue.isNullOrEmpty() && selectValue == "1") {
                        pos = i
                        break
                    }
                }
            } else {
                pos = 0
            }
        }

        AppLog.logWithTag("radioButtonTag", "pos:${pos},isShowRadio:${isShowRadio}")

        // In radio mode, positions 0 and 1 check the matching radio and make selectData hold only
        // that option. Any other position clears the check, the other text and the children, and
        // hides the other box.
        if (isShowRadio) {
            when (pos) {
                0 -> {
                    radioGroup?.check(AnesthesiaViewIds.tv_radio1)
                    checkedId = AnesthesiaViewIds.tv_radio1
                    selectData.clear()
                    selectData.add(options[0])
                }
                1 -> {
                    radioGroup?.check(AnesthesiaViewIds.tv_radio2)
                    checkedId = AnesthesiaViewIds.tv_radio2
                    selectData.clear()
                    selectData.add(options[1])
                }
                else -> {
                    radioGroup?.clearCheck()
                    etOtherContent?.setText("")
                    hideChildViews(this)
                    setSelectable(false)
                }
            }
            // The change listener receives the option's selectValue, and only for an index inside
            // the options.
            if (pos in options.indices) {
                setContentChanged(options[pos].selectValue)
            }
        }

        AppLog.logWithTag(TAG, "itemClick: pos:$pos")
        tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_33))

        // The rest runs only for a valid index, so -1 or an unresolved 99 skips straight to the
        // flag reset at the end.
        if (pos >= 0 && pos < options.size) {
            val option = options[pos]
            AppLog.logWithTag("radioButtonTag", "option1:${option.isOther}")

            // isOtherStr records that the option takes free text; getValue reads it to append '#'
            // and the typed text.
            if (option.isOther == 1) {
                isOtherStr = true
                etOtherContent?.hint = context.getString(R.string.select) + option.selectData
                setOther(option.selectData)
                setSelectable(true)
            } else {
                isOtherStr = false
                setSelectable(false)
            }

            // User-driven selections only: notifyParseData sends this field's own wallId links
            // before the children are updated.
            if (isTouched && isRadioClicked) notifyParseData()
            AppLog.logWithTag("radioButtonTag", "SelectData:" + option.selectData)
            updateContentText(option.selectData)
            // Without a child container the method returns here, so calculateValues,
            // sendShowHideRequest and the flag reset below do not run.
            val childContent = llChildContent ?: return
            // Besides toggling children, this refills SearchHistory with the wallIds of child
            // radios, which the block below reads.
            updateChildVisibility(childContent, option.selectValue)

            // 手动补发联动后续字段
            if (isTouched && isRadioClicked) {
                // Each SearchHistory entry is one child radio's wallId, possibly comma separated.
                // "a,b" gives two lookups in the child container, and each view found adds its
                // fieldId and current selectValue. Every entry becomes its own LinkField group and
                // its own request.
                val wallIds = SearchHistory.getItemList()
                if (!wallIds.isNullOrEmpty()) {
                    val linkGroups = ArrayList<List<LinkField>>()
                    for (wallId in wallIds) {
                        val linkFieldList = mutableListOf<LinkField>()
                        val idList = ArrayList<String>()
                        if (wallId.contains(",")) {
                            idList.addAll(wallId.split(","))
                        } else {
                            idList.add(wallId)
                        }
                        for (i in idList.indices) {
                            val checkView =
                                ViewVisibilityManager.findLinkedCheckView(childContent, idList[i]) ?: continue
                            linkFieldList.add(
                                LinkField(checkView.viewColumnData?.fieldId, checkView.getSelectDataValue()?.selectValue)
                            )
                        }
                        linkGroups.add(linkFieldList)
                    }
                    // Each request carries this field's fieldId and the group's toString. On
                    // success the returned rule is applied to this view's parent, which must be a
                    // ViewGroup.
                    for (linkFieldList in linkGroups) {
                        parseDataListener?.parseShowHide(
                            viewColumn?.fieldId, linkFieldList.toString(),
                            object : ShowHideListener {
                                override fun onSuccess(showHideEntity: VisibilityRule) {
                                    ViewVisibilityManager.applyShowHide(
                                        showHideEntity,
                                        this@ChRadioButton.parent as ViewGroup
                                    )
                                }

                                // Errors are ignored, so the children keep their current
                                // visibility.
                                override fun onError(str: String) {}
                            }
                        )
                    }
                }
            }

            // Runs for every valid selection, whether it came from the user or from code.
            calculateValues()
            sendShowHideRequest()
        }

        // Clearing here stops the next programmatic call from being treated as a user tap.
        isTouched = false
        isRadioClicked = false
    }

    /**
     * Null or empty text shows the select placeholder in grey instead of a blank row.
     */
    private fun updateContentText(text: String?): ChRadioButton {
        tvContent?.text = text
        if (text.isNullOrEmpty()) {
            tvContent?.setText(R.string.select)
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_99))
        }
        return this
    }

    /**
     * 通知数据解析
     */
    private fun notifyParseData() {
        // Splits this field's wallId on commas and looks up each linked check view in the parent,
        // not in the child container. It collects their fieldId and current selectValue, then
        // sends a single parseShowHide request. Nothing is sent when wallId is empty.
        val fieldId = viewColumn?.fieldId
        val viewId = viewColumn?.wallId
        if (!viewId.isNullOrEmpty()) {
            val arrayList = mutableListOf<String>()
            if (viewId.contains(",")) {
                arrayList.addAll(viewId.split(",").toTypedArray())
            } else {
                arrayList.add(viewId)
            }
            val linkFieldList = mutableListOf<LinkField>()
            for (parentWallId in arrayList) {
                // Ids with no matching view are skipped, so the request can still go out with an
                // empty list.
                val checkView = ViewVisibilityManager.findLinkedCheckView(this.parent as ViewGroup, parentWallId) ?: continue

                val linkFieldId = checkView.viewColumnData?.fieldId
                val linkSelectValue = checkView.getSelectDataValue()?.selectValue

                linkFieldList.add(LinkField(linkFieldId, linkSelectValue))
            }
            parseDataListener?.parseShowHide(
                fieldId, linkFieldList.toString(),
                object : ShowHideListener {
                    override fun onSuccess(showHideEntity: VisibilityRule) {
                        ViewVisibilityManager.applyShowHide(showHideEntity, this@ChRadioButton.parent as ViewGroup)
                    }

                    override fun onError(str: String) {}
                }
            )
        }
    }

    /**
     * Text longer than 10 characters gets two lines: 10 characters stay on one line and 11 take
     * two.
     */
    private fun setRadioLines(rb: MyLinearRadio?, content: String?) {
        if (content.isNullOrEmpty() || content.length <= 10) {
            rb?.setLines(1)
        } else {
            rb?.setLines(2)
        }
    }

    /**
     * Line counts are set from the same strings that then become the radio labels.
     */
    private fun setRadioTexts(content1: String?, content2: String?) {
        setRadioLines(radio1, content1)
        setRadioLines(radio2, content2)
        radio1?.text = content1
        radio2?.text = content2
    }

    /**
     * Clears SearchHistory first, then walks the direct children only. It handles only those whose
     * tag is a ViewColumn found in childColumns and whose parentValue is non-empty. A parentValue
     * equal to selectValue shows the child. Otherwise the child is hidden, its content is emptied,
     * a hierarchical checkbox is reset, and it is set to GONE.
     */
    private fun updateChildVisibility(viewGroup: ViewGroup, selectValue: String?) {
        SearchHistory.items.clear()
        val childColumns = viewColumn?.childColumns ?: return
        var i = 0
        val count = viewGroup.childCount
        while (i < count) {
            // The tag is cast with `as ViewColumn?`, so any child carrying a non-null tag of
            // another type makes this throw.
            viewGroup.getChildAt(i)?.let { childView ->
                (childView.tag as ViewColumn?)?.let { childColVO ->
                    if (childColumns.contains(childColVO)) {
                        childColVO.parentValue?.let { parentValue ->
                            if (parentValue.isNotEmpty()) {
                                if (parentValue == selectValue) {
                                    childView.visibility = View.VISIBLE
                                } else {
                                    hideChildViews(childView)
                                    if (childView is BaseView) {
                                        childView.setContent("")

                                        // 选择项改变后，子级控制子级的多选框手动查找一次，把多选框选项重置
                                        if (childView is ChHierarchicalCheckBox) {
                                            childView.checkAllItems()
                                        }
                                    }
                                    childView.visibility = View.GONE
                                }

                                // 当radio控制radio时，手动执行一次选中操作
                                if (childView is ChRadioButton) {
                                    // Applies to hidden and visible child radios alike. Each one's
                                    // wallId is queued for onPositionSelected. It then re-selects
                                    // the option whose text equals the child's current shown text,
                                    // which runs the child's own selection logic.
                                    val radioButton = childView
                                    radioButton.viewColumnData?.let { column ->
                                        column.wallId?.let { wallId ->
                                            if (wallId.isNotEmpty()) {
                                                SearchHistory.addItem(wallId)
                                            }
                                        }

                                        column.options?.let { options ->
                                            if (options.isNotEmpty()) {
                                                for (j in options.indices) {
                                                    options[j].selectData?.let { optionData ->
                                                        if (optionData.isNotEmpty() && optionData == radioButton.getContentText()) {
                                                            radioButton.onPositionSelected(j)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            i++
        }
    }

    /**
     * True when any option's trimmed text equals the yes or has string resource, for example an
     * option text of " Yes ".
     */
    override fun isMultiSelect(): Boolean {
        val options = this.viewColumn?.options ?: return false
        return options.any { it != null && !it.selectData.isNullOrEmpty() && (it.selectData!!.trim() in listOf(context.getString(R.string.yes), context.getString(R.string.has))) }
    }

    override fun getLayoutId(): Int
        = R.layout.view_layout_radio_button

    /**
     * Returns the trimmed shown text, which may be the select placeholder; getValue treats the
     * placeholder as no selection.
     */
    override fun getContentText(): String
        = if (tvContent == null) "" else tvContent?.text.toString().trim()

    /**
     * Only the remark icon is routed here; radio clicks go through itemClickListener.
     */
    override fun onClick(v: View?) {
        if (v?.id == ViewIds.iv_remark) {
            DialogHelper.getInstance().showAlert(context, titleStr, strRemark)
        }
    }

    private fun setContentChanged(content: String?) {
        // Forwards the new value together with the current unit text.
        afterChangedListener?.onAfterChanged(this, content, tvUnit?.text.toString())
    }

    /**
     * viewType 7 and missing or empty options each end with a toast. The base dialog opens only in
     * list mode; in radio mode a valid call does nothing, because the radios are the picker.
     */
    override fun showSelectDialog() {
        val column = this.viewColumn ?: return
        if (column.viewType == 7) {
            ToastUtils.show(column.columnName + context.getString(R.string.can_not_select))
            return
        }
        val options = column.options
        AppLog.logWithTag("radioTag", "option:" + (options == null || options.isEmpty()))
        if (options == null || options.isEmpty()) {
            ToastUtils.show(column.columnName + "没有找到匹配项")
            return
        }
        if (!isShowRadio) {
            super.showSelectDialog()
        }
    }

    /**
     * Selects the first option, in option order, that is contained in selectData, then stops.
     */
    override fun notifySelectionChanged() {
        val options = viewColumn?.options ?: return
        for (i in options.indices) {
            if (containsOption(options[i], selectData)) {
                onPositionSelected(i)
                return
            }
        }
    }

    /**
     * Same lookup as notifySelectionChanged, followed by a real-time check.
     */
    override fun onSelectionChanged() {
        val options = viewColumn?.options ?: return
        for (i in options.indices) {
            if (containsOption(options[i], selectData)) {
                onPositionSelected(i)
                sendRealTimeCheck()
                return
            }
        }
    }

    override fun isCancelable(): Boolean
        = true

    /**
     * Returns the trimmed other text, or an empty string when the box is empty or unbound.
     */
    override fun getOther(): String {
        val editable = etOtherContent?.text
        return if (editable.isNullOrEmpty()) "" else etOtherContent?.text.toString().trim()
    }

    /**
     * True only while the first radio is checked; in list mode the group has no checked radio, so
     * this returns false.
     */
    override fun isEditable(): Boolean {
        return radioGroup?.checkedRadioButtonId == AnesthesiaViewIds.tv_radio1
    }

    override fun isSearchable(): Boolean
        = false

    override fun getTypeName(): String {
        return ""
    }

    override fun getValue(): ColumnValue
        {
            // Builds the saved value from the shown text. The option whose text matches gives
            // selectValue and inputKey, each with a trailing comma, for example ("1,", "Yes,").
            // Those are passed through stripPattern, and the other text is appended after '#' when
            // isOtherStr is set.
            var selectValue = ""
            var inputKey = ""
            val columnContent = getContentText()

            AppLog.logWithTag("tableResultTag", "------------------start:$titleStr---------------")
            AppLog.logWithTag("tableResultTag", "tvContent:$columnContent")

            // The placeholder and empty text both leave selectValue and inputKey empty.
            if (columnContent.isNotEmpty() && columnContent != context.getString(R.string.select)) {
                val option = findOptionByContent(columnContent)
                if (option != null) {
                    val selectValueResult = handleSelectValue(option)
                    selectValue = selectValueResult.first
                    inputKey = selectValueResult.second
                }
            }

            AppLog.logWithTag("tableResultTag", "selectValue:$selectValue")

            if (selectValue.isNotEmpty()) {
                // For the four listed codes the code itself is kept and inputKey is set to the
                // same string. stripPattern and the '#' suffix are skipped for them.
                if (selectValue != "NA" && selectValue != "ND" && selectValue != "UK" && selectValue != "UC") {
                    val cleanedSelectValue = stripPattern(selectValue, ",")
                    // If stripPattern returns null or empty, the unstripped string with its comma
                    // is kept.
                    selectValue = if (cleanedSelectValue.isNullOrEmpty()) selectValue else cleanedSelectValue

                    val cleanedInputKey = stripPattern(inputKey, ",")
                    inputKey = if (cleanedInputKey.isNullOrEmpty()) inputKey else cleanedInputKey

                    if (isOtherStr) {
                        selectValue += "#${getOther()}"
                        inputKey += "#${getOther()}"
                    }
                } else {
                    inputKey = selectValue
                }
            }

            AppLog.logWithTag("tableResultTag", "inputKey:$inputKey,selectValue:$selectValue")


            AppLog.logWithTag("tableResultTag", "Id:" + viewColumn?.fieldId)
            AppLog.logWithTag("tableResultTag", "------------------end:$titleStr---------------")
            return createBasicColumnValue(selectValue, inputKey)
        }

    /**
     * Both sides are trimmed before comparing, and options whose text is empty or null never
     * match. The first match wins.
     */
    private fun findOptionByContent(columnContent: String): SelectOption? {
        return viewColumn?.options?.firstOrNull { option ->
            option?.selectData?.trim()?.let { selectData ->
                if (selectData.isNotEmpty()) {
                    val trimmedContent = columnContent.trim()
                    selectData == trimmedContent
                } else {
                    false
                }
            } ?: false
        }
    }

    /**
     * Returns empty strings when the option has no selectValue. Otherwise a listed code goes into
     * selectValue alone, and any other value goes in with a trailing comma beside the option text,
     * also comma-terminated.
     */
    private fun handleSelectValue(option: SelectOption): Pair<String, String> {
        var selectValue = ""
        var inputKey = ""

        option.selectValue?.let {
            if (it.isNotEmpty()) {
                if (it == "NA" || it == "ND" || it == "UK" || it == "UC") {
                    selectValue = it
                } else {
                    selectValue += "$it,"
                    inputKey += "${option.selectData},"
                }
            }
        }

        return Pair(selectValue, inputKey)
    }

    /**
     * The unit comes from the first unitOptions entry, or is empty when there is none. A null
     * column yields 0 for isRequired and fieldInputType.
     */
    private fun createBasicColumnValue(selectValue: String, inputKey: String): BasicColumnValue {
        val unitOptions = viewColumn?.unitOptions
        val unitName = if (!unitOptions.isNullOrEmpty()) unitOptions[0].unitName else ""
        val basicColumnValue = BasicColumnValue(
            viewColumn?.fieldId,
            viewColumn?.fieldName,
            viewColumn?.enName,
            viewColumn?.columnName,
            viewColumn?.isRequired ?: 0,
            viewColumn?.fieldInputType ?: 0,

            selectValue,
            inputKey,
            unitName,
            ArrayList()
        )
        // Child field values are attached through getValueColumn.
        basicColumnValue.setColumnValueList(getValueColumn())

        AppLog.logWithTag("radioChildTag", "basicColumnValue:$basicColumnValue")
        return basicColumnValue
    }


    /**
     * Only shows or hides the other-text container; its text is left as it is.
     */
    override fun setSelectable(flag: Boolean) {
        if (flag) llEtContent?.visibility = VISIBLE
        else llEtContent?.visibility = GONE
    }

    /**
     * After the base class stores the options, list mode is forced, so options supplied this way
     * always use the dialog.
     */
    override fun setOptionsData(optionList: MutableList<SelectOption>?) {
        AppLog.logWithTag("radioTag", "optionLists:" + (optionList == null || optionList.isEmpty()))
        super.setOptionsData(optionList)
        setShowOptionType(false)
        val reP = viewColumn?.options
        AppLog.logWithTag("radioTag", "Option:" + (reP == null || reP.isEmpty()))
    }

    /**
     * Only data set through setData may switch to the radio group.
     */
    override fun setData(data: ViewColumn) {
        super.setData(data)
        setShowOptionType(true)
    }

    private fun setShowOptionType(isEditRadioType: Boolean) {
        // 两个选项且文字都少于4个字时，改用单选框样式
        val options = viewColumn?.options
        // A null option text counts as length 5 and fails the test. "Yes" and "No" (3 and 2
        // characters) give radio mode, while "Unknown" keeps list mode.
        if (!options.isNullOrEmpty() && isEditRadioType && options.size == 2 && options[0].selectData?.length ?: 5 < 4 && options[1].selectData?.length ?: 5 < 4) {
            ivNext?.visibility = GONE
            tvContent?.visibility = GONE
            radioGroup?.visibility = VISIBLE
            setRadioTexts(options[0].selectData, options[1].selectData)
            val count = radioGroup?.childCount
            if (count != null) {
                for (i in 0 until count) {
                    val childView = radioGroup?.getChildAt(i)
                    if (childView is RadioButton) {
                        AppLog.logWithTag("ChRadioButton", "i:$i")
                        // Each RadioButton child of the group gets the throttled
                        // itemClickListener; other child types are left alone.
                        childView.throttleClick(itemClickListener)
                    }
                }
            }
            isShowRadio = true
        } else {
            ivNext?.visibility = VISIBLE
            tvContent?.visibility = VISIBLE
            radioGroup?.visibility = GONE
            isShowRadio = false
        }
    }

    /**
     * Shows the given text as the selection. The two-short-options test repeats
     * setShowOptionType's rule without reading isShowRadio. In that case the radios are matched by
     * substring, so content "Y" checks a radio labelled "Yes". Any other case uses an exact match
     * on option text.
     */
    override fun setContent(content: String?) {
        val options = viewColumn?.options ?: return
        tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_33))
        if (options.size == 2 && !options[0].selectData.isNullOrEmpty() && options[0].selectData!!.length < 4 && !options[1].selectData.isNullOrEmpty() && options[1].selectData!!.length < 4) {
            val str1 = radio1?.text.toString()
            val str2 = radio2?.text.toString()
            // Radio 1 is tested first, so content contained in both labels always selects position
            // 0.
            if (!content.isNullOrEmpty() && str1.contains(content)) {
                radioGroup?.check(AnesthesiaViewIds.tv_radio1)
                onPositionSelected(0)
            } else if (!content.isNullOrEmpty() && str2.contains(content)) {
                radioGroup?.check(AnesthesiaViewIds.tv_radio2)
                onPositionSelected(1)
            } else {
                radioGroup?.clearCheck()
                hideChildViews(this)
                selectData.clear()
            }
        } else {
            // When several options share the same text, all are added to selectData and the last
            // index is selected.
            selectData.clear()
            tvContent?.text = content
            var foundIndex = -1
            for (i in options.indices) {
                val optionData = options[i].selectData
                if (!optionData.isNullOrEmpty() && optionData == content) {
                    selectData.add(options[i])
                    foundIndex = i
                }
            }
            AppLog.logVerbose("")
            if (foundIndex != -1) {
                onPositionSelected(foundIndex)
            } else {
                hideChildViews(this)
            }
        }
        // Empty content or no match leaves the grey select placeholder.
        if (content.isNullOrEmpty() || selectData.isNullOrEmpty()) {
            tvContent?.setText(R.string.select)
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_99))
        }
    }

    override fun setOther(content: String?) {
        // Always shows the other-text box; the given text, not the box, fills the main row.
        setSelectable(true)
        if (content.isNullOrEmpty()) {
            tvContent?.setText(R.string.select)
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_99))
        } else {
            tvContent?.text = content
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_33))
        }
    }

    // inputValue为空时改用inputKey与选项文本对比
    override fun setValue(value: ColumnValue) {
        // Normally inputValue is compared with each option's selectValue. When only inputKey is
        // present it is compared with option text instead. Anything from the first '#' on is
        // dropped before comparing, so "3#abc" compares as "3".
        val inputKey = value.inputKey
        var inputValue = value.inputValue
        var isSelectedValue = false

        AppLog.logWithTag("checkTag", "inputKey:$inputKey,inputValue:$inputValue")

        // 检查是否使用inputKey作为选项对比
        if (!inputKey.isNullOrEmpty() && inputValue.isNullOrEmpty()) {
            inputValue = inputKey
            isSelectedValue = true
        }

        // 包含"#"时，取inputValue中#之前的数据与选项进行对比
        if (!inputValue.isNullOrEmpty() && inputValue.contains("#")) {
            inputValue = inputValue.substring(0, inputValue.indexOf("#"))
        }

        // 处理选项数据
        viewColumn?.options?.let { options ->
            selectData.clear()
            // If several options match, all go into selectData and the last index is the one
            // selected.
            var selectedPosition = -1
            var hasOtherOption = false

            for (i in options.indices) {
                val option = options[i]
                val compareValue = if (isSelectedValue) option.selectData else option.selectValue

                AppLog.logWithTag("checkTag", "selectValue:$compareValue,inputData:$inputValue")

                if (compareValue == inputValue) {
                    selectedPosition = i

                    if (option.isOther == 1) {
                        hasOtherOption = true
                    }

                    selectData.add(option)
                }
            }

            // 设置当前选中项
            if (selectedPosition != -1) {
                onPositionSelected(selectedPosition)
            }

            // 处理输入框值
            val finalInputValue = if (!value.inputKey.isNullOrEmpty()) value.inputKey else value.inputValue

            if (!finalInputValue.isNullOrEmpty()) {
                tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_33))

                if (finalInputValue.contains("#") && hasOtherOption) {
                    val hashIndex = finalInputValue.indexOf("#")
                    val otherPart = finalInputValue.substring(hashIndex + 1)
                    etOtherContent?.setText(otherPart)
                }

                // 单选框样式下按文本同步选中项
                if (isShowRadio) {
                    // Compares the whole value with option text, so a value that still carries a
                    // '#' suffix matches neither radio. isRadioClicked alone does not send linked
                    // requests, because onPositionSelected also needs isTouched.
                    if (options[0].selectData == finalInputValue) {
                        isRadioClicked = true
                        onPositionSelected(0)
                    } else if (options[1].selectData == finalInputValue) {
                        isRadioClicked = true
                        onPositionSelected(1)
                    }
                }
            }
        }
    }


    companion object {
        /**
         * Tag for this class's general log lines; other log calls use their own literal tags.
         */
        private const val TAG = "chRadioButton"
    }
}
