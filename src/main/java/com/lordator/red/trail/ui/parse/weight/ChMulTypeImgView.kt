/*
 * Shows a form field where several options can be picked at once, each option having a display
 * name, a stored value and an image path. A throttled tap on the item row opens the inherited
 * selection dialog. onSelectionChanged then rebuilds the shown names, the thumbnails and the
 * free-text box for an isOther option from selectData, and getValue joins the same three parts
 * into a ColumnValue. setValue works the other way, refilling the display and selectData from a
 * saved ColumnValue. Both paths end by showing or hiding child views in llChildContent whose
 * parentSelectValue matches a selected option.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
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

import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.AppLog
import app.common2.ColumnValue
import app.common2.InputTableRow
import app.common2.SelectOption
import app.common2.ViewColumn
import app.forms.SearchHistory

@SuppressLint("ViewConstructor")
class ChMulTypeImgView(context: Context, isShowAdd: Boolean) :
    BaseCheckView(context, isShowAdd) {
    /**
     * This and radioTwo are only used in setData, where they get a look-only style and are
     * disabled for viewType 7.
     */
    private var radioOne: MyLinearRadio? = null

    private var radioTwo: MyLinearRadio? = null
    /**
     * Free-text box for an isOther option; getValue appends its trimmed text after '#'.
     */
    private var otherEditText: EditText? = null
    private var radioGroup: RadioGroup? = null
    private var nextIcon: ImageView? = null
    /**
     * Holds one inflated item_selected row for each selected entry after the first; setValue and
     * onSelectionChanged clear it before each rebuild.
     */
    private var selectedContainer: LinearLayout? = null
    private var otherTitle: TextView? = null
    /**
     * Thumbnail for the first selected entry, and the only target that loadThumbnail makes
     * visible.
     */
    private var imageView: ImageView? = null

    /**
     * 加载单个缩略图
     * @param imageList 图片路径集合
     * @param position 缩略图索引（从0开始，与 imageList 索引一致）
     * @param img 目标 ImageView（允许 null）
     */
    private fun loadThumbnail(imageList: List<String>?, position: Int, img: ImageView?) {
        // Nothing is loaded when the list is null or empty, the target is null, or the path at
        // position is missing or empty. In those cases the ImageView keeps whatever it showed
        // before.
        when {
            imageList == null || imageList.isEmpty() -> {
                // 空集合：不执行加载，直接结束
            }
            img == null -> {
                // 空 ImageView：不执行加载，直接结束
            }
            else -> {
                // 越界时取到 null
                val currentImgPath = imageList.getOrNull(position)
                if (!currentImgPath.isNullOrEmpty()) {
                    // 只有第一张需要设为可见
                    if (position == 0) {
                        img.visibility = View.VISIBLE
                    }

                    // 仅加载当前图片到当前 ImageView
                    Glide.with(context)
                        .load(currentImgPath)
                        .into(img)
                }
            }
        }
    }

    /**
     * 子控件显示或隐藏后，同步其单选项的选中位置
     * @param childAt
     */
    private fun setRadioClick(childAt: View) {
        // Only acts on ChRadioButton children that carry viewColumnData; other views are ignored.
        if (childAt is ChRadioButton) {
            val viewColumnData = childAt.viewColumnData
            if (viewColumnData != null) {
                val historyKey = viewColumnData.historyKey
                if (!historyKey.isNullOrEmpty()) {
                    // The history key is recorded each time this child's visibility flips, because
                    // setOptionVisible only calls here on a change.
                    SearchHistory.addItem(historyKey)
                }
                val list = viewColumnData.options
                if (list != null) {
                    for (i in list.indices) {
                        // Every option whose selectData equals the child's shown text is passed to
                        // onPositionSelected, so duplicate names trigger it more than once and the
                        // last index wins.
                        if (list[i].selectData == childAt.getContentText()) {
                            childAt.onPositionSelected(i)
                        }
                    }
                }
            }
        }
    }

    /**
     * 按选项图片解析逗号分隔的值
     * @param value
     * @return 值为空时返回 null
     */
    private fun parseSelectedTexts(value: String?): MutableList<String>? {
        // Returns null only for a null or empty value; a value without a comma gives an empty
        // list, so setValue then loads no thumbnails.
        if (value.isNullOrEmpty()) {
            return null
        }
        val list = ArrayList<String>()
        if (value.contains(",")) {
            // A part is kept only if some option has the same non-empty selectImg, and the first
            // match ends the search. Example: with options imaging a.png and b.png,
            // "a.png,x.png,b.png" gives [a.png, b.png], which puts b.png at index 1.
            for (part in value.split(",")) {
                val options = viewColumn?.options
                if (options != null) {
                    for (option in options) {
                        val img = option.selectImg
                        if (!img.isNullOrEmpty() && part == img) {
                            list.add(img)
                            break
                        }
                    }
                }
            }
        }
        return list
    }

    /**
     * 根据选项显示或隐藏关联的子控件
     * @param option
     * @param value 是否显示
     */
    private fun setOptionVisible(option: SelectOption, value: Boolean) {
        // Nothing changes unless viewColumn, a non-empty childColumns list and llChildContent are
        // all present.
        val column = viewColumn ?: return
        val childColumns = column.childColumns
        if (childColumns.isNullOrEmpty()) {
            return
        }
        val selectValue = option.selectValue
        AppLog.logWithTag("checkBoxBugTag", "selectValue:$selectValue")
        val childContent = llChildContent ?: return
        for (i in 0 until childContent.childCount) {
            // Each child of llChildContent must carry its ViewColumn as its tag, because the
            // non-null cast throws otherwise.
            val childColumn = childContent.getChildAt(i).tag as ViewColumn
            val childAt = childContent.getChildAt(i)
            if (childColumns.contains(childColumn)) {
                val parentValue = childColumn.parentSelectValue
                // A child reacts only to the option whose selectValue equals its
                // parentSelectValue; an empty parentSelectValue never matches.
                if (!parentValue.isNullOrEmpty() && parentValue == selectValue) {
                    // Acts only when the visibility really has to change, so repeated calls with
                    // the same flag neither clear content nor record history.
                    if (value != (childAt.visibility == View.VISIBLE)) {
                        if (value) {
                            childAt.visibility = View.VISIBLE
                        } else {
                            // 隐藏前清空子控件内容
                            if (childAt is BaseView) {
                                childAt.setContent("")
                                // ChHierarchicalCheckBox children also get their item list reset,
                                // on top of the cleared content.
                                if (childAt is ChHierarchicalCheckBox) {
                                    childAt.resetItems()
                                }
                            }
                            childAt.visibility = View.GONE
                        }
                        // Runs after both showing and hiding, so a radio child re-syncs its
                        // selected index with the text it now holds.
                        setRadioClick(childAt)
                    }
                }
            }
        }
    }

    /**
     * 按当前选中项刷新子控件显示
     */
    private fun updateOptionVisibility() {
        // With no options, hideChildViews(this) is called instead. Otherwise each option's
        // children follow whether containsOption finds that option in selectData. Example: with
        // options A and B and only A selected, A's children are shown and B's are hidden.
        val options = viewColumn?.options
        if (options.isNullOrEmpty()) {
            hideChildViews(this)
            return
        }
        for (option in options) {
            setOptionVisible(option, containsOption(option, selectData))
        }
    }

    /**
     * 初始化视图状态
     */
    override fun initViews() {
        // The warning labels and the free-text container start hidden; setSelectable shows the
        // container again when an isOther option is chosen.
        tvWarnValue?.let {
            it.visibility = View.GONE
        }
        tvWarnValueFont?.let {
            it.visibility = View.GONE
        }

        llEtContent?.visibility = View.GONE
    }

    /**
     * 本地绑定viewId
     * @param view
     */
    override fun bindViews(view: View) {
        // The `as` casts throw if an id is missing from the layout, while the generic findViewById
        // calls just leave the field null. Some ids come from the com.lordator.anesthesia R class.
        tvContent = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_content) as TextView
        radioOne = view.findViewById(com.lordator.anesthesia.R.id.tv_radio1)
        radioTwo = view.findViewById(com.lordator.anesthesia.R.id.tv_radio2)
        tvTitle = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_title) as TextView
        ivRemark = view.findViewById<View>(R.id.iv_remark) as ImageView
        llEtContent = view.findViewById<View>(R.id.ll_et_content) as LinearLayout
        llChildContent = view.findViewById<View>(R.id.ll_child_content) as LinearLayout
        radioGroup = view.findViewById(com.lordator.anesthesia.R.id.ll_radio_content)
        llItem = view.findViewById(com.lordator.anesthesia.R.id.ll_item)
        otherEditText = view.findViewById<View>(R.id.et_other_content) as EditText
        nextIcon = view.findViewById<View>(R.id.iv_next) as ImageView
        llEtContent?.visibility = View.GONE
        tvWarnValue = view.findViewById<View>(R.id.tv_warning) as TextView
        tvWarnValueFont = view.findViewById<View>(R.id.tv_warn_tv) as TextView
        selectedContainer = view.findViewById(R.id.ll_selected)
        otherTitle=view.findViewById(R.id.tv_other_title)
        imageView=view.findViewById(R.id.iv_img)


    }

    /**
     * 初始化监听
     */
    override fun initClickListener() {
        // The row's click goes through ThrottleClickListener with a 300 ms window, so quick repeat
        // taps open the dialog only once.
        super.initClickListener()

        // 点击item弹框选择
        llItem?.let {
            it.setOnClickListener(
                ThrottleClickListener(
                    it,
                    300,
                    this
                )
            )
        }
    }

    /**
     * 获取中文
     * @return
     */
    override fun getContentText(): String {
        // Returns an empty string when the view or its text is missing.
        return tvContent?.text?.toString()?.trim()?: ""
    }

    /**
     * 获取其它值
     * @return
     */
    override fun getOther(): String {
        return otherEditText?.text?.toString()?.trim()?: ""
    }

    /**
     * 获取控件值及ID值
     * @return
     */
    override fun getValue(): ColumnValue {
        // Builds comma-joined value, name and image strings from selectData in its iteration
        // order. Example: options A (value 1, a.png) and B (value 2, b.png) give "1,2,", "A,B,"
        // and "a.png,b.png," before stripping.
        var selectImg = ""
        var selectVal = ""
        var selectDataStr = ""
        for (option in selectData) {
            val temVal = option.selectValue
            if (temVal.isNullOrEmpty()) {
                continue
            }
            // The codes NA, ND, UK and UC replace the whole value and stop the loop. Names and
            // images gathered before the code stay as they are, and no '#' suffix is added.
            if (temVal == "NA" || temVal == "ND" || temVal == "UK" || temVal == "UC") {
                selectVal = temVal
                break
            }
            selectImg =selectImg+ "${option.selectImg},"
            selectVal =selectVal+ "${temVal},"
            selectDataStr =selectDataStr+ "${option.selectData},"
        }
        if (selectVal.isNotEmpty() && selectVal != "NA" && selectVal != "ND" && selectVal != "UK" && selectVal != "UC") {
            // When stripPattern returns null or empty, the unstripped string is kept.
            selectVal = stripPattern(selectVal,",").let { if (it.isNullOrEmpty()) selectVal else it }
            selectDataStr = stripPattern(selectDataStr,",").let { if (it.isNullOrEmpty()) selectDataStr else it }
             selectImg = stripPattern(selectImg,",").let { if (it.isNullOrEmpty()) selectImg else it }
            // When an other option is chosen, the free text is appended after '#' to all three
            // strings, for example "1,2#typed".
            if (isOtherStr) {
                selectVal = "$selectVal#${getOther()}"

                selectDataStr = "$selectDataStr#${getOther()}"
                selectImg = "$selectImg#${getOther()}"



            }
        }
        // The unit is the unitName of the first unitOptions entry, or empty when there are no unit
        // options. The table-rows list is always empty.
        val columnValue = ColumnValue(viewColumn?.fieldId,
            viewColumn?.fieldName,
            viewColumn?.enName,
            viewColumn?.columnName,
            viewColumn?.isRequired?:0,
            viewColumn?.fieldInputType?:0,

            selectVal,
            selectDataStr,
            if (viewColumn?.unitOptions?.isNotEmpty() == true) "${viewColumn!!.unitOptions!![0]?.unitName}" else "",
            ArrayList<InputTableRow>()
        )

        // inputImg is only overwritten when at least one image part was gathered.
        if(selectImg.isNotEmpty()){
            columnValue.inputImg=selectImg
        }
        return columnValue
    }

    /**
     * 设置数据
     * @param viewColumn
     */
    override fun setData(viewColumn: ViewColumn) {
        super.setData(viewColumn)
        // Only the field whose name equals the nation string gets the Enter-key handler on its
        // free-text box.
        if (viewColumn.fieldName == context.getString(R.string.nation)) {
            otherEditText?.setOnEditorActionListener(EnterKeyListener)
        }
        if (viewColumn.viewType == 7) {
            radioOne?.setBackgroundResource(R.drawable.radio_only_look_selector)
            radioTwo?.setBackgroundResource(R.drawable.radio_only_look_selector)
            radioOne?.isEnabled = false
            radioTwo?.isEnabled = false
        }

        initOptionList()
    }

    /**
     * 设置otherStr值
     * @param otherStr
     */
    override fun setOther( otherStr: String?)  {
        // Null or empty input leaves both labels unchanged. Otherwise the option name goes to the
        // main label and to the title above the free-text box.
        if (!otherStr.isNullOrEmpty()) {
            tvContent?.text = otherStr
            otherTitle?.text = otherStr
        }
    }

    /**
     * 设置弹框内选中原始数据，及内容
     * @param columnValue
     */
    @SuppressLint("InflateParams")
    override fun setValue(columnValue: ColumnValue) {
        // inputKey carries the display names and inputValue the stored values; both pass through
        // normalizeFieldIds before use.
        var selectValue = columnValue.inputKey
        selectValue=normalizeFieldIds(selectValue)


        var  selectImg = columnValue.inputValue
       selectImg=normalizeFieldIds(selectImg)

        // Thumbnail paths come from inputImg, filtered to those that match an option's selectImg.
        val parsedTexts = parseSelectedTexts(columnValue.inputImg)
        selectedContainer?.removeAllViews()


        if (!selectValue.isNullOrEmpty()) {
            // A '#' marks an other option: the name before it fills the labels and the text after
            // it fills the free-text box.
            if (selectValue.contains("#")) {
                isOtherStr = true
                if (selectValue.contains(",")) {
                    val childVal = selectValue.split(",")
                    for (i in childVal.indices) {
                        val child = childVal[i]
                        // In a list, only the parts that contain '#' are handled. Each such part
                        // writes to the same labels, so the last one wins.
                        if (child.contains("#")) {
                            val end = child.indexOf("#")
                            val otherStr = child.substring(0, end)
                            setOther(otherStr)
                            setSelectable(true)
                            val other = child.substring(child.indexOf("#") + 1)
                            otherEditText?.setText(other)
                        }
                    }
                } else {
                    if (selectValue.contains("#")) {
                        val end = selectValue.indexOf("#")
                        val otherStr = selectValue.substring(0, end)
                        setOther(otherStr)
                        setSelectable(true)
                        val other = selectValue.substring(selectValue.indexOf("#") + 1)
                        otherEditText?.setText(other)
                    }
                }
                // A comma is appended so that a trailing '#' segment also has an end. Example:
                // "A,Other#typed" becomes "A,Other#typed,", "#typed" is cut out, and "A,Other" is
                // shown. No thumbnails are loaded on this path.
                var str = "$selectValue,"
                val start = str.indexOf("#")
                val end = str.indexOf(",", str.indexOf("#"))
                val splitValue = str.substring(start, end)
                str = str.replace(splitValue, "")
                selectValue = str.substring(0, str.lastIndexOf(","))
                tvContent?.text = selectValue
            } else {
                // Without '#', the raw names are kept as the label's tag. A list puts its first
                // entry in the main label and thumbnail and adds one row for each further entry. A
                // single name is not shown by this block.
                tvContent?.tag = selectValue
                if (selectValue.contains(",")) {
                    val selectList = selectValue.split(",")
                    for (i in selectList.indices) {
                        val imgName = selectList[i]
                        if (i == 0) {
                            tvContent?.text =imgName
                            // 加载对应缩略图
                            loadThumbnail(parsedTexts, i, imageView)

                        } else {
                            val inflate =
                                LayoutInflater.from(context).inflate(R.layout.item_selected, null)
                            selectedContainer?.addView(inflate)
                            val tv = inflate.findViewById<TextView>(com.lordator.anesthesia.R.id.tv_title)
                            val im = inflate.findViewById<ImageView>(R.id.im_img)
                            tv.text =imgName
                            loadThumbnail(parsedTexts, i, im)
                        }
                    }
                }
            }
        }


        // The stored values rebuild selectData in option order. Each matching option is appended,
        // and nothing here clears selectData first. The matched options, joined with commas, then
        // replace selectImg.
        if (!selectImg.isNullOrEmpty()){
            if (selectImg.contains(",")) {
                val imgValue = selectImg.split(",")
                var val1 = ""
                viewColumn?.options?.forEach { option ->
                    imgValue.forEach {inputImg->
                        if (option.selectValue == inputImg) {
                            val1 += "$option,"
                            selectData.add(option)
                        }
                    }
                }
                selectImg = stripPattern(val1, ",")
            } else {
                val matched = viewColumn?.options?.firstOrNull { option ->
                    option.selectValue == selectImg
                }
                if (matched != null) {
                    selectData.add(matched)
                }
            }
        }else{
            // With no stored values, selectImg becomes null, so the setContent call below is
            // skipped.
            selectImg=null
        }

        //另一种设置内容的方式
        if(inputKeyStr.isNullOrEmpty()&&!selectImg.isNullOrEmpty()){
            // 仅在非空时设置内容
            setContent(selectImg)
        }

        // 设置文本颜色
        tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_33)) // 黑色文本


        // Child views follow the names now shown. With no names, hideChildViews(this) runs;
        // otherwise each name that matches a non-empty option selectData shows that option's
        // children. Nothing here hides the children of options that are not named.
        if(selectValue.isNullOrEmpty()){
            hideChildViews(this)
        }else{
            if (selectValue.contains(",")) {
                val selected = selectValue.split(",")
                for (selectedItem in selected) {
                    val selectOption1: SelectOption? = viewColumn?.options?.firstOrNull { option ->
                        !option.selectData.isNullOrEmpty() && option.selectData == selectedItem // 过滤name为空的项
                    }
                    if (selectOption1 != null) {
                        setOptionVisible(selectOption1, true)
                    }
                }
            } else {
                val selectOption: SelectOption? = viewColumn?.options?.firstOrNull { option ->
                    !option.selectData.isNullOrEmpty() && option.selectData == selectValue // 过滤name为空的项
                }
                if (selectOption != null) {
                    setOptionVisible(selectOption, true)
                }
            }
        }
    }

    /**
     * 选择值更改
     */
    @SuppressLint("InflateParams")
    override fun onSelectionChanged()  {//用于多选下的根据选择值是否是 其他此选项展示 其他输入框
        // Rebuilds every display from selectData. Options with isOther equal to 1 are tagged with
        // '#' in all three strings.
        var selectVal = ""
        var selectData = ""
        var selectImg = ""
        isOtherStr = false
        if (this.selectData.isNotEmpty()) {

            for (option in this.selectData) {
                if (option.isOther == 1) {
                    selectVal += "${option.selectValue}#,"
                    selectData += "${option.selectData}#,"
                    selectImg += "${option.selectImg}#,"
                } else {
                    selectVal += "${option.selectValue},"
                    selectData += "${option.selectData},"
                    selectImg +="${option.selectImg},"
                }
                // Once an isOther option has been seen, isOtherStr stays true and later options no
                // longer hide the free-text box. Before that, each plain option hides it.
                if (!isOtherStr) {
                    if (option.isOther == 1) {
                        isOtherStr = true
                        // The hint is the select prompt followed by the name of that option.
                        otherEditText?.hint = context.getString(R.string.select)+option.selectData
                        setOther(option.selectData)
                        setSelectable(true)
                    } else {
                        isOtherStr = false
                        setSelectable(false)
                    }
                }
            }
        }
        if (!isOtherStr) {
            setSelectable(false)
        }
        // Old extra rows and the main thumbnail are cleared first, so deselected images do not
        // stay on screen.
        selectedContainer?.removeAllViews()
        imageView?.setImageDrawable(null)
        if (selectVal.isNotEmpty()) {
            var hasSplit = false
            var splitText = ""
            // When an other option is selected, the '#' marker is removed from the names before
            // they are shown. Example: "A,Other#," gives "A,Other,".
            if (selectVal.contains("#")) {
                hasSplit = true
                val start = selectData.indexOf("#")
                val end = selectData.indexOf(",", selectData.indexOf("#"))
                val splitValue = selectData.substring(start, end)
                selectData = selectData.replace(splitValue, "")
                splitText = selectData.substring(0, selectData.lastIndexOf(","))
            }
            // Each string ends with a comma at this point, so cutting at the last comma drops only
            // that one. The value and image strings keep their '#' markers.
            selectVal = selectVal.substring(0, selectVal.lastIndexOf(","))
            selectData = selectData.substring(0, selectData.lastIndexOf(","))
            selectImg = selectImg.substring(0, selectImg.lastIndexOf(","))
            //多选时，有图片的情况
            val strings = selectData.split(",")
            val strings1 = selectImg.split(",")
            // Names and images split into one entry per option, so the counts differ only if a
            // name or an image path itself contains a comma. In that case the joined names are
            // shown without thumbnails.
            if(strings.size!=strings1.size){
                tvContent?.text = selectData
            }else{
                for (i in strings.indices) {
                    val imgName = strings[i]
                    if (i == 0) {
                        tvContent?.text =imgName
                        loadThumbnail(strings1, i, imageView)
                    } else {
                        val inflate =
                            LayoutInflater.from(context).inflate(R.layout.item_selected, null)
                        selectedContainer?.addView(inflate)
                        val tv = inflate.findViewById<TextView>(com.lordator.anesthesia.R.id.tv_title)
                        val im = inflate.findViewById<ImageView>(R.id.im_img)
                        tv.text =imgName
                        loadThumbnail(strings1, i, im)
                    }
                }

            }


            // Applies only when the joined names are shown instead of the per-item display.
            if (hasSplit && strings.size != strings1.size) {
                tvContent?.text = splitText
            }
            tvContent?.setTextColor(ContextCompat.getColor(context,R.color.black_33)) // 黑色文本
        } else {
            // With nothing selected, the label falls back to the select prompt in grey.
            tvContent?.text = context.getString(R.string.select)
            tvContent?.setTextColor(ContextCompat.getColor(context,R.color.black_99))
        }
        // Runs last so that the child views match the final selectData.
        updateOptionVisibility()
    }

    /**
     * 设置可输入的边框显示
     * @param flag
     */
    override fun setSelectable(flag: Boolean) {
        llEtContent?.visibility = if (flag) View.VISIBLE else View.GONE
    }

    /**
     * 获取布局id
     * @return
     */
    override fun getLayoutId(): Int {
        return R.layout.view_layout_radio_button
    }

    /**
     * 返回布局类型名称
     * @return
     */
    override fun getTypeName(): String
        = ""

    /**
     * 防止重复点击，间隔内的点击不处理
     */
    private class ThrottleClickListener(
        private val targetView: View,
        private val delayMillis: Long,
        private val owner: ChMulTypeImgView
    ) : View.OnClickListener {
        /**
         * A click counts only when more than delayMillis has passed since the last accepted click,
         * which setLastClickTime stores per view. Example: after a click accepted at 1000 ms, a
         * tap at 1200 ms is dropped and one at 1350 ms passes. Checkable views always pass.
         */
        override fun onClick(v: View?) {
            // 获取当前时间（毫秒）
            val currentTime = System.currentTimeMillis()
            val lastClickTime = getLastClickTime(targetView)
            // 判断是否在指定时间内重复点击
            if (((currentTime - lastClickTime) > delayMillis) || targetView is Checkable) {
                // 更新上次点击时间
                setLastClickTime(targetView, currentTime)
            } else {
                return
            }

            // 弹框选择
            val coreListener = targetView as ViewGroup?
            owner.showSelectDialog()
        }
    }

    /**
     * 回车键的编辑动作
     */
    private object EnterKeyListener : TextView.OnEditorActionListener {
        override fun onEditorAction(
            v: TextView?,
            actionId: Int,
            event: KeyEvent?,
        ): Boolean {
            // Returns true only for a non-null Enter key event, which consumes it. Editor actions
            // that arrive with no key event return false and get the default handling.
            return (event != null) && (event.keyCode == KeyEvent.KEYCODE_ENTER)
        }
    }
}
