/*
 * Drives a question-entry screen: three radio choices decide which inputs are shown, two
 * single-choice pickers fill labels, and a save card sends the typed text and the chosen type to a
 * submitter. All shared state (option lists, current selections, question type, pending scan and
 * text views) lives in a FieldCraQuesDataManager built from the fragment arguments. The submitter
 * and presenter are built over that manager and plugged into a ParseViewBuilder as its data and
 * parse listeners. So initArgs must run before initView, and initView before initData. Picked
 * photos, videos and other activity results come back through onActivityResult and are routed by
 * request code.
 */
package com.lordator.red.trail.ui.submit.fragment

import android.app.Activity
import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.AppConstants as AppData
import app.common.AppLog
import app.common.PermissionHelper
import app.common.PhotoPickHelper
import app.common.RoleChecker
import app.common.ToastUtils
import app.common2.SelectOption
import app.common2.UploadImage
import app.common2.ViewColumn
import app.config.JsonHelper
import app.dialog.PhotoSourceDialog
import app.listener.ItemClickAction
import app.field.FieldCraQuesDataManager
import app.field.FieldCraQuesPresenter
import app.field.FieldCraQuesSubmitter
import app.forms.CheckSelectDialog
import app.forms.ViewVisibilityManager
import com.google.gson.reflect.TypeToken as GsonTypeToken
import app.listener.FieldView
import app.ui.ParseViewBuilder
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.fragment.BaseFragment
import com.lordator.red.trail.ui.parse.base.BaseView
import com.lordator.red.trail.ui.parse.weight.MyLinearRadio
import medical.visit.model.AppConfig

class FieldCraQuesFragment : BaseFragment(), FieldView {

    /**
     * Assigned only in initArgs; touching it earlier throws UninitializedPropertyAccessException,
     * because it is lateinit.
     */
    private lateinit var dataManager: FieldCraQuesDataManager
    /**
     * Both stay null until initView, so every `?.` call on them before then does nothing.
     */
    private var submitter: FieldCraQuesSubmitter? = null
    private var presenter: FieldCraQuesPresenter? = null

    /**
     * Assigned in initView; loadTableContent called before that throws, because the property is
     * lateinit.
     */
    private lateinit var viewBuilder: ParseViewBuilder

    /**
     * Each picker dialog is created on its first open and then reused, so its check listener is
     * installed only once.
     */
    private var passTypeDialog: CheckSelectDialog? = null
    private var typeDialog: CheckSelectDialog? = null
    private var photoSourceDialog: PhotoSourceDialog? = null
    /**
     * Remembers the entries the current photoSourceDialog was built with, so showPhotoDialog can
     * tell when it must rebuild the dialog.
     */
    private var photoSourceItems: Array<String?>? = null

    // ==================== FieldView 接口实现 ====================

    override fun onParseComplete() {
        // Raising the flag lets applyOptionsData pass its guard, which still returns early until
        // dataManager.isDataLoaded is also true.
        dataManager.isHasChanged = true
        applyOptionsData()
    }

    fun loadTableContent(data: String?) {
        // `isNotEmpty().not()` is just isEmpty, so both null and "" show the layout error and stop
        // here.
        if (data == null || data.isNotEmpty().not()) {
            ToastUtils.show(getString(R.string.layout_error))
            return
        }
        // The type token keeps the generic element type, so Gson builds ViewColumn objects rather
        // than maps.
        val list: MutableList<ViewColumn>? = JsonHelper.instance.gson.fromJson(
            data,
            PassListTypeToken().type
        )

        // Gson yields null for input such as the JSON literal null, which would otherwise reach
        // populate as a missing list.
        if (list == null) {
            ToastUtils.show(getString(R.string.layout_error))
            return
        }
        // The rows are built into ll_table_content, with this fragment as the last argument. The
        // fifth argument is true only when RoleChecker reports both isCra and isPm as false.
        viewBuilder.populate(
            view?.findViewById<LinearLayout?>(R.id.ll_table_content),
            list,
            true,
            "",
            !RoleChecker.isCra && !RoleChecker.isPm,
            null,
            this
        )
    }

