/*
 * Hosts a form screen whose fields are built at runtime from JSON layouts and filled with saved
 * column values. FieldDataManager, built from the fragment arguments, holds the shared state. Two
 * presenters and a ParseViewBuilder all act on the ll_table_content container. initArgs must run
 * before initView, which wires the builder to the presenters; initData then attaches the click,
 * radio and keyboard listeners. Parse results come back through onParseEmpty and onParseComplete.
 * Picker, scanner and other screens report back through onActivityResult, which routes each
 * request code to the presenter or pending view that asked for it.
 */
package com.lordator.red.trail.ui.submit.fragment

import com.google.gson.reflect.TypeToken
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.callback2.SoftKeyBoardObserver
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.AppConstants
import app.common.AppLog
import app.common.PermissionHelper
import app.common.PhotoPickHelper
import app.common.RoleChecker
import app.common.ToastUtils
import app.common2.ColumnValue
import app.common2.UploadImage
import app.common2.ViewColumn
import app.config.JsonHelper
import app.field.FieldDataManager
import app.field.FieldHandlePresenter
import app.field.FieldHandlePresenter2
import app.forms.ViewVisibilityManager
import app.listener.FieldView
import app.photo.RangeConfig
import app.report.ReportDataHelper
import app.ui.ParseViewBuilder
import com.flyco.dialog.listener.OnOperItemClickL
import com.flyco.dialog.widget.ActionSheetDialog
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.fragment.BaseFragment
import com.lordator.red.trail.ui.parse.weight.MyLinearRadio
import com.lordator.red.trail.ui.submit.activity.FieldHandleActivity

class FieldHandleFragment : BaseFragment(), FieldView {
    /**
     * Built in initArgs from the fragment arguments; because it is lateinit, any access before
     * initArgs throws UninitializedPropertyAccessException.
     */
    private lateinit var fieldHandleDataManager: FieldDataManager
    private lateinit var uiModeImpl: ParseViewBuilder
    /**
     * Created in initView together with presenter, and stays null before that, so the ?. calls on
     * both are no-ops until initView has run.
     */
    private var tableController: FieldHandlePresenter2? = null
    private var presenter: FieldHandlePresenter? = null
    override fun onParseEmpty() {
        ToastUtils.show("创建布局失败")
    }

    /**
     * Dispatches by request code, and each branch ignores the other codes. 333 goes to the table
     * presenter and 188 to the field presenter, each getting the raw result. 8233 and 1033 are
     * finished here against a view that FieldDataManager stored before the launch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLog.logWithTag(
            "tableResultTag",
            "requestCode:" + requestCode + ",resultCode:" + resultCode
        )
        if (requestCode == 333) {
            tableController?.handleTableResult(resultCode, data)
        } else if (requestCode == 188) {
            presenter?.onActivityResult(resultCode, data)
        } else if (requestCode == 8233) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only the first returned URL is decoded; an empty or null list returns early,
                // which leaves scanView set.
                PhotoPickHelper.instance.onImagesSelected(
                    data,
                    { urls: List<String>?, isCutInvoked: Boolean ->
                        if (urls.isNullOrEmpty()) return@onImagesSelected
                        val decoder = fieldHandleDataManager.scanView
                        decoder?.decodeBarcode(urls[0], isCutInvoked)
                        // Cleared after a decode so a later result cannot reach a scanner that did
                        // not ask for it.
                        fieldHandleDataManager.scanView = null
                    })
            }
        } else if (requestCode == 1033) {
            if (resultCode == Activity.RESULT_OK) {
                val view = fieldHandleDataManager.drownTextView
                if (view != null) {
                    view.setResultText(data?.getStringExtra("result_str"))
                }
            }
            // Cleared even when the result was not RESULT_OK, so a cancelled pick does not leave a
            // stale target for the next result.
            fieldHandleDataManager.drownTextView = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The manager is a shared instance, so clearing rootViewMap drops every stored root view,
        // not only the one this fragment added in onParseComplete.
        val viewVisibilityManager: ViewVisibilityManager = ViewVisibilityManager.instance
        viewVisibilityManager.releaseAudioPlayers(requireContext())
        viewVisibilityManager.rootViewMap.clear()
    }

    private fun detachPresenter() = presenter?.saveFieldAndRefresh()

    /**
     * questionModeType 1 shows ll_other and hides ll_select; any other value does the reverse.
     * Lookups go through view?, so this does nothing when the view is not yet created.
     */
    private fun updateLayoutVisibility() {
        AppLog.logWithTag("fieldTag", "type:" + fieldHandleDataManager.questionModeType)
        if (fieldHandleDataManager.questionModeType == 1) {
            (view?.findViewById<View>(R.id.ll_select) as LinearLayout?)?.setVisibility(View.GONE)
            (view?.findViewById<View>(R.id.ll_other) as LinearLayout?)?.setVisibility(View.VISIBLE)
        } else {
            (view?.findViewById<View>(R.id.ll_select) as LinearLayout?)?.setVisibility(View.VISIBLE)
            (view?.findViewById<View>(R.id.ll_other) as LinearLayout?)?.setVisibility(View.GONE)
        }
    }

