/*
 * Drives one editable form cell that holds a number, a date or time, an ID number or free text,
 * and can alternatively take one of the flag answers NA, ND, UK or UC from a horizontal option
 * strip. setData configures accuracy, the flag options, the key listener and any read-only locks
 * from the ViewColumn. The focus listener and the TextWatcher then check and format what the user
 * types. On focus loss it sends the value to parseDataListener and fills sibling cells (age, BMI,
 * short name, birthday, sex) by scanning the parent ViewGroup. Separate paths handle a
 * single-choice dialog, a confirmed random value and a drug selection. Each path writes its result
 * back through setContent, which in turn re-syncs the option strip.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listener.ContentCallback
import app.listener.ParseResultCallback
import app.listener.RandomCallback
import app.listener.RandomListCallback
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.callback2.throttleClick
import app.common.AppLog
import app.common.MediaTypeUtils
import app.common.ToastUtils
import app.common2.ColumnValue
import app.common2.DrugSelection
import app.common2.Message2
import app.common2.OptionItem
import app.common2.SelectOption
import app.common2.ViewColumn
import app.dialog.TipsDialog
import app.drug.DrugSelectDialog
import app.form.FormValidator
import app.forms.AgeCalculator
import app.forms.CheckSelectDialog
import app.forms.DialogHelper
import app.forms.FieldTypeUtil
import app.forms.ViewVisibilityManager as FindView
import app.forms.FormViewHelper
import app.forms.IdCardParser
import app.forms.IdCardValidator
import app.forms.NumberFormatter
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.parse.adapter.CheckOptionAdapter
import com.lordator.red.trail.ui.parse.base.BaseCheckView
import com.lordator.red.trail.ui.parse.base.BaseTextView
import com.lordator.red.trail.ui.parse.base.BaseView
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 可输入的方块，可以输入NA，ND，UK，UC，可以输入数字
 */