    /**
     * Gson reads the type argument from this subclass's generic superclass, which is why a named
     * subclass is used instead of a bare TypeToken.
     */
    class PassListTypeToken : GsonTypeToken<MutableList<ViewColumn>>()

    /**
     * Does nothing until initView has created the submitter.
     */
    fun updatePicture(updatePic: UploadImage) {
        submitter?.uploadPhoto(updatePic)
    }

    /**
     * Setting RESULT_OK before finish lets the starting activity see that the save went through.
     */
    fun onSaveSuccess() {
        ToastUtils.show(getString(R.string.save_successful))
        activity?.apply {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }


    /**
     * 根据字段列表为视图设置选项数据
     */
    fun applyOptionsData() {
        // Returns unless the data is loaded, a parse or change has been flagged, and fieldList
        // holds at least one entry. That is what makes the `!!` on fieldList below non-null.
        if (!dataManager.isDataLoaded || !dataManager.isHasChanged || dataManager.fieldList.isNullOrEmpty()) return

        // 遍历字段列表
        for (fieldListBean in dataManager.fieldList!!) {
            // 根据字段ID收集对应的视图
            val views: Iterable<BaseView>? =
                ViewVisibilityManager.collectViewsByFieldId(
                    fieldListBean.fieldId,
                    view?.findViewById<LinearLayout?>(R.id.ll_table_content)
                )

            // 为收集到的每个视图设置选项数据
            if (views != null) {
                // Inside this loop `view` is the BaseView found for the field, not the fragment
                // root. Every view that shares a fieldId gets that field's selectData.
                for (view in views) {
                    view.setOptionsData(fieldListBean.selectData)
                }
            }
        }
    }

    /**
     * 显示拍照来源选择弹窗
     */
    fun showPhotoDialog(isUploadVideo: Boolean) {
        // Returns quietly when the fragment is detached or when PermissionHelper reports that a
        // required permission is missing.
        if (activity == null) return
        // 检查必要权限
        if (!PermissionHelper.checkRequiredPermissions(requireActivity())) return

        // 获取项目配置信息
        val projectConfig = AppData.ProjectStore.project
        // 判断是否允许上传视频
        val videoEnabled = (projectConfig?.isUploadVideo ?: 0) == 1

        // 根据条件构建拍照选项数组
        val items: Array<String?> = if (!isUploadVideo && videoEnabled) {
            // The three-entry list appears only when the caller passes isUploadVideo=false and the
            // project's isUploadVideo is exactly 1; a null project counts as 0. For example,
            // (false, 1) gives three entries, while (true, 1) or (false, 0) gives two.
            arrayOf<String?>("拍照", "拍摄", "相册选择")
        } else {
            arrayOf<String?>("拍照", "相册选择")
        }

        // 初始化或复用photoSourceDialog对象
        if (photoSourceDialog == null || !items.contentEquals(photoSourceItems)) {
            // A rebuild happens when there is no dialog yet or its entries differ element by
            // element; a null photoSourceItems never matches. The old dialog is dismissed first so
            // it cannot stay on screen.
            photoSourceDialog?.dismiss()
            photoSourceDialog = PhotoSourceDialog(requireContext(), items, null)
                .isTitleShow(false)
            photoSourceItems = items
        }

        // 设置选项点击监听
        photoSourceDialog?.setOnItemClickListener(object : ItemClickAction {
            // The listener is set on every call so that it captures the current isUploadVideo and
            // videoEnabled, which decide what position 1 means.
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // 根据用户选择来处理不同的拍照或选择图片的选项
                when (position) {
                    // Position 0 always opens the camera, whichever list is shown.
                    0 -> { // 拍照
                        PhotoPickHelper.openCamera(this@FieldCraQuesFragment)
                    }

                    // With the two-entry list, position 1 is the gallery; with the three-entry
                    // list, it is video recording.
                    1 -> {
                        // 允许拍摄视频时，第二项为拍摄
                        if (!isUploadVideo && videoEnabled) {
                            PhotoPickHelper.recordVideo(this@FieldCraQuesFragment)
                        } else { // 否则，调用相册选择图片的方法
                            // Multi-select gallery capped at 16 items, for example when the
                            // two-entry list is showing.
                            PhotoPickHelper.openGallery(
                                this@FieldCraQuesFragment,
                                isSingle = false,
                                maxCount = 16
                            )
                        }
                    }

                    else -> { // 相册选择
                        // Only the three-entry list reaches this branch, at position 2; it opens
                        // the gallery with video included, also capped at 16.
                        PhotoPickHelper.openGalleryWithVideo(
                            this@FieldCraQuesFragment,
                            isSingle = false,
                            maxCount = 16
                        )
                    }
                }
                // Dismisses after every choice, so the dialog never stays open behind the camera
                // or the gallery.
                photoSourceDialog?.dismiss()
            }
        })

        // 显示拍照来源选择弹窗
        photoSourceDialog?.let {
            // Skips show() when the dialog is already on screen, for example on a repeated call.
            if (!it.isShowing) {
                photoSourceDialog!!.show()
            }
        }
    }