    /**
     * Both presenters and the builder must exist before the builder's listeners are set. Otherwise
     * parseListener and parseDataListener would be assigned null, and parse callbacks would reach
     * no presenter.
     */
    override fun initView() {
        presenter = FieldHandlePresenter(this, fieldHandleDataManager)
        tableController = FieldHandlePresenter2(this, fieldHandleDataManager)
        uiModeImpl = ParseViewBuilder(requireContext(), FieldHandleFragment::class.java.simpleName)

        uiModeImpl.isAfter = true
        uiModeImpl.parseListener = tableController

        uiModeImpl.parseDataListener = presenter
        updateLayoutVisibility()
        detachPresenter()
    }

    /**
     * Returns early when detached, since SoftKeyBoardObserver.attach needs the host activity.
     */
    override fun initData() {
        val hostActivity = this.activity ?: return
        SoftKeyBoardObserver.attach(
            hostActivity,
            object : SoftKeyBoardObserver.OnSoftKeyBoardChangeListener {
                override fun onKeyboardHidden(param: Int) {
                    AppLog.logTaggedWarning("TAG", "keyBoardHide")
                    // When the keyboard hides, the focused child of rl_parent and then rl_parent
                    // itself give up focus, so no field stays focused without the keyboard. The
                    // first lookup is null-safe; the requireView calls after it rely on that check
                    // passing.
                    if (this@FieldHandleFragment.view
                            ?.findViewById<RelativeLayout>(R.id.rl_parent) != null
                    ) {
                        if (this@FieldHandleFragment.requireView()
                                .findViewById<RelativeLayout>(R.id.rl_parent).focusedChild != null
                        ) {
                            this@FieldHandleFragment.requireView()
                                .findViewById<RelativeLayout>(R.id.rl_parent).focusedChild.clearFocus()
                            this@FieldHandleFragment.requireView()
                                .findViewById<RelativeLayout>(R.id.rl_parent).clearFocus()
                        }
                    }
                }

                override fun onKeyboardShown(param: Int) {
                }
            })
        (view?.findViewById<View>(R.id.card_save) as CardView?)?.setOnClickListener(
            DebounceClickListener(
                requireView().findViewById<View>(R.id.card_save) as CardView,
                300L,
                this@FieldHandleFragment
            )
        )

        (view?.findViewById<View>(R.id.rb_content) as RadioGroup?)?.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            // Every change of the selection marks the form editable and shows ll_other. The first
            // radio shows the table container and sets isInitialized to false; any other choice
            // hides it and sets it to true.
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                fieldHandleDataManager.isEditable = true
                (requireView().findViewById<View>(R.id.ll_other) as LinearLayout).setVisibility(
                    View.VISIBLE
                )
                if (checkedId == com.lordator.anesthesia.R.id.tv_radio1) {
                    (requireView().findViewById<View>(R.id.ll_table_content) as LinearLayout).setVisibility(
                        View.VISIBLE
                    )
                    fieldHandleDataManager.isInitialized = false
                } else {
                    fieldHandleDataManager.isInitialized = true
                    (requireView().findViewById<View>(R.id.ll_table_content) as LinearLayout).setVisibility(
                        View.GONE
                    )
                }
            }
        })
        // The change listener is attached above, before this check. RadioGroup.check fires it when
        // the checked id changes, so in mode 2 the table container is shown and isInitialized is
        // set to false at start-up.
        if (fieldHandleDataManager.questionModeType == 2) {
            (requireView().findViewById<View>(R.id.rb_content) as RadioGroup).check(com.lordator.anesthesia.R.id.tv_radio1)
        }
        (view?.findViewById<View>(R.id.tv_radio1) as MyLinearRadio?)?.setOnClickListener(
            RadioOneClickListener(
                requireView().findViewById<View>(R.id.tv_radio1) as MyLinearRadio,
                300L,
                this@FieldHandleFragment
            )
        )
        (view?.findViewById<View>(R.id.tv_radio2) as MyLinearRadio?)?.setOnClickListener(
            RadioTwoClickListener(
                requireView().findViewById<View>(R.id.tv_radio2) as MyLinearRadio,
                300L,
                this@FieldHandleFragment
            )
        )
    }

    override fun initArgs() {
        fieldHandleDataManager = FieldDataManager(arguments)
    }

    override fun getLayoutId(): Int {
        return R.layout.field_handle_layout
    }

    /**
     * Casts the host to FieldHandleActivity, so hosting this fragment in another activity throws
     * ClassCastException; a detached fragment gets "" instead.
     */
    fun getTableId(): String? {
        val hostActivity = this.activity ?: return ""
        return (hostActivity as FieldHandleActivity).craValue
    }

    /**
     * Returns 0 while detached; otherwise it returns the host activity's tabMode.
     */
    fun getPageMode(): Int {
        val hostActivity = this.activity ?: return 0
        return (hostActivity as FieldHandleActivity).tabMode
    }

    fun getTitleText(): String? {
        val hostActivity = this.activity ?: return ""
        return (hostActivity as FieldHandleActivity).dmValue
    }

    fun getTableContent(): ViewGroup? {
        return view?.findViewById<View>(R.id.ll_table_content) as ViewGroup?
    }

    /**
     * isNeedsSave is set before applyOptionsData because that method returns early when the flag
     * is false. The root view is registered under the activity's toString so ViewVisibilityManager
     * can find this form's container.
     */
    override fun onParseComplete() {

        presenter?.loadFieldDetail()
        val key: String = this.activity.toString()
        val rootView: ViewGroup =
            requireView().findViewById<View>(R.id.ll_table_content) as ViewGroup
        ViewVisibilityManager.instance.rootViewMap.put(key, rootView)
        fieldHandleDataManager.isNeedsSave = true
        applyOptionsData()
        val json = fieldHandleDataManager.dataJsonType
        // With no stored JSON nothing is bound, and only the focus request below runs.
        if (!json.isNullOrEmpty()) {
            val viewColumns =
                JsonHelper.instance.gson.fromJson<List<ColumnValue>>(json, FieldItemListType().type)
            // Copies the question mode's titles onto every inputTableValue entry of every column.
            // For example, two columns with three entries each means six entries get the same
            // titles object. When titles are null or empty, the entries keep their own.
            if (!fieldHandleDataManager.questionMode?.titles.isNullOrEmpty() && viewColumns != null) {
                for (fieldItemDetail in viewColumns) {
                    val recordItemList = fieldItemDetail.inputTableValue
                    if (recordItemList != null) {
                        for (inputTableBean in recordItemList) {
                            inputTableBean.title = fieldHandleDataManager.questionMode?.titles
                        }
                    }
                }
            }
            AppLog.logWithTag("fieldTag", "titles:" + fieldHandleDataManager.questionMode?.titles)
            uiModeImpl.bindViewColumns(
                viewColumns,
                view?.findViewById<View>(R.id.ll_table_content) as ViewGroup?
            )
        }
        view?.findViewById<View>(R.id.ll_table_content)?.requestFocus()
    }

    /**
     * A null or empty layout string, or JSON that Gson parses to null, shows the layout error
     * toast and stops, leaving viewColumns unchanged.
     */
    fun loadFieldJson(data: String?) {
        if (data.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.layout_error))
            return
        }
        val viewGroup =
            view?.findViewById<View>(R.id.ll_table_content) as ViewGroup?
        val list: List<ViewColumn>? =
            JsonHelper.instance.gson.fromJson(data, FieldColumnListType().type)
        if (list == null) {
            ToastUtils.show(getString(R.string.layout_error))
            return
        }
        // Stored on the manager before populating, so other code reading viewColumns sees the same
        // list that built the views.
        fieldHandleDataManager.viewColumns = list
        val roleChecker: RoleChecker = RoleChecker.instance
        // The fifth argument is true only when the user has neither the Cra nor the Pm role.
        uiModeImpl.populate(viewGroup, list, true, "", !roleChecker.isCra && !roleChecker.isPm, null, this)
    }

    /**
     * Each trigger key asks the presenter for suggestions, one call per key, and duplicate keys
     * cause repeat calls. The warning ranges are then applied to the views under the table
     * container.
     */
    fun applyRange(rangeBean: RangeConfig?) {
        if (rangeBean == null) return
        val triggers = rangeBean.triggers
        if (!triggers.isNullOrEmpty()) {
            for (tempKey in triggers) {
                presenter?.loadSuggestions(tempKey)
            }
        }
        ReportDataHelper.applyWarnRanges(
            rangeBean.ranges,
            view?.findViewById<View>(R.id.ll_table_content) as ViewGroup?
        )
    }

    fun resetTable() {
        ViewVisibilityManager.instance.stopChAudioVoices(view?.findViewById<View>(R.id.ll_table_content) as ViewGroup?)
    }

    /**
     * Reports RESULT_OK to whichever screen started the host activity, then closes it. Both calls
     * do nothing when the fragment is detached.
     */
    fun finishWithResult() {
        this.activity?.setResult(Activity.RESULT_OK)
        this.activity?.finish()
    }

    fun updatePicture(updatePic: UploadImage) {
        presenter?.uploadPhoto(updatePic)
    }

    /**
     * Runs only when the data is validated, a save is needed and the field list is not empty. For
     * each field option it finds every view bound to that fieldId under the table container and
     * passes it the option's select data. A fieldId with no matching views is skipped.
     */
    fun applyOptionsData() {
        if (!fieldHandleDataManager.isValidated) return
        if (!fieldHandleDataManager.isNeedsSave) return
        val fieldList = fieldHandleDataManager.fieldList
        if (fieldList.isNullOrEmpty()) return
        for (fieldOption in fieldList) {
            val colorViewList = ViewVisibilityManager.instance.collectViewsByFieldId(
                fieldOption.fieldId,
                view?.findViewById<View>(R.id.ll_table_content) as? ViewGroup
            )
            if (colorViewList != null) {
                for (colorView in colorViewList) {
                    colorView.setOptionsData(fieldOption.selectData)
                }
            }
        }
    }

    fun addLinkedIds(idLists: List<String>?) {
        // requireView throws if this is called after the view is destroyed, unlike the view?-based
        // methods of this class.
        tableController?.bindFieldIds(
            idLists,
            requireView().findViewById<View>(R.id.ll_table_content) as ViewGroup,
            presenter
        )
    }

    /**
     * Reused across calls so repeated taps do not stack dialogs; mPhotoDialogItems records which
     * item list it was built with.
     */
    private var mPhotoDialog: ActionSheetDialog? = null
    private var mPhotoDialogItems: Array<String>? = null
    /**
     * Returns without showing anything when detached or when the permission check fails. The video
     * item appears only if noVideo is false and the current project's isUploadVideo equals 1; a
     * null project counts as no video.
     */
    fun showPhotoDialog(noVideo: Boolean) {
        val activity = this.activity
        if (activity == null) return
        if (!PermissionHelper.instance.checkRequiredPermissions(activity)) return
        var isUploadVideo = false
        val p = AppConstants.ProjectStore.project
        if (p != null) isUploadVideo = p.isUploadVideo == 1
        val arr1: Array<String> = arrayOf("拍照", "拍摄", "相册选择")
        val arr2: Array<String> = arrayOf("拍照", "相册选择")
        // The two lists differ only in length (3 against 2), so the size comparison below is
        // enough to tell which one the dialog holds.
        val data: Array<String> = if (noVideo || !isUploadVideo) arr2 else arr1
        // The dialog is rebuilt when the item list changes. Later calls with the same list only
        // replace the click handler.
        if (mPhotoDialog == null || mPhotoDialogItems?.size != data.size) {
            mPhotoDialog?.dismiss()
            mPhotoDialog = ActionSheetDialog(context, data, null).isTitleShow(false)
            mPhotoDialogItems = data
        }
        mPhotoDialog?.setOnOperItemClickL(object : OnOperItemClickL {
            override fun onOperItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions map onto the list actually shown. With three items, 1 records video
                // and 2 picks media. With two items, 1 picks up to 16 images, and position 2
                // cannot occur.
                if (position == 0) {
                    PhotoPickHelper.instance.takePhoto(this@FieldHandleFragment)
                } else if (position == 1) {
                    if (!noVideo && isUploadVideo) {
                        PhotoPickHelper.instance.recordVideo(this@FieldHandleFragment)
                    } else {
                        PhotoPickHelper.instance.pickImagesFromAlbum(
                            this@FieldHandleFragment,
                            isCrop = false,
                            maxCount = 16
                        )
                    }
                } else {
                    PhotoPickHelper.instance.pickMediaFromAlbum(
                        this@FieldHandleFragment,
                        isCrop = false,
                        maxCount = 16
                    )
                }
                mPhotoDialog?.dismiss()
            }
        })

        // The !! holds because the block above always creates a dialog when none exists.
        if (!mPhotoDialog!!.isShowing) {
            mPhotoDialog?.show()
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateDescVisibility(currAction: Int) {
        when (currAction) {
            2 -> {
                (requireView().findViewById<View>(R.id.tv_desc_title) as TextView).setText("回复CRA说明")
                (requireView().findViewById<View>(R.id.ll_desc_dm) as LinearLayout).setVisibility(
                    View.GONE
                )
                (requireView().findViewById<View>(R.id.ll_desc_cra) as LinearLayout).setVisibility(
                    View.VISIBLE
                )
            }

            3 -> {
                (requireView().findViewById<View>(R.id.ll_desc_cra) as LinearLayout).setVisibility(
                    View.GONE
                )
                (requireView().findViewById<View>(R.id.ll_desc_dm) as LinearLayout).setVisibility(
                    View.VISIBLE
                )
            }

            4 -> {
                (requireView().findViewById<View>(R.id.tv_desc_title) as TextView).setText("回复CRA说明")
                (requireView().findViewById<View>(R.id.ll_desc_cra) as LinearLayout).setVisibility(
                    View.VISIBLE
                )
                (requireView().findViewById<View>(R.id.ll_desc_dm) as LinearLayout).setVisibility(
                    View.VISIBLE
                )
            }
        }
    }

    /**
     * Both descriptions are trimmed, so input made only of spaces reaches the presenter as an
     * empty string. Both EditTexts must exist in the layout, or the casts throw.
     */
    private fun saveFromCard() {
        val craDesc =
            (requireView().findViewById<View>(R.id.et_content_cra) as EditText).text.toString().trim()
        val dmDesc =
            (requireView().findViewById<View>(R.id.et_content_dm) as EditText).text.toString()
                .trim()
        presenter?.onSubmitClick(
            uiModeImpl,
            view?.findViewById<View>(R.id.ll_table_content) as ViewGroup?,
            craDesc,
            dmDesc
        )
    }

    // Ignores clicks that arrive within minInterval ms of the previous accepted one
    class DebounceClickListener(
        private val view: View,
        private val minInterval: Long,
        private val holder: FieldHandleFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            // For a view that implements Checkable, the interval check is skipped and every click
            // is accepted. Otherwise, with a 300 ms interval, a click 250 ms after the last
            // accepted one is dropped and one 301 ms after it goes through.
            if (currentTime - getLastClickTime(view) > minInterval || view is Checkable) {
                setLastClickTime(view, currentTime)
                holder.saveFromCard()
            }
        }
    }

    /**
     * Uses the same time gate as DebounceClickListener. Instead of saving, it checks the first
     * radio in rb_content, which fires the group's change listener set up in initData.
     */
    class RadioOneClickListener(
        private val view: View,
        private val minInterval: Long,
        private val holder: FieldHandleFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - getLastClickTime(view) > minInterval || view is Checkable) {
                setLastClickTime(view, currentTime)
                view as MyLinearRadio
                (holder.view?.findViewById<View>(R.id.rb_content) as RadioGroup?)?.check(
                    com.lordator.anesthesia.R.id.tv_radio1
                )
            }
        }
    }

    /**
     * Same as RadioOneClickListener, but it checks the second radio, so the group listener hides
     * the table container and sets isInitialized to true.
     */
    class RadioTwoClickListener(
        private val view: View,
        private val minInterval: Long,
        private val holder: FieldHandleFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - getLastClickTime(view) > minInterval || view is Checkable) {
                setLastClickTime(view, currentTime)
                view as MyLinearRadio
                (holder.view?.findViewById<View>(R.id.rb_content) as RadioGroup?)?.check(
                    com.lordator.anesthesia.R.id.tv_radio2
                )
            }
        }
    }

    /**
     * Gson needs a TypeToken subclass to keep the List element type, because the type argument of
     * List is erased at runtime.
     */
    private class FieldColumnListType : TypeToken<List<ViewColumn>?>()
    private class FieldItemListType : TypeToken<List<ColumnValue>?>()
}