class ChEditText constructor(
    context: Context
) : BaseTextView(context), BaseRecAdapter.OnItemClickListener, View.OnClickListener {
    private var recyclerView: RecyclerView? = null
    private var pullIcon: ImageView? = null
    /**
     * Built in initRecycler; its data is the list of OptionItem entries from loadFlagOptions, and
     * its checked state is kept in step with the text by refreshOptionSelection.
     */
    private var optionAdapter: CheckOptionAdapter? = null
    /**
     * Choices for the single-choice dialog. Copied in onEditOptionSelect; showCheckDialog refuses
     * to open while this is null or empty.
     */
    private var optionList: MutableList<SelectOption>? = null

    // 0 - 未检查（默认） 1 - 轻度异常 2 - 重度异常
    private var checkType = 0

    private var underlineView: View? = null //底部的线
    /**
     * Tracks whether the pull icon last hid the option strip. Only toggleRecycler flips it.
     */
    private var recyclerCollapsed = true


    private var cardTipsView: TextView? = null
    private var randomCard: CardView? = null
    private var randomTextView: TextView? = null

    /**
     * Set just before the formatters call setText so that the re-entrant afterTextChanged does not
     * format the text a second time. The watcher clears it again after each hour or time pass.
     */
    private var suppressTextWatch = false
    private var drugDialog: DrugSelectDialog? = null
    private var randomDialog: TipsDialog? = null

    private var checkDialog: CheckSelectDialog? = null
    /**
     * The last list returned by the check dialog. It is handed back to setData2 so that earlier
     * choices show as selected when the dialog reopens.
     */
    private var selectedOptions: List<SelectOption>? = null
    /**
     * Chooses what a tap on the random card does. Values 1 and 2 ask for confirmation first, 3
     * opens the drug list, and any other value, including the initial -1, does nothing.
     */
    private var randomType = -1

    /**
     * 1 means the text may be edited or picked; 0 means it is locked, either by a selected flag
     * option or by a read-only column or mapName. onItemClicked and handleEditTextClick both check
     * it.
     */
    private var editableFlag = 1
    //小数点位数

    var accuracy = -1

    /**
     * Notified only from the check dialog, with the first option the user checked.
     */
    private var optionSelectListener: OptionSelectListener? = null

    /**
     * Callback for code that needs the chosen SelectOption itself, such as its selectValue, and
     * not just the text written into the cell.
     */
    interface OptionSelectListener {
        fun onOptionSelected(option: SelectOption)
    }

    fun setOptionSelectLister(optionListener: OptionSelectListener?) {
        this.optionSelectListener = optionListener
    }

    override fun getLayoutId(): Int {
        return R.layout.view_layout_chedittext_text
    }

    /**
     * Hides all tip and warning views and starts the field as multi-line text.
     * applyColumnInputType later replaces inputType and keyListener for numeric and code column
     * types.
     */
    override fun initViews() {
        tvWarnValue?.visibility = GONE
        tvWarnValueFont?.visibility = GONE
        tvRealTimeTips?.visibility = GONE
        cardTipsView?.visibility = GONE
        randomCard?.visibility = GONE
        etContent?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        etContent?.setSingleLine(false)
        etContent?.setHorizontallyScrolling(false)

    }

    /**
     * Must run before initViews and initClickListener use these views. initRecycler is called last
     * because it needs recyclerView to be bound.
     */
    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.rv_group)
        pullIcon = view.findViewById(R.id.iv_pull)
        ivRemark = view.findViewById(R.id.iv_remark)
        etContent = view.findViewById(R.id.et_content)
        tvTitle = view.findViewById(R.id.tv_title)
        tvWarnValue = view.findViewById(R.id.tv_warning)
        tvWarnValueFont = view.findViewById(R.id.tv_warn_tv)
        tvUnit = view.findViewById(R.id.tv_unit)
        llItem = view.findViewById(R.id.ll_parent)
        underlineView = view.findViewById(R.id.v_line)
        tvRealTimeTips = view.findViewById(R.id.tv_real_tips)
        cardTipsView = view.findViewById(R.id.tv_card_tips)
        randomCard = view.findViewById(R.id.card_random)
        randomTextView = view.findViewById(R.id.tv_random)
        initRecycler()
    }

    /**
     * Returns a map with at most one entry. The key true means there is nothing to check, false
     * carries an out-of-range message, and an empty map means the value is numeric and within the
     * bounds. For example, max "100" with text "120" gives false with the too-big message, and
     * text "50" gives an empty map.
     */
    public override fun getBooleanMessages(): HashMap<Boolean?, String?> {
        val booleanStringHashMap = HashMap<Boolean?, String?>()
        val max = viewColumn?.maxValue //超大值
        val minValue = viewColumn?.minValue //超小值
        var valueMax = 0.0
        var maxIsZero = 0
        // With neither bound configured, every value passes.
        if (minValue.isNullOrEmpty() && max.isNullOrEmpty()) {
            booleanStringHashMap[true] = ""
            return booleanStringHashMap
        }

        if (!max.isNullOrEmpty()) valueMax = max.toDouble() else maxIsZero = 1
        var valueMin = 0.0
        var minIsZero = 0
        if (!minValue.isNullOrEmpty()) valueMin = minValue.toDouble() else minIsZero = 1
        // Two bounds that both parse to 0 are treated as having no range at all.
        if (valueMax == 0.0 && valueMin == 0.0) {
            booleanStringHashMap[true] = ""
            return booleanStringHashMap
        }
        val currentStr = etContent?.text.toString()
        // Text that is not a valid number, such as a flag like NA, is not range checked and counts
        // as passing.
        if (IdCardValidator.isValidNumber(currentStr)) {
            val currentValue = currentStr.toDouble()
            if (maxIsZero == 0 && currentValue > valueMax) {
                booleanStringHashMap[false] =
                    getTitle() + context.getString(R.string.big_than_reasonable_value)
            } else if (minIsZero == 0 && currentValue < valueMin) {
                booleanStringHashMap[false] =
                    getTitle() + context.getString(R.string.small_than_reasonable_value)
            }
        } else {
            booleanStringHashMap[true] = ""
        }
        return booleanStringHashMap
    }

    /**
     * Empty text counts as valid. A "name" field is checked as a name. A placeholder value is
     * valid only if it matches an enabled flag option. Anything else must pass the format check
     * for the column type.
     */
    override fun isValueEditable(): Boolean {
        val column = viewColumn ?: return true
        val mapName = column.mapName
        val contentStr = if (etContent == null) "" else etContent?.text.toString().trim()

        if (contentStr.isEmpty()) return true
        if (!mapName.isNullOrEmpty()) {
            if (mapName == "name") return IdCardValidator.isValidName(contentStr)
        }
        if (FormValidator.isPlaceholderValue(contentStr)) return isOptionValue(contentStr)

        return FieldTypeUtil.validateByType(column.columnType, contentStr)
    }

    /**
     * Routes taps on the pull icon, row, text, remark icon and random card through throttleClick
     * into onClick. onEditOptionSelect may later replace the row and text listeners with its own
     * debounced ones.
     */
    override fun initClickListener() {
        super.initClickListener()
        pullIcon?.let { throttleClick(it, this) }
        llItem?.let { throttleClick(it, this) }
        etContent?.let { throttleClick(it, this) }
        ivRemark?.let { throttleClick(it, this) }
        randomCard?.let { throttleClick(it, this) }


        // Gaining focus only moves the caret to the end. Losing focus runs the whole commit
        // sequence: derived values, server check, warning display, the after-change callback,
        // number rounding, short-name lookup and BMI. checkFocusValidity runs in both cases.
        etContent?.onFocusChangeListener = OnFocusChangeListener { _: View?, b: Boolean ->
            AppLog.logWithTag("editTag", "b:$b")
            if (etContent == null) return@OnFocusChangeListener
            val contentStr = etContent?.text.toString().trim()
            if (b) {
                // contentStr is trimmed, so with trailing spaces the caret lands before them and
                // not at the very end.
                etContent?.setSelection(contentStr.length)
            } else {
                calculateValues()
                verifyContent(contentStr)
                checkWarnValue(contentStr)
                if (afterChangedListener != null) {
                    afterChangedListener?.onAfterChanged(this, contentStr, tvUnit?.text.toString())
                }

                //输入数字的时候处理
                val inputType = etContent?.inputType
                val column = viewColumn ?: return@OnFocusChangeListener

                val columnType = column.columnType
                // Compares the raw inputType to the values that applyColumnInputType and the
                // layout set, so only numeric column types 1 and 2 in number entry get rounded to
                // accuracy.
                if ((columnType == 1 || columnType == 2) && (inputType == 2 || inputType == 8192)) {
                    val keepNumberStr = NumberFormatter.format(context, contentStr, accuracy)
                    if (!keepNumberStr.isNullOrEmpty()) etContent?.setText(keepNumberStr)
                }

                val mapName = column.mapName
                if (!mapName.isNullOrEmpty()) {
                    if (mapName == "name") validateShortName()
                }
                // Editing either input of the BMI recomputes the BMI sibling straight away.
                if (mapName == "weight" || mapName == "height") recalcBmi()
            }
            checkFocusValidity(b)
        }

        // Reacts to text changes by mapName first and then by column type. The ID branch returns
        // early so that date formatting never runs on an ID number.
        etContent?.addTextChangedListener(object : TextWatcher {
            private var previousText: CharSequence? = null

            // Keeps the text before the edit so that the hour and time formatters can tell
            // deletions apart and restore the old text on error.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                previousText = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val column = viewColumn ?: return
                val mapName = column.mapName
                AppLog.logWithTag("mapName", "mapName:$mapName")
                if (mapName == "id card") {
                    onIdCardChanged(s)
                    return
                }

                val type = column.columnType
                // These column types get date formatting with automatic dashes. A birthday-like
                // mapName then also refreshes the age sibling on every keystroke.
                if (type == 3 || 8 == type || 10 == type || 12 == type || 13 == type) {
                    formatDateInput(s)
                    val currentText: String? = s?.toString()?.trim()
                    updateAgeFromBirthday(mapName, currentText)
                } else if (type == 16) {
                    formatHourInput(s, previousText)
                    // Clears the guard right after formatting, so the next keystroke, which is not
                    // re-entrant, is formatted again.
                    suppressTextWatch = false
                } else if (type == 14) {
                    formatTimeInput(s, previousText)
                    suppressTextWatch = false
                }
            }
        })
    }


    /**
     * 判断是否超出合理值范围
     */
    fun checkBeyondRange(): HashMap<Boolean?, String?> {
        // Reads only the first key of getBooleanMessages. An empty map counts as true, so the
        // result here is empty unless the range check put in a false entry. In that case it holds
        // false with the general beyond-range message.
        val iterator = getBooleanMessages().entries.iterator()
        val currentIsBig = if (iterator.hasNext()) iterator.next().key as Boolean else true

        val booleanStringHashMap = HashMap<Boolean?, String?>()
        if (!currentIsBig) {
            booleanStringHashMap[false] =
                getTitle() + context.getString(R.string.beyond_the_reasonable_value)
        }
        return booleanStringHashMap
    }

    /**
     * 当响应RecycleView的事件
     *
     * @param position 响应的位置
     */
    override fun onItemClick(position: Int) {
        val column = viewColumn
        if (column?.columnType == 7) {
            ToastUtils.show(context.getString(R.string.only_read))
            return
        }
        val contentStr = etContent?.text.toString().trim()
        // The adapter updates the tapped item's check state. The branch below then reads that new
        // state to either lock the field with the flag text or unlock it and clear it.
        optionAdapter?.selectOption(position)
        val optionItem = optionAdapter?.getItemAt(position)
        if (optionItem != null) {
            //是否选中
            AppLog.logWithTag("optionTag", "isChecked:${optionItem.isChecked}")
            if (!optionItem.isChecked) {
                editableFlag = 1
                FormViewHelper.setEditTextEnabled(etContent, true)
                setContent("")
            } else {
                editableFlag = 0
                //不可编辑
                FormViewHelper.setEditTextEnabled(etContent, false)
                setContent(optionItem.optionStr)
            }
            val currentContent = etContent?.text.toString().trim()
            // Visibility rules are only asked to recompute when the text actually changed, so
            // tapping an option that already matches sends no request.
            if (contentStr != currentContent) sendShowHideRequest()
        }
    }

    /**
     * Blocks the base class click handling while a flag option or a read-only setting has locked
     * the field.
     */
    override fun onItemClicked() {
        //不可编辑，不可点击
        if (editableFlag != 1) return
        super.onItemClicked()
    }


    /**
     * 展示检查模块更多的填充颜色
     */
    val checkCardIsMore: Boolean
        get() {
            // True only when the last server check returned type 2 and the field has a non-empty
            // mapName that is not a contact mapName.
            val mapName = viewColumn?.mapName
            if (!mapName.isNullOrEmpty() && !FormViewHelper.isContactMapName(
                    mapName
                )
            ) return checkType == 2
            return false
        }


    /**
     * Returns "" when the text view is missing, while getText returns null in that case. Both trim
     * the text.
     */
    override fun getContentText(): String {
        return if (etContent == null) "" else etContent?.text.toString().trim()
    }

    override fun getText(): String? {
        if (etContent == null) return null
        return etContent?.text.toString().trim()
    }

    /**
     * 添加多语言适配
     */
    override fun getTypeName(): String? {
        val column = viewColumn ?: return null
        val typeLabel =
            FieldTypeUtil.getTypeLabel(column.columnType, context)
        return typeLabel
    }


    /**
     * Copies the trimmed text into contentStr but blanks the select placeholder, so an untouched
     * pick field submits "". It also resets inputKeyStr before the base class builds the
     * ColumnValue.
     */
    override fun getValue(): ColumnValue {
        val contentStr = if (etContent == null) "" else etContent?.text.toString().trim()
        val selectEdit = context.getString(R.string.select)
        this.contentStr = contentStr
        if (this.contentStr.equals(selectEdit)) {
            this.contentStr = ""
        }
        inputKeyStr = ""
        return super.getValue()
    }

    /**
     * The base class applies the value first. The text and unit are then only overwritten when
     * non-empty, but the option check state is always re-synced. An empty input therefore leaves
     * the old text in place yet unchecks every flag.
     */
    override fun setValue(value: ColumnValue) {
        super.setValue(value)
        val inputValue = value.inputValue
        if (!inputValue.isNullOrEmpty()) etContent?.setText(inputValue)
        val currentUnit = value.currentUnit
        if (!currentUnit.isNullOrEmpty()) tvUnit?.text = value.currentUnit
        refreshOptionSelection(inputValue)
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        when (viewId) {
            R.id.iv_pull -> {
                toggleRecycler()
            }

            R.id.ll_parent, R.id.et_content -> {
                handleEditTextClick()
            }

            R.id.iv_remark -> DialogHelper.getInstance()
                .showAlert(context, titleStr, strRemark)

            // Random types 1 and 2 ask for confirmation before fetching; type 3 goes straight to
            // the drug list.
            R.id.card_random -> when (randomType) {
                1, 2 -> {
                    showRandomDialog()
                }

                3 -> {
                    getDrugSendList()
                }
            }
        }
    }

    /**
     * Single entry point for writing text. Empty content clears both the text and the option
     * checks. For numeric types 1 and 2, the four flag strings are written as they are and other
     * text is rounded to accuracy, for example "3.456" with accuracy 2. Any other content is shown
     * as given.
     */
    override fun setContent(content: String?) {
        if (content.isNullOrEmpty()) {
            etContent?.setText("")
            refreshOptionSelection(content)
            return
        }
        etContent?.setText(content)
        val inputType = etContent?.inputType
        val columnType = viewColumn?.columnType
        if ((columnType == 1 || columnType == 2) && (inputType == 2 || inputType == 8192)) {
            if (content == "NA" || content == "UC" || content == "UK" || content == "ND") {
                setContentTxt(content)
            } else {
                val keepNumberStr =
                    NumberFormatter.format(context, etContent?.text.toString().trim(), accuracy)
                AppLog.logWithTag("editTag", "keepNumberStr:$keepNumberStr")
                if (!keepNumberStr.isNullOrEmpty()) setContentTxt(keepNumberStr)
            }
        } else {
            setContentTxt(content)
        }
        //更新点击的选项
        refreshOptionSelection(content)
        // Requesting focus means the later focus loss runs the full commit sequence on the value
        // that was written.
        if (content.isNotEmpty()) etContent?.requestFocus()
        else showWarnValue(null, false)
    }


    /**
     * Applies the server result from verifyContent. The type is stored for checkCardIsMore, and
     * the tip is shown only when the type is positive and there is a message. Type 1 and higher
     * types each get their own icon and text color.
     */
    private fun setCheckType(moreBean: Message2?) {
        if (moreBean == null) return
        checkType = moreBean.type
        if (moreBean.type > 0 && !TextUtils.isEmpty(moreBean.msg)) {
            cardTipsView?.visibility = VISIBLE
            cardTipsView?.text = moreBean.msg
            if (moreBean.type == 1) {
                cardTipsView?.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.warn_ls), null, null, null
                )
                cardTipsView?.setTextColor(Color.parseColor("#FEA50F"))
            } else {
                cardTipsView?.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.nomal_ls), null, null, null
                )
                cardTipsView?.setTextColor(Color.parseColor("#FE330F"))
            }
        } else cardTipsView!!.visibility = GONE
    }

    /**
     * super.setData must run first so that viewColumn is set before the accuracy, flag options and
     * input type are derived from it. Column type 1 always uses 0 decimals.
     */
    override fun setData(viewColumn: ViewColumn) {
        super.setData(viewColumn)
        if (viewColumn.columnType == 1) accuracy = 0
        else {
            val accuracyString = viewColumn.accuracyStr
            if (!accuracyString.isNullOrEmpty()) {
                // If accuracyStr does not parse as an integer, accuracy keeps its current value,
                // which is -1 on a fresh view.
                runCatching { accuracyString.toInt() }.onSuccess { accuracy = it }
            }
        }
        AppLog.logWithTag("numberTag", "accuracy:$accuracy")
        // The flag options are loaded before the input type is applied, because a read-only type 7
        // or mapName then hides the pull icon that loadFlagOptions may have shown.
        loadFlagOptions()
        applyColumnInputType()
    }

    /**
     * Passing true locks the field for good. It rewrites columnType to 7 on the shared ViewColumn,
     * so onItemClick and handleEditTextClick then report the field as read-only.
     */
    override fun setNeedFul(needFull: Boolean) {
        if (!needFull) return
        viewColumn?.columnType = 7
        etContent?.isClickable = false
        etContent?.isFocusable = false
        etContent?.isFocusableInTouchMode = false
    }

    /**
     * 弹出确认随机的弹框
     */
    private fun showRandomDialog() {
        // The dialog is created once and reused. Its confirm listener is set again on every call
        // and reads randomType when it fires.
        if (randomDialog == null) {
            randomDialog = TipsDialog(context)
        }
        randomDialog?.updateContent("请确认是否随机？")
        randomDialog?.setConfirmListener {
            randomDialog?.dismiss()
            // Type 2 fetches through submitData; any other type reaching here, which is type 1,
            // goes through saveRoleData.
            if (randomType == 2) fetchRandomNumber()
            else fetchRandomFromServer()
        }
        randomDialog?.updateCancelText("取消")
        randomDialog?.updateConfirmText("确定")
        randomDialog?.setShowCancel(true)
        randomDialog?.show()
    }

    /**
     * 获取配送任务列表数据
     */
    private fun getDrugSendList() {
        // Asks the data listener for the drug list. A non-empty result opens the picker, and an
        // error only shows a toast.
        parseDataListener?.fetchDetail(object : RandomListCallback {
            override fun onSuccess(result: List<String>?) {
                showDrugDialog(result)
            }

            override fun onError(errorMsg: String?) {
                ToastUtils.show(errorMsg)
            }
        })
    }

    /**
     * 设置可选项列表
     */
    fun onEditOptionSelect(optionList: List<SelectOption>, showDialogOnClick: Boolean) {
        // Turns the cell into a pick-only field. If the field is empty it shows the select
        // placeholder, which setContentTxt greys out and getValue strips. The text is made
        // unfocusable, a next arrow is shown in the unit slot, and the option list is copied.
        if (optionList.isEmpty()) return
        if (optionList.size > 0) {
            if (getEtStr().isEmpty()) setContent(context.getString(R.string.select))

            etContent?.isClickable = false
            etContent?.isFocusable = false
            etContent?.isFocusableInTouchMode = false
            if (this.optionList == null) this.optionList = ArrayList()
            this.optionList?.clear()
            this.optionList?.addAll(optionList)
            setupUnitDrawable()
            tvUnit?.text = ""
            setTextColor(R.color.black_66)
            tvUnit?.visibility = VISIBLE
            //点击时弹出选择框
            if (showDialogOnClick) {
                val editText = etContent
                if (editText != null) {
                    // These 300 ms debounced listeners replace the throttleClick listeners from
                    // initClickListener and open the check dialog instead of the picker.
                    editText.setOnClickListener(DebouncedCheckClickListener(editText, 300L, this))
                }
                val item = llItem
                if (item != null) {
                    item.setOnClickListener(DebouncedGroupClickListener(item, 300L, this))
                }
            }
            // Locks the field, so from here on it can only change through the dialog.
            setNeedFul(true)
        }
    }

    /**
     * 按照特定规则验证数据
     *
     * @param content 字符类型
     */
    private fun verifyContent(content: String) {
        // Without a mapName or column type there is nothing to check, and any earlier tip is
        // hidden.
        val column = viewColumn
        val mapName = column?.mapName
        val columnType = column?.columnType
        if (mapName.isNullOrEmpty() || columnType == null) {
            cardTipsView?.visibility = GONE
            return
        }
        if (content.isNotEmpty() && FormViewHelper.isValidContent(
                mapName,
                content,
                columnType
            )
        ) {
            parseListener?.showLoading()

            // The loading indicator is hidden on both success and error. Only a success result
            // updates checkType and the tip card.
            parseDataListener?.saveMapValue(
                mapName,
                content,
                object : ParseResultCallback {
                    override fun onSuccess(result: Message2?) {
                        parseListener?.hideLoading()
                        setCheckType(result)
                    }

                    override fun onError(errorMsg: String?) {
                        parseListener?.hideLoading()
                    }

                }
            )
        } else {
            cardTipsView?.visibility = GONE
        }
    }


    /**
     * 验证名字的合法性
     */
    private fun validateShortName() {
        // Looks up a patient from the name to fill any visible "name short" sibling. A name
        // sibling is only picked up if it comes before that sibling. An empty name becomes " ",
        // which is length 1 and falls under the rule that clears the field.
        val viewGroup = parent as? ViewGroup ?: return
        var nameStr: String? = null
        for (i in 0 until viewGroup.childCount) {
            val childView = viewGroup.getChildAt(i)
            if (childView != null && childView is BaseView && childView.visibility == VISIBLE) {
                val column1 = childView.viewColumnData ?: continue
                if (column1.mapName == "name") {
                    nameStr = childView.getContentText()
                }
                if (nameStr.isNullOrEmpty()) nameStr = " "
                if (column1.mapName == "name short") {
                    val nameLength = nameStr.length
                    // Names shorter than 2 or longer than 12 characters clear the short-name field
                    // instead of searching. For example, a 13-character name clears it.
                    if (2 > nameLength || 12 < nameLength) {
                        childView.setContent("")
                        continue
                    }
                    // The search result is written into that sibling, and an error writes "" to
                    // it.
                    parseDataListener?.searchPatient(nameStr, ViewContentCallback(childView))
                }
            }
        }
    }

    /**
     * 获取随机的数字
     */
    private fun fetchRandomNumber() {
        // On success the returned value goes through setContent. The random card is hidden when
        // the server says the button should no longer show. Result code 2 gets a blocking error
        // dialog, and other codes get a toast.
        parseDataListener?.submitData(object : RandomCallback {
            override fun onSuccess(value: String?, isShowBtn: Boolean) {
                ToastUtils.show("随机成功!")
                setContent(value)
                if (!isShowBtn) randomCard?.visibility = GONE
            }

            override fun onCodeResult(code: Int, message: String?) {
                if (code == 2) showErrorDialog(message)
                else ToastUtils.show(message)
            }
        })
    }

    /**
     * 从服务器获取数据
     */
    private fun fetchRandomFromServer() {
        // Same success and code handling as fetchRandomNumber, but the value comes from
        // saveRoleData.
        parseDataListener?.saveRoleData(object : RandomCallback {

            override fun onSuccess(value: String?, isShowBtn: Boolean) {
                ToastUtils.show("随机成功!")
                setContent(value)
                if (!isShowBtn) randomCard?.visibility = GONE
            }

            override fun onCodeResult(code: Int, message: String?) {
                if (code == 2) {
                    showErrorDialog(message)
                } else ToastUtils.show(message)
            }
        })
    }


    // 返回最后一个字符的数字值，以":"结尾或无法解析时返回-1
    private fun parseHourPart(text: String): Int {
        // Reads the last character as a digit. For example, "1" gives 1, "12:7" gives 7, "a" gives
        // -1, and "12:" gives -1 because it ends with the separator.
        if (!text.endsWith(":")) {
            return text.substring(text.length - 1).toIntOrNull() ?: -1
        }
        return -1
    }

    private fun onIdCardChanged(s: Editable?) {
        AppLog.logWithTag("cardCheckTag", "s:$s")
        if (s == null) return
        val idCard = s.toString()
        // Acts only at lengths 15 and 18. A valid ID fills birthday, sex and age, and an invalid
        // one clears all three. Other lengths leave the siblings as they are.
        if (idCard.length == 15 || idCard.length == 18) {
            if (IdCardValidator.isValidIdCard(idCard)) {
                val birthday = IdCardParser.parseBirthDate(idCard)
                fillPersonalFields(
                    birthday, IdCardParser.getGenderText(context, idCard), birthday
                )
            } else {
                fillPersonalFields("", "", "")
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun formatDateInput(s: Editable?) {
        // Inserts dashes as digits are typed. "12345" becomes "1234-5", and at length 8,
        // "1234-567" becomes "1234-56-7". setText re-enters the watcher with lengths 6 or 9, which
        // match neither branch, so the formatting stops there.
        if (s == null) return
        val et = etContent ?: return
        val text = s.toString()

        if (text.length == 5) {
            val substring1 = text.substring(0, 4)
            val substring2 = text.substring(4, 5)
            // If the user typed the dash at position 4, the text is left as typed.
            if (substring2.contains("-")) return
            et.setText("$substring1-$substring2")
            et.setSelection(et.length())
        } else if (text.length == 8) {
            val substring1 = text.substring(0, 4)
            val month = text.substring(5, 7)
            val substring2 = text.substring(7, 8)
            // The length-8 branch always takes index 4 as the separator and drops it. A dash typed
            // at index 7 leaves the text as it is.
            if (substring2.contains("-")) return
            et.setText("$substring1-$month-$substring2")
            et.setSelection(et.length())
        }
    }

    /**
     * 更新选中状态
     * @param inputValue 输入的值
     */
    private fun refreshOptionSelection(inputValue: String?) {
        // Checks exactly the adapter item whose text equals the input and unchecks the others.
        // Empty input unchecks everything. A match also makes the strip visible so that the chosen
        // flag can be seen.
        if (inputValue.isNullOrEmpty()) {
            optionAdapter?.clearChecked()
            return
        }
        var hasSelection = false
        val optionList = optionAdapter?.data
        if (optionList != null) {
            for (obj in optionList) {
                // Each adapter item is cast to OptionItem, which is what loadFlagOptions fills the
                // adapter with.
                val option = obj as OptionItem
                val optionStr = option.optionStr
                if (!optionStr.isNullOrEmpty() && option.optionStr == inputValue) {
                    option.isChecked = true
                    hasSelection = true
                } else option.isChecked = false
            }
        }
        optionAdapter?.setData(optionList)
        if (hasSelection) {
            recyclerView?.visibility = VISIBLE
        }
    }

    /**
     * 是否是选项中的值
     *
     * @param value 当前验证的字符串
     * @return true：是
     */
    private fun isOptionValue(value: String): Boolean {
        // True only for an exact match with a non-empty option string, so "na" does not match
        // "NA".
        val optionList = optionAdapter?.data
        if (optionList.isNullOrEmpty()) return false
        for (item in optionList) {
            val option = item as OptionItem
            val optionStr = option.optionStr
            if (!optionStr.isNullOrEmpty() && option.optionStr == value) return true
        }
        return false
    }

    /**
     * 检查焦点变化时的内容合法性
     */
    private fun checkFocusValidity(hasFocus: Boolean) {
        val column = viewColumn ?: return
        val currentStr = if (etContent == null) "" else etContent?.text.toString().trim()
        // Runs the type check only on focus loss with non-empty text. It skips the check only when
        // the text is a placeholder that also matches an enabled option. Otherwise a failed check
        // shows a toast and colors the field red, and a pass resets the normal colors.
        if (!hasFocus && currentStr.isNotEmpty() && (!FormValidator.isPlaceholderValue(
                currentStr
            ) || !isOptionValue(currentStr))
        ) {
            // The toast joins the title, the format-error text and the type label from
            // getTypeName.
            if (!FieldTypeUtil.validateByType(column.columnType, currentStr)) {
                val message = StringBuilder("")
                    .append(tvTitle?.text)
                    .append(context.getString(R.string.fill_format_error))
                    .append(getTypeName())
                ToastUtils.show(message.toString())
                tvTitle?.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.image_color_red
                    )
                )
                underlineView?.setBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.image_color_red
                    )
                )
                etContent?.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.image_color_red
                    )
                )
                setColorType(true)
            } else {
                setColorType(false)
            }
        } else {
            setColorType(false)
        }
    }

    /**
     * Opens the picker only when the column is not type 7 and editableFlag is 1. Otherwise it
     * shows the column's display name with the read-only message.
     */
    private fun handleEditTextClick() {
        val column = viewColumn ?: return
        if (column.columnType != 7 && editableFlag == 1) MediaTypeUtils.showPicker(
            etContent
        )
        else ToastUtils.show(column.displayName + context.getString(R.string.only_read))
    }


    private fun toggleRecycler() {
        // Flips the strip between shown and hidden on each tap of the pull icon.
        if (recyclerCollapsed) {
            recyclerCollapsed = false
            recyclerView?.visibility = VISIBLE
        } else {
            recyclerCollapsed = true
            recyclerView?.visibility = GONE
        }
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecycler() {
        // A horizontal linear list, so the flag options show as one row. The adapter reports taps
        // to onItemClick.
        val flexboxLayoutManager = LinearLayoutManager(context)
        flexboxLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView?.layoutManager = flexboxLayoutManager
        optionAdapter = CheckOptionAdapter()
        //定义监听器：监听条目的点击
        optionAdapter?.setOnItemClickListener(this)
        recyclerView?.adapter = optionAdapter
    }

    /**
     * 初始化选中集合
     *
     */
    private fun loadFlagOptions() {
        // Adds the flags in the fixed order NA, ND, UK, UC, for each one whose has-flag is 1. The
        // strip always starts hidden, and the pull icon shows only when at least one flag is
        // enabled.
        val column = viewColumn ?: return
        val options: MutableList<OptionItem> = ArrayList<OptionItem>()
        if (column.hasNa == 1) options.add(OptionItem("NA"))
        if (column.hasNd == 1) options.add(OptionItem("ND"))
        if (column.hasUk == 1) options.add(OptionItem("UK"))
        if (column.hasUc == 1) options.add(OptionItem("UC"))
        if (options.isNotEmpty()) {
            pullIcon?.visibility = VISIBLE
            recyclerView?.visibility = GONE
            optionAdapter?.setData(options)
        } else {
            pullIcon?.visibility = GONE
            recyclerView?.visibility = GONE
        }
    }

    /**
     * First restricts keys by column type: 1 and 4 allow signed integers, 2 and 5 allow signed
     * decimals, 9 allows a wider numeric charset, and 18 allows digits only. Type 7 locks the
     * field. The mapName checks that follow can lock the field further or limit it to letters.
     */
    private fun applyColumnInputType() {
        val column = viewColumn ?: return
        when (column.columnType) {
            1, 4 -> {
                etContent?.inputType = 2
                etContent?.keyListener = DigitsKeyListener.getInstance("-0123456789")
            }
            2, 5 -> {
                etContent?.inputType = 2
                etContent?.keyListener = DigitsKeyListener.getInstance("-0123456789.")
            }
            // Read-only: no focus, no flag strip, editableFlag 0, and the base setReadOnly
            // styling.
            7 -> {
                etContent?.isClickable = false
                etContent?.isFocusable = false
                pullIcon?.visibility = GONE
                etContent?.isFocusableInTouchMode = false
                editableFlag = 0
                setReadOnly()
            }
            9 -> {
                etContent?.inputType = 8193
                etContent?.keyListener = DigitsKeyListener.getInstance("+-x/0123456789.<>")
            }
            18 -> {
                etContent?.inputType = 2
                etContent?.keyListener = DigitsKeyListener.getInstance("0123456789")
            }
        }

        val mapName = column.mapName
        AppLog.logWithTag("mapNameTag", "MapName:$mapName")

        // These mapNames, together with their localized aliases, are locked exactly like a type 7
        // column.
        when (mapName) {
            "HosDeptDoctor", "HosDept", "center No", "中心编号", "医院科室", "研究中心", "research center", "医院科室医生" -> {
                etContent?.isClickable = false
                etContent?.isFocusable = false
                pullIcon?.visibility = GONE
                etContent?.isFocusableInTouchMode = false
                editableFlag = 0
                setReadOnly()
            }

            "药物通用名" -> {
                etContent?.isClickable = false
                etContent?.isFocusable = false
            }

            "name short" -> {
                etContent?.inputType = 4097
                etContent?.keyListener =
                    DigitsKeyListener.getInstance("abcdefghijgklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
            }
        }

        AppLog.logTaggedError("jsc", "setData: ${column.maxLength}")
        // The length filter replaces the whole filter array, so it applies to every column with a
        // positive maxLength.
        if (column.maxLength > 0) {
            etContent?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(column.maxLength))
        }
    }


    /**
     * Opening the dialog while it is showing closes it. The dialog is built once, and its listener
     * writes the first checked option into this cell. It also writes the option's selectValue into
     * the "center No" sibling (or its alias) and locks that sibling.
     */
    private fun showCheckDialog() {
        if (optionList.isNullOrEmpty()) {
            ToastUtils.show("没有找到匹配项")
            return
        }
        if (checkDialog == null) {
            checkDialog = CheckSelectDialog(context)
            checkDialog?.setCheckItemListener(object : CheckSelectDialog.CheckListener {
                override fun onCheckChanged(checkList: MutableList<SelectOption>?) {
                    if (checkList.isNullOrEmpty()) return
                    // Only index 0 is used for the text, though the whole list is kept in
                    // selectedOptions for the next time the dialog opens.
                    val selectData = checkList[0]
                    selectedOptions = checkList
                    setContentTxt(selectData.selectData)
                    val parentView = findSiblingView("center No") ?: findSiblingView("中心编号")
                    parentView?.let {
                        it.setContent(selectData.selectValue)
                        it.setNeedFul(true)
                    }
                    optionSelectListener?.onOptionSelected(selectData)
                }
            })
        }
        if (checkDialog!!.isShowing) checkDialog?.dismiss()
        else {
            checkDialog?.show()
            if (!titleStr.isNullOrEmpty()) {
                val content = context.getString(R.string.format_allow_multy)
                val result = String.format(content, titleStr)
                val spannableString = SpannableStringBuilder(result)
                val color = Color.parseColor("#AAAAAA")
                val foregroundColorSpan = ForegroundColorSpan(color)
                spannableString.setSpan(
                    foregroundColorSpan,
                    titleStr!!.length + 1,
                    titleStr!!.length + 6,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                checkDialog?.setTitle(spannableString.toString())
            }
            checkDialog?.setTitle(titleStr)
            AppLog.logWithTag("checkTag", "selectData:${selectedOptions?.size}")
            checkDialog?.setMode(true, false)
            checkDialog?.setSearchVisible(false)
            // The full option list and the current selection are passed in on every open, so
            // changes made through onEditOptionSelect show up.
            checkDialog?.setData2(optionList, selectedOptions)
        }
    }

    /**
     * 选中数据
     */
    private fun setContentTxt(content: String?) {
        // Does nothing on empty input. Text that contains the select placeholder is shown grey and
        // any other text dark, so the placeholder looks like a hint.
        if (content.isNullOrEmpty()) return
        val s = context.getString(R.string.select)
        if (content.contains(s)) {
            etContent?.setTextColor(ContextCompat.getColor(context, R.color.black_99))
        } else {
            etContent?.setTextColor(ContextCompat.getColor(context, R.color.black_33))
        }
        etContent?.setText(content)
    }


    /**
     * Puts the next arrow drawable at its own minimum size on the right of the unit label.
     * setCompoundDrawables needs explicit bounds to draw it.
     */
    fun setupUnitDrawable() {
        var drawable = ContextCompat.getDrawable(context, R.drawable.ch_next)
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        }
        tvUnit?.setCompoundDrawables(null, null, drawable, null)
    }

    /**
     * Writes the patient lookup result into the target cell, and writes "" on error. The held View
     * must be a BaseView.
     */
    class ViewContentCallback(var view: View) : ContentCallback {
        override fun onSuccess(name: String?) {
            (view as BaseView).setContent(name)
        }

        override fun onError(message: String?) {
            (view as BaseView).setContent("")
        }
    }

    /**
     * Any non-empty text shows the random card with that text and stores the type for onClick.
     * Null or empty text hides the card.
     */
    fun setRandomTypeAndText(type: Int, url: String?) {
        randomType = type
        if (!url.isNullOrEmpty()) {
            randomTextView?.text = url
            randomCard?.visibility = VISIBLE
        } else randomCard?.visibility = GONE
    }

    /**
     * Only birthday fields, by mapName or its aliases, push an age, and only when an age sibling
     * exists under either of its names.
     */
    private fun updateAgeFromBirthday(mapName: String?, dateStr: String?) {
        if (dateStr.isNullOrEmpty()) return
        if (mapName != "birthday" && mapName != "生日" && mapName != "出生年月") return
        val view = findSiblingView("age") ?: findSiblingView("年龄") ?: return
        setAgeFromDate(view, dateStr)
    }

    /**
     * Invalid dates and negative ages are ignored. Under 3 years the age is shown in months with
     * the month unit; for example, 1 year 8 months shows 20. From 3 years up it is shown in years.
     */
    private fun setAgeFromDate(view: BaseView, dateStr: String) {
        if (!FieldTypeUtil.validateByType(FieldTypeUtil.FieldType.DATE, dateStr)) return

        val years = AgeCalculator.getAgeInYears(dateStr)
        if (years < 0) return
        if (years < 3) {
            val months = AgeCalculator.getAgeInMonths(dateStr)
            view.setUnitMonth(true)
            view.setContent(if (months > 0) months.toString() else "0")
        } else {
            view.setContent(if (years > 0) years.toString() else "0")
            view.setUnitMonth(false)
        }
    }

    /**
     * Searches the direct children of the parent and one level into any BaseCheckView's
     * childLinearLayout, returning the first view whose mapName matches.
     */
    private fun findSiblingView(mapName: String): BaseView? {
        val viewParent = parent ?: return null
        val parent = viewParent as ViewGroup
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child !is BaseView) continue
            // Stops the whole search and returns null as soon as a direct BaseView child has no
            // column data.
            val column = child.viewColumnData ?: return null
            if (column.mapName == mapName) return child
            if (child is BaseCheckView) {
                val group = child.childLinearLayout
                if (group == null) continue
                for (j in 0 until group.childCount) {
                    val innerChild = group.getChildAt(j)
                    if (innerChild !is BaseView) continue
                    val innerColumn = innerChild.viewColumnData
                    if (innerColumn != null && innerColumn.mapName == mapName) {
                        return innerChild
                    }
                }
            }
        }
        return null
    }


    /**
     * Computes the BMI as weight divided by the square of height in metres, with height taken in
     * hundredths (cm /100 below). For example, 170 and 65 give 1.7 m, 65 / 2.89 = 22.49 at the
     * default scale of 2.
     */
    private fun recalcBmi() {
        val parent = parent as? ViewGroup ?: return
        var heightValue: String? = null
        var weightValue: String? = null
        for (i in 0 until parent.childCount) {
            val childView = parent.getChildAt(i)
            if (childView != null && childView is ChEditText) {
                val child = childView
                if (child.visibility == VISIBLE) {
                    val column = child.viewColumnData
                    if (column == null) continue
                    if (column.mapName == "height") {
                        heightValue = child.getContentText()
                    }
                    if (column.mapName == "weight") {
                        weightValue = child.getContentText()
                    }
                    // Height and weight are read during the same pass, so only siblings placed
                    // before the BMI view count. A missing value becomes "0".
                    if (heightValue.isNullOrEmpty()) heightValue = "0"
                    if (weightValue.isNullOrEmpty()) weightValue = "0"
                    if (column.mapName == "BMI") {
                        try {
                            val heightDouble = heightValue.toDouble()
                            val weightDouble = weightValue.toDouble()
                            // A height of 0 makes the BigDecimal division throw. The catch below
                            // then clears the BMI field.
                            val heightMeters = heightDouble / 100
                            val bigDecimal2 = BigDecimal(weightDouble.toString())
                            val bigDecimal1 =
                                BigDecimal((heightMeters * heightMeters).toString())
                            // A BMI cell with no accuracy configured, meaning -1, divides at scale
                            // 2. Otherwise it uses that cell's own accuracy.
                            val accuracy = if (child.accuracy <= -1) {
                                2
                            } else {
                                child.accuracy
                            }
                            val result = bigDecimal2.divide(bigDecimal1, accuracy, RoundingMode.HALF_UP)
                            child.setContent(NumberFormatter.format(this.context, result.toString(), child.accuracy))
                        } catch (e: Exception) {
                            AppLog.logWithTag("editTextTag", "Exception::$e")
                            // Bad numbers or a zero height clear the BMI cell instead of leaving a
                            // stale value.
                            childView.setContent("")
                        }
                    }
                }
            }
        }
    }

    /**
     * true paints the title, underline and text in the error red; false restores the normal text
     * and line colors.
     */
    private fun setColorType(isCheck: Boolean) {
        if (isCheck) {
            tvTitle?.setTextColor(
                ContextCompat.getColor(
                    context, R.color.image_color_red
                )
            )
            underlineView?.setBackgroundColor(
                ContextCompat.getColor(
                    context, R.color.image_color_red
                )
            )
            etContent?.setTextColor(
                ContextCompat.getColor(
                    context, R.color.image_color_red
                )
            )
        } else {
            tvTitle?.setTextColor(
                ContextCompat.getColor(
                    context, R.color.select_text
                )
            )
            underlineView?.setBackgroundColor(
                ContextCompat.getColor(
                    context, R.color.line_color
                )
            )
            etContent?.setTextColor(
                ContextCompat.getColor(
                    context, R.color.select_text
                )
            )
        }
    }

    /**
     * Finds the root form through the registry keyed by context.toString(), which is separate from
     * this cell's own parent. It fills the visible birthday, sex and age cells there. An empty age
     * source clears the age. Any exception is printed and not passed on.
     */
    private fun fillPersonalFields(birthDate: String, gender: String, ageSource: String) {
        try {
            val viewGroup =
                FindView.rootViewMap[context.toString()] as ViewGroup? ?: return
            for (i in 0 until viewGroup.childCount) {
                val childView = viewGroup.getChildAt(i)
                if (childView != null && childView is BaseView) {
                    val child = childView
                    if (child.visibility == VISIBLE) {
                        val column = child.viewColumnData
                        if (column == null) continue
                        if (column.mapName == "birthday") {
                            child.setContent(birthDate)
                        } else if (column.mapName == "sex") {
                            child.setContent(gender)
                        } else if (column.mapName == "年龄" || column.mapName == "age") {
                            if (ageSource.isEmpty()) {
                                child.setContent("")
                            } else {
                                setAgeFromDate(child, ageSource)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Auto-completes an hour entry. A first digit above 2 becomes "0N:", so "5" becomes "05:". Two
     * digits get a colon, so "12" becomes "12:". Deletions, where the new text is shorter than the
     * old, are left alone so that a colon can be deleted.
     */
    @SuppressLint("SetTextI18n")
    private fun formatHourInput(s: Editable?, temp: CharSequence?) {
        val editText = etContent ?: return
        if (suppressTextWatch || s == null || temp == null) return

        // Without this check, deleting the colon from "12:" would give length 2 and the colon
        // would be added back at once.
        if (s.length < temp.length) {
            return
        }

        var text = s.toString()
        if (text.isEmpty()) return

        try {
            val firstNumber = parseHourPart(text)
            if (s.length == 1) {
                // 输入第一个数字
                if (firstNumber > 2) {
                    suppressTextWatch = true
                    text = "0$text:"
                    editText.setText(text)
                }
            } else if (s.length == 2) {
                // A second digit always gets a colon, whatever the first digit was.
                suppressTextWatch = true
                text = "$text:"
                editText.setText(text)
            }
        } catch (e: Exception) {
            // 如果输入不符合格式，恢复上一次可用文本
            suppressTextWatch = true
            text = temp.toString()
            editText.setText(text)
        }
        editText.setSelection(text.length)
    }

    /**
     * Same as formatHourInput for the hours, then handles the minutes. After "HH:" a first minute
     * digit of 6 or more gets a leading zero, so "12:7" becomes "12:07:". Five characters get a
     * trailing colon, so "12:34" becomes "12:34:".
     */
    @SuppressLint("SetTextI18n")
    private fun formatTimeInput(s: Editable?, temp: CharSequence?) {
        val editText = etContent ?: return
        if (suppressTextWatch || s == null || temp == null) return

        if (s.length < temp.length) {
            return
        }

        var text = s.toString()
        AppLog.logWithTag("editTimeTag", "text-start:$text")
        if (text.isEmpty()) return

        try {
            val firstNumber = parseHourPart(text)
            if (s.length in 1..2) {
                // 输入第一个数字
                if (s.length == 1) {
                    if (firstNumber > 2) {
                        suppressTextWatch = true
                        text = "0$text:"
                        editText.setText(text)
                    }
                } else if (s.length == 2) {
                    suppressTextWatch = true
                    text = "$text:"
                    editText.setText(text)
                }

            } else if (s.length in 4..5) {
                if (s.length == 4) {
                    // parseHourPart reads the last character here, which is the first minute
                    // digit.
                    if (firstNumber >= 6) {
                        suppressTextWatch = true
                        text = "${s.subSequence(0, s.length - 1)}0$firstNumber:"
                        AppLog.logWithTag("editTimeTag", "text:$text")
                        editText.setText(text)
                    }
                } else if (s.length == 5) {
                    suppressTextWatch = true
                    text = "$text:"
                    editText.setText(text)
                }
            }
        } catch (e: Exception) {
            // 如果输入不符合格式，恢复上一次可用文本
            suppressTextWatch = true
            text = temp.toString()
            editText.setText(text)
        }
        editText.setSelection(text.length)
    }

    /**
     * Opens the check dialog from the row, ignoring taps within the delay window. The last tap
     * time is stored per view through setLastClickTime. Checkable views are never debounced.
     */
    private class DebouncedGroupClickListener(
        private val view: View,
        private val delay: Long,
        private val owner: ChEditText
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMills = System.currentTimeMillis()
            if (currentTimeMills - getLastClickTime(view) > delay || view is Checkable) {
                setLastClickTime(view, currentTimeMills)
                val viewGroup = this.view as ViewGroup
                owner.showCheckDialog()
            }
        }
    }

    /**
     * Same debounce as the row listener, attached to the text field.
     */
    private class DebouncedCheckClickListener(
        private val view: View,
        private val delay: Long,
        private val owner: ChEditText
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - getLastClickTime(view) > delay || view is Checkable) {
                setLastClickTime(view, currentTimeMillis)
                val editText = this.view as EditText
                owner.showCheckDialog()
            }
        }
    }

    /**
     * Confirm action for showErrorDialog that only closes the dialog.
     */
    private class DialogDismissListener(private val dialog: TipsDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }


    /**
     * Shows the drug picker only for a non-empty list. The dialog is reused and kept open on
     * outside touches. An empty selection keeps it open, and a non-empty one closes it and is
     * saved.
     */
    private fun showDrugDialog(drugList: List<String>?) {
        if (drugList.isNullOrEmpty()) return
        if (drugDialog == null) {
            drugDialog = DrugSelectDialog(context)
        }

        drugDialog?.setCanceledOnTouchOutside(false)
        drugDialog?.show()
        drugDialog?.setDrugSelectListener(object : DrugSelectDialog.DrugSelectListener {
            override fun onSelected(selected: List<DrugSelection>?) {
                if (selected.isNullOrEmpty()) {
                    return
                }
                drugDialog?.dismiss()
                applyDrugSelection(selected)
            }
        })
        drugDialog?.setData(drugList)

    }

    /**
     * Sends only non-empty drug numbers. On success the returned value is written through
     * setContent, and the random card is hidden when the server turns the button off. Every result
     * code only gets a toast.
     */
    private fun applyDrugSelection(selected: List<DrugSelection>?) {
        val ids = ArrayList<String>()
        selected?.forEach {
            val drugNumber = it.drugNumber
            if (!drugNumber.isNullOrEmpty()) ids.add(drugNumber)
        }
        parseDataListener?.saveMedicines(ids, object : RandomCallback {

            override fun onSuccess(value: String?, isShowBtn: Boolean) {
                setContent(value)
                if (!isShowBtn) {
                    randomCard?.visibility = GONE
                }
            }

            override fun onCodeResult(code: Int, message: String?) {
                ToastUtils.show(message)
            }
        })
    }

    /**
     * A new dialog is built for each error and has only a confirm button. Null or empty messages
     * show nothing.
     */
    private fun showErrorDialog(err: String?) {
        if (err.isNullOrEmpty()) return
        val dialog = TipsDialog(context)
        dialog.setCanceledOnTouchOutside(false)
        dialog.updateContent(err)
        dialog.setConfirmListener(DialogDismissListener(dialog))
        dialog.updateConfirmText("确定")
        dialog.setShowCancel(false)
        dialog.show()
    }

}