    override fun onParseEmpty() {

        ToastUtils.show("创建布局失败")
    }

    // ==================== Fragment 生命周期 ====================

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super runs first, then each known request code goes to exactly one handler; any other
        // code is ignored here.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 333) {
            // Request code 333 goes to the presenter, which receives both the result code and the
            // intent.
            presenter?.onTableResult(resultCode, data)
        } else if (requestCode == 188) {
            // Request code 188 goes to the submitter, which receives the result code and intent
            // for the picked files.
            submitter?.onFilesPicked(resultCode, data)
        } else if (requestCode == 8233) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only the first picked entry is decoded by the scan view stored in dataManager.
                PhotoPickHelper.handlePickResult(data) { result, isOriginal ->
                    if (result == null || result.isEmpty()) {
                        // An empty or null result returns before scanView is cleared, so that view
                        // stays pending; a non-OK result also leaves it set.
                        return@handlePickResult
                    }
                    dataManager.scanView?.decodeBarcode(result[0], isOriginal)
                    // Clearing scanView after decoding keeps a later result from reaching a stale
                    // view.
                    dataManager.scanView = null
                }
            }
        } else if (requestCode == 1033) {
            // Only a successful result writes the returned result_str text into the stored view.
            if (resultCode == Activity.RESULT_OK) {
                val drownTextView = dataManager.drownTextView
                drownTextView?.setResultText(data?.getStringExtra("result_str"))
            }
            // The view reference is cleared whatever the result code, so a cancelled result also
            // drops it.
            dataManager.drownTextView = null
        }
    }

    override fun initArgs() {
        // The arguments Bundle may be null; how that case is handled belongs to
        // FieldCraQuesDataManager.
        dataManager = FieldCraQuesDataManager(arguments)
    }

    override fun getLayoutId(): Int {
        return R.layout.fg_field_cra_ques
    }

    override fun initView() {
        // The submitter and presenter must exist before the builder's listeners are set and before
        // initOptions calls submitRecord.
        submitter = FieldCraQuesSubmitter(this, dataManager)
        presenter = FieldCraQuesPresenter(this, dataManager)
        viewBuilder =
            ParseViewBuilder(
                requireContext(),
                FieldCraQuesFragment::class.java.getSimpleName()
            )
        viewBuilder.isAfter = true
        viewBuilder.parseListener = presenter
        viewBuilder.parseDataListener = submitter

        // The layout defaults are applied before the options load, so radio visibility already
        // reflects columnStatus.
        setupLayout()
        initOptions()
    }

    /**
     * Clears the selection whose picker the chosen radio hides. Radio 1 hides ll_type, so it
     * clears tv_type and selectedOption; radio 2 hides ll_pass_type, so it clears that pair; radio
     * 3 hides both, so every other value clears both.
     */
    private fun resetPassSelection(operateType: Int) {
        when (operateType) {
            1 -> {
                requireView().findViewById<TextView?>(R.id.tv_type)?.text =
                    getString(R.string.select)
                dataManager.selectedOption = null
            }
            2 -> {
                requireView().findViewById<TextView?>(R.id.tv_pass_type)?.text =
                    getString(R.string.select)
                dataManager.selectedValueOption = null
            }
            else -> {
                requireView().findViewById<TextView?>(R.id.tv_pass_type)?.text =
                    getString(R.string.select)
                requireView().findViewById<TextView?>(R.id.tv_type)?.text =
                    getString(R.string.select)
                dataManager.selectedOption = null
                dataManager.selectedValueOption = null
            }
        }
    }

    /**
     * Both option lists are rebuilt from the current config before the submitter's submitRecord
     * runs.
     */
    private fun initOptions() {
        loadSelectedItems()
        loadOtherItems()
        submitter?.submitRecord()
    }

    private fun loadSelectedItems() {
        // Clearing first keeps repeated calls from piling up duplicate options.
        dataManager.selectedItems.clear()
        val config: AppConfig? = AppData.ConfigStore.config
        // With no config or no craQuestionType the list stays empty, and showTypeDialog then shows
        // its no-match toast.
        if (config?.craQuestionType != null) {
            for (choiceItem in config.craQuestionType) {
                val option: SelectOption = SelectOption()
                option.selectData = choiceItem.text
                // The option value comes from choiceItem.value. The visible label is
                // choiceItem.text.
                option.selectValue = choiceItem.value
                dataManager.selectedItems.add(option)
            }
        }
    }

    private fun loadOtherItems() {
        // Same clear-then-copy pattern, but for passInstructType. An empty result also keeps the
        // radio 1 branch from showing ll_pass_type.
        dataManager.otherItems.clear()
        val config: AppConfig? = AppData.ConfigStore.config
        val data: List<AppConfig.ChoiceItem>? = config?.passInstructType
        if (data == null || data.isEmpty()) return
        for (choiceItem in data) {
            val option: SelectOption = SelectOption()
            option.selectData = choiceItem.text
            option.selectValue = choiceItem.value
            dataManager.otherItems.add(option)
        }
    }

    private fun setupLayout() {
        // Text class plus the multi-line flag, together with the two calls below, makes et_content
        // wrap long input across lines instead of scrolling sideways.
        requireView().findViewById<EditText>(R.id.et_content).inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        requireView().findViewById<EditText>(R.id.et_content).setSingleLine(false)
        requireView().findViewById<EditText>(R.id.et_content).setHorizontallyScrolling(false)

        // Defaults: all three radios are shown and every dependent section is hidden until a radio
        // is checked.
        requireView().findViewById<LinearLayout>(R.id.ll_select).visibility = View.VISIBLE
        requireView().findViewById<MyLinearRadio>(R.id.tv_radio1).visibility = View.VISIBLE
        requireView().findViewById<MyLinearRadio>(R.id.tv_radio2).visibility = View.VISIBLE
        requireView().findViewById<MyLinearRadio>(R.id.tv_radio3).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_type).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_description).visibility = View.GONE
        requireView().findViewById<View>(R.id.view_line1).visibility = View.GONE
        requireView().findViewById<LinearLayout?>(R.id.ll_pass_type)?.visibility = View.GONE

        if (dataManager.questionMode != null) {
            val status = dataManager.questionMode!!.columnStatus
            // Hides radios according to columnStatus. For 1 or 3, radios 1 and 2 stay visible; for
            // 2, only radio 3 stays; for 4 or 6, only radio 2 stays. Any other value, or a null
            // questionMode, leaves all three visible.
            when (status) {
                1, 3 -> requireView().findViewById<MyLinearRadio>(
                    R.id.tv_radio3
                ).visibility = View.GONE

                2 -> {
                    requireView().findViewById<MyLinearRadio>(R.id.tv_radio1).visibility =
                        View.GONE
                    requireView().findViewById<MyLinearRadio>(R.id.tv_radio2).visibility =
                        View.GONE
                }

                4, 6 -> {
                    requireView().findViewById<MyLinearRadio>(R.id.tv_radio1).visibility =
                        View.GONE
                    requireView().findViewById<MyLinearRadio>(R.id.tv_radio3).visibility =
                        View.GONE
                }
            }
        }
    }

    override fun initData() {
        // Each click listener drops taps that come within 300 ms of the previous accepted tap on
        // the same view, using the time stored through get/setLastClickTime.
        requireView().findViewById<CardView?>(R.id.card_save)
            ?.setOnClickListener(object : View.OnClickListener {
                private val MIN_CLICK_INTERVAL = 300 //设置最小点击间隔（毫秒）
                override fun onClick(v: View?) {
                    val now = System.currentTimeMillis()
                    // For example, a second tap 200 ms after the first is ignored, while one 350
                    // ms later passes. Checkable views are never throttled.
                    if (now - getLastClickTime(v!!) > MIN_CLICK_INTERVAL || v is Checkable) {
                        setLastClickTime(v, now) // 更新点击时间
                        val view = v as CardView
                        // Missing views give "". After a reset, tv_type holds the R.string.select
                        // text, so that text is what gets passed.
                        submitter?.validateAndSubmit(
                            requireView().findViewById<EditText?>(R.id.et_content)?.text
                                ?.toString()?.trim() ?: "",
                            requireView().findViewById<TextView?>(R.id.tv_type)?.text
                                ?.toString()?.trim() ?: "",
                            dataManager.selectedOption
                        )
                    }
                }
            })

        requireView().findViewById<LinearLayout?>(R.id.ll_pass_click_type)
            ?.setOnClickListener(object : View.OnClickListener {
                private val MIN_CLICK_INTERVAL = 300 //设置最小点击间隔（毫秒）
                override fun onClick(v: View?) {
                    val now = System.currentTimeMillis()
                    if (now - getLastClickTime(v!!) > MIN_CLICK_INTERVAL || v is Checkable) {
                        setLastClickTime(v, now) // 更新点击时间
                        val view = v as LinearLayout
                        showPassTypeDialog()
                    }
                }
            })

        // Opens the single-choice picker for the question type; ll_type is visible only after
        // radio 2 is checked.
        requireView().findViewById<LinearLayout?>(R.id.ll_type)
            ?.setOnClickListener(object : View.OnClickListener {
                private val MIN_CLICK_INTERVAL = 300 //设置最小点击间隔（毫秒）
                override fun onClick(v: View?) {
                    val now = System.currentTimeMillis()
                    if (now - getLastClickTime(v!!) > MIN_CLICK_INTERVAL || v is Checkable) {
                        setLastClickTime(v, now) // 更新点击时间
                        val view = v as LinearLayout
                        showTypeDialog()
                    }
                }
            })

        requireView().findViewById<RadioGroup?>(R.id.ll_radio_content)
            ?.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                // An id that matches none of the three cases only sets isOperateTypeSelected and
                // changes no views.
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    AppLog.logWithTag("checkBugTag", "checkedId:" + checkedId)
                    AppLog.logWithTag(
                        "checkBugTag",
                        "checkedId:" + (checkedId == com.lordator.anesthesia.R.id.tv_radio3)
                    )
                    dataManager.isOperateTypeSelected = true
                    // Cases compare against ids from com.lordator.anesthesia.R, while the views in
                    // this fragment are looked up through com.lordator.red.trail.R.
                    when (checkedId) {
                        // In all three branches ll_table_content is hidden. Radio 1 sets
                        // questionType 1 and shows only the description, plus the pass-type picker
                        // when options exist.
                        com.lordator.anesthesia.R.id.tv_radio1 -> {
                            dataManager.questionType = 1
                            requireView().findViewById<LinearLayout>(R.id.ll_table_content).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.tv_desc_tips).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_type).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_description).visibility =
                                View.VISIBLE
                            requireView().findViewById<View>(R.id.view_line1).visibility =
                                View.GONE
                            // 只有当传阅指令选项有数据时才显示传阅指令选择
                            if (dataManager.otherItems != null && !dataManager.otherItems
                                    .isEmpty()
                            ) {
                                requireView().findViewById<LinearLayout?>(R.id.ll_pass_type)
                                    ?.setVisibility(View.VISIBLE)
                            }
                            // Radio 1 hides the type picker, so its stale selection is cleared.
                            resetPassSelection(1)
                        }

                        // Radio 2 (questionType 2) shows the tips, type picker, description and
                        // divider, and hides the pass-type picker.
                        com.lordator.anesthesia.R.id.tv_radio2 -> {
                            dataManager.questionType = 2
                            requireView().findViewById<LinearLayout>(R.id.ll_table_content).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.tv_desc_tips).visibility =
                                View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.ll_type).visibility =
                                View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.ll_description).visibility =
                                View.VISIBLE
                            requireView().findViewById<View>(R.id.view_line1).visibility =
                                View.VISIBLE
                            requireView().findViewById<LinearLayout?>(R.id.ll_pass_type)
                                ?.setVisibility(View.GONE)
                            resetPassSelection(2)
                        }

                        // Radio 3 (questionType 3) shows only the tips and description and clears
                        // both selections.
                        com.lordator.anesthesia.R.id.tv_radio3 -> {
                            dataManager.questionType = 3
                            requireView().findViewById<LinearLayout>(R.id.ll_table_content).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.tv_desc_tips).visibility =
                                View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.ll_type).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_description).visibility =
                                View.VISIBLE
                            requireView().findViewById<View>(R.id.view_line1).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout?>(R.id.ll_pass_type)
                                ?.setVisibility(View.GONE)
                            resetPassSelection(3)
                        }
                    }
                }
            })


        // Clicks on the radio views go through RadioGroup.check, so the group listener above is
        // where visibility and the questionType value change. RadioGroup.check ignores an id that
        // is already checked, so tapping the current radio again does not reset anything.
        requireView().findViewById<MyLinearRadio?>(R.id.tv_radio1)
            ?.setOnClickListener(object : View.OnClickListener {
                private val MIN_CLICK_INTERVAL = 300 //设置最小点击间隔（毫秒）
                override fun onClick(v: View?) {
                    val now = System.currentTimeMillis()
                    if (now - getLastClickTime(v!!) > MIN_CLICK_INTERVAL || v is Checkable) {
                        setLastClickTime(v, now) // 更新点击时间
                        val view = v as MyLinearRadio
                        requireView().findViewById<RadioGroup?>(R.id.ll_radio_content)
                            ?.check(com.lordator.anesthesia.R.id.tv_radio1)
                    }
                }
            })

        requireView().findViewById<MyLinearRadio?>(R.id.tv_radio2)
            ?.setOnClickListener(object : View.OnClickListener {
                private val MIN_CLICK_INTERVAL = 300 //设置最小点击间隔（毫秒）
                override fun onClick(v: View?) {
                    val now = System.currentTimeMillis()
                    if (now - getLastClickTime(v!!) > MIN_CLICK_INTERVAL || v is Checkable) {
                        setLastClickTime(v, now) // 更新点击时间
                        val view = v as MyLinearRadio
                        requireView().findViewById<RadioGroup?>(R.id.ll_radio_content)
                            ?.check(com.lordator.anesthesia.R.id.tv_radio2)
                    }
                }
            })

        requireView().findViewById<MyLinearRadio?>(R.id.tv_radio3)
            ?.setOnClickListener(object : View.OnClickListener {
                private val MIN_CLICK_INTERVAL = 300 //设置最小点击间隔（毫秒）
                override fun onClick(v: View?) {
                    val now = System.currentTimeMillis()
                    if (now - getLastClickTime(v!!) > MIN_CLICK_INTERVAL || v is Checkable) {
                        setLastClickTime(v, now) // 更新点击时间
                        val view = v as MyLinearRadio
                        requireView().findViewById<RadioGroup?>(R.id.ll_radio_content)
                            ?.check(com.lordator.anesthesia.R.id.tv_radio3)
                    }
                }
            })
    }

    /**
     * Returns with a no-match toast when there are no pass-type options, so an empty dialog is
     * never opened.
     */
    private fun showPassTypeDialog() {
        if (dataManager.otherItems == null || dataManager.otherItems
                .isEmpty()
        ) {
            ToastUtils.show("没有找到匹配项")
            return
        }
        if (passTypeDialog == null) {
            passTypeDialog = CheckSelectDialog(context!!)
            // Single choice: only the first checked item is kept.
            passTypeDialog!!.setCheckItemListener(object : CheckSelectDialog.CheckListener {
                override fun onCheckChanged(checkList: MutableList<SelectOption>?) {
                    // Reset before reading checkList, so an empty list leaves selectedValueOption
                    // null. In that case the label keeps its previous text, since it is updated
                    // only for a non-empty selectData.
                    dataManager.selectedValueOption = null
                    if (checkList != null && !checkList.isEmpty()) {
                        dataManager.selectedValueOption = checkList.get(0)
                    }
                    if (dataManager.selectedValueOption != null && dataManager.selectedValueOption!!
                            .selectData != null && !dataManager.selectedValueOption!!
                            .selectData!!.isEmpty()
                    ) {
                        if (requireView().findViewById<TextView?>(R.id.tv_pass_type) != null) {
                            requireView().findViewById<TextView?>(R.id.tv_pass_type)
                                ?.setText(
                                    dataManager.selectedValueOption?.selectData
                                )
                        }
                    }
                }
            })
        }
        // A click while the dialog is open closes it; otherwise it is shown and reconfigured on
        // every open.
        if (passTypeDialog!!.isShowing()) {
            passTypeDialog!!.dismiss()
        } else {
            passTypeDialog!!.show()
            passTypeDialog!!.setTitle(getString(R.string.group))
            passTypeDialog!!.setMode(true, false)
            passTypeDialog!!.setSearchVisible(false)
            // The current selection is wrapped in a one-item list so the dialog opens with it
            // checked; with no selection, null is passed.
            val selectedIds = dataManager.selectedValueOption?.let { mutableListOf(it) }
            passTypeDialog!!.setData2(dataManager.otherItems, selectedIds)
        }
    }


    /**
     * Same toggle pattern as showPassTypeDialog, applied to selectedItems, tv_type and
     * selectedOption.
     */
    private fun showTypeDialog() {
        if (dataManager.selectedItems == null || dataManager.selectedItems
                .isEmpty()
        ) {
            ToastUtils.show("没有找到匹配项")
            return
        }
        if (typeDialog == null) {
            typeDialog = CheckSelectDialog(context!!)
            // Keeps only the first checked item in selectedOption; an empty list clears it, but
            // tv_type keeps its old text.
            typeDialog!!.setCheckItemListener(object : CheckSelectDialog.CheckListener {
                override fun onCheckChanged(checkList: MutableList<SelectOption>?) {
                    dataManager.selectedOption = null
                    if (checkList != null && !checkList.isEmpty()) {
                        dataManager.selectedOption = checkList.get(0)
                    }
                    if (dataManager.selectedOption != null && dataManager.selectedOption!!
                            .selectData != null && !dataManager.selectedOption!!
                            .selectData!!.isEmpty()
                    ) {
                        if (requireView().findViewById<TextView?>(R.id.tv_type) != null) {
                            requireView().findViewById<TextView?>(R.id.tv_type)
                                ?.setText(
                                    dataManager.selectedOption?.selectData
                                )
                        }
                    }
                }
            })
        }
        if (typeDialog!!.isShowing()) {
            typeDialog!!.dismiss()
        } else {
            typeDialog!!.show()
            typeDialog!!.setTitle(getString(R.string.group))
            typeDialog!!.setMode(true, false)
            typeDialog!!.setSearchVisible(false)
            // The preselection list holds at most the one current choice; it is null when nothing
            // is selected.
            val selectedIds = dataManager.selectedOption?.let { mutableListOf(it) }
            typeDialog!!.setData2(dataManager.selectedItems, selectedIds)
        }
    }
}
