/*
 * Shows one visit's modules as a two-column grid, sends module taps to submenu, questionnaire,
 * form or picture screens, and runs the visit's workflow actions from a right-hand popup menu.
 * Loading starts in loadData. If the visit's menu list is missing, the server config is fetched
 * once. Otherwise loadVisitInfo takes the status path (no dataId) or the detail path, and both
 * paths fill VisitData, fill the grid and rebuild the popup entries in buildMenuItems. VisitData
 * is built from the launching intent in initListener and is the state every member reads and
 * writes. Signing is a chain: a stored key from today opens the signature pad, otherwise SMS
 * verification fetches a new key; the drawn bitmap is then saved, pushed, signed on the server and
 * linked to the visit, while child screens hand back dataId and mangoId through onActivityResult.
 */
package com.lordator.red.trail.ui.visit.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import app.callback2.FileTransferListener
import app.callback2.LoadCallback
import app.callback2.MessageResultCallback
import app.callback2.ResultCallback
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseRecActivity
import com.lordator.red.trail.ui.operate.activity.OperateHistoryActivity
import com.lordator.red.trail.ui.picture.AddFollowUpVisitPictureActivity
import com.lordator.red.trail.ui.picture.EditFollowUpVisitPictureActivity
import com.lordator.red.trail.ui.visit.adapter.VisitAdapter
import com.lordator.red.trail.ui.visit.pop.RightWindow
import com.github.gcacace.signaturepad.views.SignaturePad
import medical.visit.model.AppConfig
import app.config.AppPreferences
import app.config.ConfigLoader
import app.config.JsonHelper
import app.dialog.TipsDialog
import app.field.AfterSubmissionLauncher
import com.google.gson.reflect.TypeToken as GsonTypeToken
import app.menu.MenuDataHelper
import app.model4.DataRef
import app.model4.MedicalRecord
import app.model4.MenuItem
import app.model4.ModuleDetail
import app.model4.Signature
import app.model4.TitleRes
import app.model4.VisitNameHolder
import app.network.ApiClient
import app.network.DataRequester
import app.patient.intake.PatientIntentLauncher
import app.task.QuestionMode
import app.patient3.PatientRepository
import app.dialog.sign.SignDetailDialog
import app.dialog.sign.VerifyCodeDialog
import io.reactivex.disposables.Disposable
import app.common.AppLog
import app.common.AppConstants.ConfigStore
import app.common.AppConstants.ProjectStore
import app.common.BitmapUtils
import app.common.DensityUtils
import app.common.FilePushManager
import app.common.PushFileRouteType
import app.common.RoleChecker
import app.common.TimeUtil
import app.common.ToastUtils
import app.forms.IdCardValidator
import app.visit2.VisitData
import app.visit2.VisitNavigator
import medical.visit.response.VisitResponse
import java.util.Date

/**
 * Request code shared by every module screen launched from onItemClick2. onActivityResult only
 * updates the ids and reloads when this code returns RESULT_OK.
 */
private const val EDIT_PATIENT = 200

/**
 * Each grid cell is one ModuleDetail. The overrides below configure the adapter, layout manager,
 * title, right-side controls and load behaviour that BaseRecActivity uses.
 */
class VisitActivity : BaseRecActivity<ModuleDetail>() {

    /**
     * Created lazily on the first tap of the right icon and reused afterwards. Its entries always
     * come from visitDataManager.columnList.
     */
    private var rightWindow: RightWindow? = null
    /**
     * Assigned only in initListener. Every other member reads it, including getEmptyHint and
     * getTitleText, so they work only after initListener has run; an earlier read throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var visitDataManager: VisitData
    /**
     * Set to true once a config fetch has been started. If loadData runs again and the menu list
     * is still missing, it shows a failure toast instead of requesting the config a second time,
     * so each activity instance fetches at most once.
     */
    private var configRequested = false
    /**
     * Becomes true only in the detail path, when dataStatus is 0 or 1. It is cleared after a
     * successful commit or when the commit dialog closes, and together with totalCount == 1 it
     * decides whether the commit entry appears.
     */
    private var commitAllowed = false

    /**
     * These dialogs and popups are built on first use and kept for reuse. Each show path checks
     * isShowing first, so a second tap never stacks a second copy.
     */
    private var detailDialog: SignDetailDialog? = null
    private var mobileDialog: VerifyCodeDialog? = null
    private var signPopup: PopupWindow? = null
    /**
     * Inflated together with signPopup. It stays null until openSignPopup first runs, and until
     * then confirmSign's bitmap read does nothing.
     */
    private var signPad: SignaturePad? = null
    private var confirmDialog: AlertDialog? = null
    private var commitDialog: TipsDialog? = null
    private var reportConfirmDialog: TipsDialog? = null

    companion object {
        /**
         * When LossActivity returns RESULT_OK for this code, onActivityResult closes this screen.
         */
        const val REQUEST_CODE_LOSS = 1003
    }

    override fun initView2() {
        super.initView2()
        setRightIconVisible(false)
        // The "已完善报告" right text is shown only when the global config's perfectInfo is 1. When the
        // config is null, its visibility is left at the base class default.
        val config = ConfigStore.config
        if (config != null) {
            if (config.perfectInfo == 1) {
                setRightTextVisible(true)
            } else {
                setRightTextVisible(false)
            }
        }
    }

    /**
     * With no modules, the empty view shows the visit's date range text.
     */
    override fun getEmptyHint(): String? =
        visitDataManager.visitDateRange

    override fun createAdapter(): VisitAdapter = VisitAdapter()

    /**
     * Two modules per row.
     */
    override fun createLayoutManager(): GridLayoutManager =
        GridLayoutManager(this@VisitActivity, 2)

    override fun initListener() {
        // 从路由意图中初始化访视数据
        visitDataManager = VisitData(intent)
    }

    /**
     * loadWorkflowStatus may replace visitName with the server's name and then calls initTitle to
     * redraw it.
     */
    override fun getTitleText(): String? = visitDataManager.visitName

    override fun getRightIconRes(): Int = R.drawable.right_open

    override fun getRightText(): String? = "已完善报告"

    /**
     * Shows the loading dialog first. Every branch below, including the config fetch and both
     * visit-info callbacks, is responsible for dismissing it.
     */
    override fun loadData() {
        showLoadingDialog()
        // itemList is null when MenuDataHelper has no visit with this visitId, or that visit has
        // no menuList. Both cases lead to the config fetch.
        visitDataManager.itemList = MenuDataHelper.findVisitById(visitDataManager.visitId)?.menuList
        if (visitDataManager.itemList == null) {
            if (configRequested) {
                // 配置无果时展示失败提示,避免无限重试
                dismissLoadingDialog()
                ToastUtils.show(getString(R.string.pull_config_failed))
                return
            }

            // 拉取服务端配置
            configRequested = true
            // After a successful fetch, refreshView is asked to reload. If that reload comes back
            // through loadData and the menu list is still missing, configRequested makes it stop
            // with a toast rather than fetching again.
            ConfigLoader.loadConfig(object : LoadCallback<AppConfig> {
                override fun onSubscribe(c: Disposable?) {
                    this@VisitActivity.addSubscription(c)
                }

                override fun onSuccess(result: AppConfig?) {
                    dismissLoadingDialog()
                    finishRefresh()
                    refreshView()
                }

                // An error only hides the loading dialog, with no toast. configRequested stays
                // true, so the next loadData with a missing list ends in the failure toast.
                override fun onError(tips: String?) {
                    dismissLoadingDialog()
                }
            })
        } else {
            // 加载访视信息
            loadVisitInfo()
        }
    }

    /**
     * 点击模块,进入子菜单、问卷或编辑页面
     */
    override fun onItemClick2(position: Int) {
        // Branches are tried in order. A non-null childMenuList opens a nested VisitActivity.
        // Otherwise a module status other than 404 opens AfterSubmissionLauncher. Otherwise
        // activeName decides: "edit" opens the patient form, "photo" opens a picture screen, and
        // anything else opens the form with images. Example: status absent, activeName "photo",
        // two images leads to EditFollowUpVisitPictureActivity with two trimmed URLs.
        val item = getItem(position)
        item?.let {
            val dataBean = it.configMenuXC
            dataBean?.let { menuXC ->
                // 子菜单列表
                menuXC.childMenuList?.let {
                    AppLog.logWithTag("typeTag1", "menuName:" + menuXC.menuName)
                    // Passes this visit's ids along with the child menus serialized as JSON. The
                    // nested screen parses that JSON back through VisitData.childMenuList in
                    // loadVisitStatus or loadVisitDetail to rebuild its grid.
                    VisitNavigator.startVisitForResult(
                        this@VisitActivity,
                        visitDataManager.patientId,
                        visitDataManager.hostId,
                        visitDataManager.dataId,
                        menuXC.menuName,
                        visitDataManager.mangoId,
                        visitDataManager.visitId,
                        visitDataManager.editStatus,
                        JsonHelper.getInstance().listToJson(menuXC.childMenuList),
                        visitDataManager.patientName,
                        visitDataManager.patientNumber
                    )
                    return
                }

                // 模块状态
                val itemBean = it.moduleStatusListBean

                // 收集数据
                val detailBean = it.moduleCollectionBean
                // Stays null when there is no collection or its fieldCollection is empty, and the
                // form screens then receive null.
                var modelList: String? = null

                if (detailBean != null) {
                    if (!detailBean.fieldCollection.isNullOrEmpty()) {
                        modelList = JsonHelper.getInstance().gson.toJson(detailBean.fieldCollection)
                    }
                }

                val activeName = menuXC.activeName.orEmpty()
                // A null status bean, or a status of exactly 404, skips the questionnaire and
                // falls through to the activeName dispatch.
                itemBean?.let { itemBetter ->
                    if (itemBetter.moduleStatus != 404) {
                        val questionMode = QuestionMode()
                        questionMode.moduleId = menuXC.moduleId.orEmpty()
                        questionMode.visitId = menuXC.visitId.orEmpty()
                        questionMode.visitName = visitDataManager.visitDateRange.orEmpty()
                        questionMode.moduleName = menuXC.menuName.orEmpty()
                        questionMode.dataId = visitDataManager.dataId.orEmpty()
                        questionMode.patientId = visitDataManager.patientId.orEmpty()
                        questionMode.mongoId = visitDataManager.mangoId
                        questionMode.editStatus = visitDataManager.editStatus
                        questionMode.hostIdStr = visitDataManager.hostId
                        questionMode.checkModuleType = menuXC.checkModuleType
                        questionMode.moduleStatus = itemBetter.moduleStatus!!
                        questionMode.isMedicineRecycle = menuXC.isMedicineRecycle
                        questionMode.patientName = visitDataManager.patientName
                        questionMode.patientNumber = visitDataManager.patientNumber

                        // The fourth argument is true for every activeName other than "edit",
                        // including an empty one.
                        AfterSubmissionLauncher.launch(
                            this@VisitActivity, questionMode, menuXC.activeName, activeName != "edit", menuXC.ocrSupplier
                        )
                        return
                    }
                }

                // 收集图片
                val imgBean = it.imagesBeans
                // Serialized for every fall-through case, but only the final else branch passes it
                // on.
                val modelStr = JsonHelper.getInstance().listToJson(imgBean?.imgs)

                AppLog.logWithTag("activeTag", "activeName：$activeName")

                // A null activeName became "" above, so it reaches the final else branch.
                if (activeName == "edit") {
                    PatientIntentLauncher.startAddPatientForResult(this@VisitActivity,
                        EDIT_PATIENT, modelList, visitDataManager.formMode,
                        menuXC.moduleId, menuXC.visitId, menuXC.checkModuleType,
                        menuXC.description, visitDataManager.patientId, visitDataManager.dataId,
                        visitDataManager.hostId, visitDataManager.mangoId, menuXC.menuName,
                        1, menuXC.activeName, visitDataManager.totalCount,
                        visitDataManager.editStatus, visitDataManager.columnId,
                        menuXC.ocrSupplier, menuXC.isMedicineRecycle,
                        visitDataManager.patientName,
                        visitDataManager.patientNumber, visitDataManager.visitDateRange
                    )
                } else {
                    if (activeName == "photo") {
                        AppLog.logWithTag("visitTag", "activeName-no-moduleId:" + visitDataManager.moduleId)
                        val images = imgBean?.imgs
                        // Existing images go to the edit screen with their URLs, while a null or
                        // empty list opens the add screen instead.
                        if (!images.isNullOrEmpty()) {
                            // Reads the same image list again through item.imagesBeans and trims
                            // surrounding whitespace from each URL before serializing it.
                            val urls = ArrayList<String>()
                            item.imagesBeans?.imgs?.forEach { image ->
                                urls.add(image.imgUrl!!.trim())
                            }
                            // menuName is passed in two positions, as the launcher's parameters
                            // take it.
                            EditFollowUpVisitPictureActivity.start(
                                this@VisitActivity, EDIT_PATIENT, visitDataManager.editStatus, visitDataManager.patientId,
                                visitDataManager.dataId, visitDataManager.mangoId, menuXC.moduleId, menuXC.visitId,
                                menuXC.description, visitDataManager.formMode, menuXC.menuName, menuXC.menuName,
                                JsonHelper.getInstance().listToJson(urls)
                            )
                        } else {
                            AddFollowUpVisitPictureActivity.LAUNCHER.start(
                                this@VisitActivity, EDIT_PATIENT, visitDataManager.editStatus, visitDataManager.formMode,
                                menuXC.description, visitDataManager.patientId, visitDataManager.dataId,
                                menuXC.moduleId, menuXC.visitId, menuXC.menuName, visitDataManager.mangoId
                            )
                            AppLog.logWithTag("visitTag", "activeName-no-isNullOrEmpty:$activeName")
                        }
                    } else {
                        AppLog.logWithTag("visitTag", "activeName-no-moduleId:" + visitDataManager.moduleId)
                        // Unlike the "edit" branch, this call also carries the image JSON
                        // modelStr, VisitData's moduleId and columnDataId.
                        PatientIntentLauncher.startAddPatientForResultWithIdCare(this@VisitActivity,
                            EDIT_PATIENT,
                            modelList,
                            modelStr,
                            visitDataManager.formMode,
                            menuXC.moduleId,
                            menuXC.visitId,
                            menuXC.checkModuleType,
                            menuXC.description,
                            visitDataManager.patientId,
                            visitDataManager.dataId,
                            visitDataManager.hostId,
                            visitDataManager.mangoId,
                            true,
                            menuXC.menuName,
                            1,
                            menuXC.activeName,
                            visitDataManager.totalCount,
                            visitDataManager.editStatus,
                            visitDataManager.columnId,
                            visitDataManager.moduleId,
                            visitDataManager.columnDataId,
                            menuXC.ocrSupplier,
                            false,
                            null,
                            null,
                            null,
                            null,
                            menuXC.isMedicineRecycle,
                            visitDataManager.patientName,
                            visitDataManager.patientNumber,
                            visitDataManager.visitDateRange
                        )
                    }
                }
            }
        }
    }


    /**
     * Pull-refresh, load-more, first-load and the base load view are all switched off. Loading
     * here is driven by onStart and by explicit refreshView or requestData calls.
     */
    override fun isRefreshEnabled(): Boolean = false

    override fun isLoadMoreEnabled(): Boolean = false

    override fun isFirstLoad(): Boolean = false

    override fun isShowLoad(): Boolean = false

    /**
     * Returns the current dataId and mangoId to the caller. Both may have been replaced by
     * copyData or by a child screen's result. onKeyDown sends the back key here too, so leaving
     * that way always sets this result.
     */
    override fun onNavigationClick() {
        val dataIntent = Intent()
        dataIntent.putExtra("data_id", visitDataManager.dataId)
        dataIntent.putExtra("mango_id", visitDataManager.mangoId)
        setResult(RESULT_OK, dataIntent)
        finish()
    }

    /**
     * Opens or closes the popup. The data is pushed on every tap, so it reflects the latest
     * buildMenuItems run.
     */
    override fun onRightIconClick() {
        if (rightWindow == null) {
            rightWindow = RightWindow(this@VisitActivity)
            rightWindow?.setOnItemClickListener(object : RightWindow.ItemClickListener {
                override fun onItemClick(itemData: TitleRes) {
                    handleMenuAction(itemData.titleId)
                }
            })
        }

        rightWindow?.updateData(visitDataManager.columnList)

        if (rightWindow!!.isShowing()) {
            rightWindow?.dismiss()
        } else {
            rightWindow?.showPopupWindow(findViewById<ImageView>(R.id.iv_right))
        }
    }

    /**
     * Maps the string resource id stored in each TitleRes from buildMenuItems to its action. An id
     * that is not listed here does nothing.
     */
    private fun handleMenuAction(action: Int) {
        when (action) {
            R.string.operate_history -> {
                // 操作历史
                OperateHistoryActivity.start(this@VisitActivity, visitDataManager.dataId)
            }

            R.string.commit_title -> {
                // 提交
                commitVisit()
            }

            R.string.sign -> {
                // 签名
                checkSignAndShow()
            }

            R.string.view_sign -> {
                // 查看签名
                viewSignature()
            }

            R.string.copy_data -> {
                // 复制数据
                copyData()
            }

            R.string.visit_back -> {
                // 退回
                VisitRepulseActivity.starter.start(this@VisitActivity, visitDataManager.dataId)
            }

            R.string.quick_photo -> {
                // 快速拍照
                QuickActivity.start(
                    this@VisitActivity,
                    visitDataManager.editStatus,
                    visitDataManager.patientId,
                    visitDataManager.dataId,
                    visitDataManager.visitId,
                    visitDataManager.visitDateRange
                )
            }

            R.string.loss -> {
                // Started for a result so that a RESULT_OK from the loss screen closes this visit
                // as well.
                LossActivity.start(this, visitDataManager.visitId, visitDataManager.patientId, visitDataManager.dataId,
                    REQUEST_CODE_LOSS
                )
            }

            R.string.visit_pass_btn -> {
                //通过
                passVisit()
            }
        }
    }

    /**
     * 构建菜单
     */
    private fun buildMenuItems() {
        // Rebuilt from scratch on every call, and the add order sets the popup order. Other roles
        // can get pass, sign or view sign, quick photo, commit, loss and copy; CRA and PM roles
        // can get pass and back; operate history goes last for every role.
        visitDataManager.columnList.clear()

        // itemIndex holds isShowVitPassBtn from the detail response. A value of 1 adds "pass" for
        // every role.
        if (visitDataManager.itemIndex == 1) {
            visitDataManager.columnList.add(
                TitleRes(
                    R.string.visit_pass_btn,
                    R.drawable.visit_pass
                )
            )
        }

        // Users who are CRA or PM skip this block and go to the else branch, which can only add
        // "back".
        if (!RoleChecker.instance.isCra && !RoleChecker.instance.isPm) {
            if (RoleChecker.instance.isPi) {
                // pageNumber holds dataStatus. Sign entries are considered only when it is neither
                // 0 nor 1. Example: a PI with dataStatus 2, no signatureId and editStatus 2 gets
                // "sign"; once a signatureId exists, "view_sign" appears whatever the editStatus.
                if (visitDataManager.pageNumber != 0 && 1 != visitDataManager.pageNumber) {
                    val signData = visitDataManager.signatureData
                    if (signData.isNullOrEmpty()) {
                        if (visitDataManager.editStatus != 3) {
                            visitDataManager.columnList.add(
                                TitleRes(
                                    R.string.sign,
                                    R.drawable.sign
                                )
                            )
                        }
                    } else {
                        visitDataManager.columnList.add(
                            TitleRes(
                                R.string.view_sign,
                                R.drawable.sign
                            )
                        )
                    }
                }
            }

            AppLog.logWithTag("configTag", "QuickPhoto:" + ConfigStore.config?.quickPhoto)
            // Added whenever the global config's quickPhoto is 1. With no config loaded, it is
            // never added.
            ConfigStore.config?.let {
                if (it.quickPhoto == 1) {
                    visitDataManager.columnList.add(
                        TitleRes(
                            R.string.quick_photo,
                            R.drawable.visit_camera
                        )
                    )
                }
            }

            // Example: dataStatus 1 makes commitAllowed true, and with isShowSubmit 1 and
            // editStatus 2 the commit entry is added. The status path only ever sets commitAllowed
            // to false, and only on a null result, so otherwise it keeps its earlier value.
            if (commitAllowed && visitDataManager.totalCount == 1) {
                // 可提交+可操作
                if (visitDataManager.editStatus != 3) {
                    visitDataManager.columnList.add(
                        TitleRes(
                            R.string.commit_title,
                            R.drawable.visit_commit
                        )
                    )
                }
            }

            // isSubmitted is true when the response's isShowLostBtn is 1, and it enables the loss
            // entry unless editStatus is 3.
            if (visitDataManager.isSubmitted) {
                if (visitDataManager.editStatus != 3) {
                    visitDataManager.columnList.add(
                        TitleRes(
                            R.string.loss,
                            R.drawable.visit_commit
                        )
                    )
                }
            }

            // The copy entry needs all of: a CRC or leader role, pageNumber not 2, dataCount 2 and
            // maxCount 1. dataCount and maxCount come from VisitData as built from the intent,
            // since nothing here assigns them.
            if (RoleChecker.instance.isCrcOrLeader) {
                if (visitDataManager.pageNumber != 2) {
                    if (visitDataManager.dataCount == 2) {
                        if (visitDataManager.maxCount == 1) {
                            visitDataManager.columnList.add(
                                TitleRes(
                                    R.string.copy_data,
                                    R.drawable.copy
                                )
                            )
                        }
                    }
                }
            }
        } else {
            // CRA or PM users get "back" only when pageNumber is 2 and editStatus is not 3.
            if (visitDataManager.pageNumber == 2) {
                if (visitDataManager.editStatus != 3) {
                    visitDataManager.columnList.add(
                        TitleRes(
                            R.string.visit_back,
                            R.drawable.visit_back
                        )
                    )
                }
            }
        }

        // Operate history is added for every role whenever dataStatus is neither 0 nor 1.
        if (visitDataManager.pageNumber != 0 && 1 != visitDataManager.pageNumber) {
            visitDataManager.columnList.add(
                TitleRes(
                    R.string.operate_history,
                    R.drawable.opera_icon
                )
            )
        }

        // With no entries, the right icon is hidden, so the user never opens an empty popup.
        if (visitDataManager.columnList.size == 0) {
            setRightIconVisible(false)
        } else {
            setRightIconVisible(true)
        }
    }

    /**
     *  正式提交确认弹框
     */
    override fun onRightTextClick() {
        // A tap while the dialog is showing closes it. The confirm listener is set again on every
        // tap and replaces the previous one.
        if (reportConfirmDialog == null) {
            reportConfirmDialog = TipsDialog(this)
        }

        reportConfirmDialog?.setConfirmListener {
            reportConfirmDialog?.dismiss()
            // The dialog is closed before the request starts, so only the loading dialog stays on
            // screen.
            submitData()
        }

        if (reportConfirmDialog!!.isShowing) {
            reportConfirmDialog?.dismiss()
        } else {
            reportConfirmDialog?.show()
            reportConfirmDialog?.updateTitle("提示")
            reportConfirmDialog?.updateContent("确定已完善报告吗？")
            reportConfirmDialog?.updateConfirmText("确定")
            reportConfirmDialog?.setShowCancel(true)
        }
    }

    /**
     * 正式提交
     */
    private fun submitData() {
        showLoadingDialog()
        // Uploads by dataId only. On success it shows the server's message but does not reload the
        // grid or the menu.
        PatientRepository.getInstance().uploadData(visitDataManager.dataId, object : MessageResultCallback<Any?> {

            override fun onSubscribe(c: Disposable?) {
                this@VisitActivity.addSubscription(c)
            }

            override fun onSuccessWithMessage(result: Any?, message: String?) {
                dismissLoadingDialog()
                ToastUtils.show(message)
            }

            override fun onError(tips: String?) {
                dismissLoadingDialog()
                ToastUtils.show(tips)
            }
        })
    }

    /**
     * Runs on the first start and again after every return from a child screen, so module statuses
     * and the visit name are fetched again each time.
     */
    override fun onStart() {
        super.onStart()
        //重新进入刷新下模块状态
        refreshView()
        loadWorkflowStatus()
    }

    /**
     * Only a non-empty server name replaces the title. Errors are ignored, leaving the current
     * title in place.
     */
    private fun loadWorkflowStatus() {
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.instance.apiService.getVisitName(visitDataManager.dataId),
            object : LoadCallback<VisitNameHolder> {
                override fun onSubscribe(c: Disposable?) {
                    this@VisitActivity.addSubscription(c)
                }

                override fun onSuccess(data: VisitNameHolder?) {
                    val name = data?.visitName
                    if (!name.isNullOrEmpty()) {
                        visitDataManager.visitName = name
                        initTitle()
                    }
                }

                override fun onError(tips: String?) {
                }
            }
        )
    }

    /**
     * 加载访视信息
     */
    private fun loadVisitInfo() {
        // With no dataId, the status path runs, and an empty menu list only adds a toast before
        // it. With a dataId, the full detail path runs instead.
        val dataId: String? = visitDataManager.dataId
        if (dataId.isNullOrEmpty()) {
            if (visitDataManager.itemList.isNullOrEmpty()) {
                ToastUtils.show(getString(R.string.no_list_of_visit))
            }
            loadVisitStatus()
        } else {
            loadVisitDetail()
        }
    }

    /**
     * 加载访视状态
     */
    private fun loadVisitStatus() {
        // Status path, used when there is no dataId. It sets submit and loss flags and builds the
        // grid from the module ids the server returns.
        PatientRepository.getInstance().loadPatientVisit(
            visitDataManager.patientId,
            visitDataManager.visitId,
            object : LoadCallback<VisitResponse.VisitData?> {
                override fun onSubscribe(c: Disposable?) {
                    this@VisitActivity.addSubscription(c)
                }

                override fun onSuccess(result: VisitResponse.VisitData?) {
                    dismissLoadingDialog()
                    AppLog.logWithTag("moduleTag", "data:$result")
                    // A null result leaves the grid untouched, disables commit and rebuilds the
                    // menu from the VisitData values already set.
                    if (result == null) {
                        commitAllowed = false
                        buildMenuItems()
                        return
                    }
                    try {
                        // Child-menu JSON passed in by a parent VisitActivity replaces the list
                        // from MenuDataHelper. If parsing fails, the earlier list stays.
                        val detailJson = visitDataManager.childMenuList
                        if (!detailJson.isNullOrEmpty()) {
                            visitDataManager.itemList = JsonHelper.getInstance().gson
                                .fromJson(detailJson, object : GsonTypeToken<List<MenuItem>>() {}.type)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    AppLog.logWithTag("moduleTag", "IsShowLostBtn:${result.isShowLostBtn},IsShowSubmit:" + result.isShowSubmit)
                    visitDataManager.isSubmitted = result.isShowLostBtn == 1
                    visitDataManager.totalCount = result.isShowSubmit
                    // buildMenusFromIds combines the server's moduleIds with itemList, and
                    // handleListData puts the result in the grid.
                    handleListData(MenuDataHelper.instance.buildMenusFromIds(result.moduleIds, visitDataManager.itemList))
                    buildMenuItems()
                }

                override fun onError(tips: String?) {
                    dismissLoadingDialog()
                }
            }
        )
    }

    /**
     * 加载访视详情
     */
    private fun loadVisitDetail() {
        // Uses the first role in the project's roleList. Missing project or roles give empty
        // strings.
        var roleName = ""
        var roleId = ""
        var projectId = ""
        ProjectStore.project?.let {
            it.roleList?.let { roles ->
                if (roles.size > 0) {
                    val role = roles[0]
                    roleName = role.roleName.orEmpty()
                    roleId = role.id.orEmpty()
                }
            }
            projectId = it.id.orEmpty()
        }

        DataRequester.instance.loadWithSimpleListener(
            ApiClient.instance.apiService.getVisitData(
                ProjectStore.loginInfo?.userId, projectId, visitDataManager.dataId,
                roleName, roleId
            ), object : LoadCallback<MedicalRecord?> {
                override fun onSubscribe(c: Disposable?) {
                    this@VisitActivity.addSubscription(c)
                }

                override fun onSuccess(result: MedicalRecord?) {
                    dismissLoadingDialog()
                    // 解析detailJson字段
                    try {
                        val detailJson = visitDataManager.childMenuList
                        if (!detailJson.isNullOrEmpty()) {
                            visitDataManager.itemList = JsonHelper.getInstance().gson
                                .fromJson(detailJson, object : GsonTypeToken<List<MenuItem>>() {}.type)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The grid is filled before the null check, so a null result still gets a grid
                    // from buildMenuLists, then a toast, while VisitData and the menu stay
                    // unchanged.
                    handleListData(MenuDataHelper.instance.buildMenuLists(result, visitDataManager.itemList))

                    if (result == null) {
                        ToastUtils.show(getString(R.string.no_return_list))
                        return
                    }

                    // dataJson is kept in visitId2 and later sent as "Data" when signing.
                    // signatureId decides between the sign and view-sign entries, and dataStatus
                    // becomes pageNumber.
                    visitDataManager.visitId2 = result.dataJson
                    visitDataManager.signatureData = result.signatureId
                    visitDataManager.pageNumber = result.dataStatus
                    visitDataManager.itemIndex = result.isShowVitPassBtn
                    visitDataManager.totalCount = result.isShowSubmit
                    visitDataManager.formMode = result.isEdit
                    // Example: dataStatus 0 or 1 gives true, while 2 gives false.
                    commitAllowed = visitDataManager.pageNumber == 0 || visitDataManager.pageNumber == 1
                    visitDataManager.isSubmitted = result.isShowLostBtn == 1
                    buildMenuItems()
                }

                override fun onError(tips: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(tips)
                }
            }
        )
    }

    /**
     * 保存签名
     */
    private fun saveSignImage(signImg: String) {
        // signImg is the pushed file path handed over by uploadSignImage. The body carries the
        // stored signature key and the same device value "2" that fetchSignKey registers with.
        val body: MutableMap<String, Any?> = HashMap()
        val loginInfo = ProjectStore.loginInfo
        body["userId"] = loginInfo?.userId
        body["UserName"] = loginInfo?.loginName
        body["Key"] = AppPreferences.signatureKey
        body["DataId"] = visitDataManager.dataId
        body["device"] = "2"
        body["Data"] = visitDataManager.visitId2
        body["RealName"] = loginInfo?.realName
        body["SignImg"] = signImg
        body["Remark"] = "确认签名"

        DataRequester.instance.loadSingleWithStatus(
            ApiClient.instance.apiService.signDocument(body),
            object : ResultCallback<String?> {
                override fun onSubscribe(c: Disposable?) {
                    this@VisitActivity.addSubscription(c)
                }

                override fun onSuccess(result: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show("签名保存成功")
                    // The returned string is the signature id, which commitSignId attaches to this
                    // visit.
                    commitSignId(result)
                }

                // A code of 0 is handled as an expired local key. The stored key and date are
                // cleared so checkSignAndShow will not reuse them, SMS verification starts again
                // and the signature pad closes. Any other code only shows the server's tip.
                override fun onCodeResult(code: Int, tips: String?) {
                    dismissLoadingDialog()
                    if (code == 0) {
                        AppPreferences.signatureKey = ""
                        AppPreferences.signatureDate = ""
                        ToastUtils.show("本地签名已过期,请重新获取")
                        showMobileDialog()
                        try {
                            signPopup?.dismiss()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        ToastUtils.show(tips)
                    }
                }
            }
        )
    }

    /**
     * 上传签名
     */
    private fun uploadSignImage(saveData: String) {
        // saveData is the local bitmap file. onPathReady receives the pushed path and starts the
        // signing request, then closes the pad. onError only hides the loading dialog, and
        // progress updates are ignored.
        FilePushManager.pushFromActivity(
            this@VisitActivity, saveData, object : FileTransferListener {
                override fun onError(tips: String?) {
                    dismissLoadingDialog()
                }

                override fun onPathReady(filePath: String) {
                    saveSignImage(filePath)

                    try {
                        signPopup?.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onProgress(progress: Int) {
                }
            }, false, PushFileRouteType.PUSH_FILE_TO_ALI
        )
    }

    /**
     * 获取签名密钥
     */
    private fun fetchSignKey() {
        // Reached only after bindMobile has verified an SMS code. It registers for a new signature
        // key with this user and device "2".
        val body: MutableMap<String, Any?> = HashMap()
        body["userId"] = ProjectStore.loginInfo?.userId
        body["device"] = "2"

        DataRequester.instance.loadSingleData(
            ApiClient.instance.apiService.registerSignature(body),
            object : LoadCallback<String?> {
                override fun onSubscribe(c: Disposable?) {
                    this@VisitActivity.addSubscription(c)
                }

                override fun onSuccess(result: String?) {
                    dismissLoadingDialog()

                    // An empty key hides the loading dialog but stores nothing, and the verify
                    // dialog stays open.
                    if (result.isNullOrEmpty()) {
                        return
                    }

                    AppPreferences.signatureKey = result
                    // The minute-level timestamp lets checkSignAndShow reuse this key for the rest
                    // of the same calendar day.
                    AppPreferences.signatureDate = TimeUtil.instance.formatDate(Date(), "yyyy-MM-dd HH:mm") // read back by parseDateTime
                    ToastUtils.show("获取签名密钥成功")

                    if (mobileDialog != null) {
                        if (mobileDialog!!.isShowing()) {
                            mobileDialog?.dismiss()
                        }
                    }

                    // With the new key stored, the verify dialog is closed and the signature pad
                    // opens directly.
                    openSignPopup()
                }

                override fun onError(tips: String?) {
                    dismissLoadingDialog()
                }
            }
        )
    }

    /**
     * 提交签名
     */
    private fun commitSignId(signId: String?) {
        // Links the signature id to this visit. Success closes the screen with RESULT_OK but
        // without the data_id and mango_id extras that onNavigationClick adds.
        showLoadingDialog()
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.instance.apiService.signVisit(
                ProjectStore.loginInfo?.userId,
                visitDataManager.dataId,
                signId
            ), object : LoadCallback<Any?> {
                override fun onSubscribe(c: Disposable?) {
                    this@VisitActivity.addSubscription(c)
                }

                override fun onSuccess(result: Any?) {
                    dismissLoadingDialog()
                    setResult(RESULT_OK)
                    finish()
                }

                override fun onError(tips: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(tips)
                }
            }
        )
    }

    /**
     * 获取验证码
     */
    private fun verifyMobile(phoneNumber: String?) {
        // Requests an SMS code for the number shown in the verify dialog.
        showLoadingDialog()
        // 发送短信验证码
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.instance.apiService.sendGeneralSms(phoneNumber),
            object : LoadCallback<Any?> {
                override fun onSubscribe(c: Disposable?) {
                    this@VisitActivity.addSubscription(c)
                }

                override fun onSuccess(result: Any?) {
                    dismissLoadingDialog()

                    // The countdown starts only if the verify dialog is still open when the SMS
                    // request succeeds.
                    if (mobileDialog != null && mobileDialog!!.isShowing()) {
                        mobileDialog?.startCountDown()
                    }
                }

                override fun onError(tips: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(tips)
                }
            }
        )
    }


    /**
     * 更改背景
     */
    private fun setWindowAlpha(alpha: Float) {
        // Dims the whole activity window. openSignPopup sets 0.75 and the popup's dismiss listener
        // restores 1.0.
        val lp: WindowManager.LayoutParams = window.attributes
        lp.alpha = alpha
        window.attributes = lp
    }

    /**
     * 保存签名
     */
    private fun confirmSign() {
        // Built once. If the pad has no bitmap, confirming does nothing and no loading dialog
        // appears.
        if (confirmDialog == null) {
            confirmDialog = AlertDialog.Builder(
                this,
                android.R.style.Theme_Material_Light_Dialog_Alert
            )
                .setMessage(getString(R.string.confirm_sign))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm) { _, _ ->
                    confirmDialog?.dismiss()
                    signPad?.signatureBitmap?.let {
                        // The loading dialog shown here stays up through the push and is dismissed
                        // by saveSignImage's callbacks or by a push error.
                        showLoadingDialog()
                        // 保存文件
                        val signImgPath = BitmapUtils.saveBitmapToFile(it)
                        // 上传签名
                        uploadSignImage(signImgPath)
                    }
                }.create()
        }

        if (!confirmDialog!!.isShowing) {
            confirmDialog?.show()
        }
    }

    /**
     * A null signature shows nothing, and the loading dialog has already been dismissed by the
     * caller.
     */
    private fun showDetailDialog(data: Signature?) {
        if (data == null) {
            return
        }

        if (detailDialog == null) {
            detailDialog = SignDetailDialog(this)
        }

        // Data is bound only when the dialog is newly shown. A tap while it is already open keeps
        // the old content.
        if (!detailDialog!!.isShowing) {
            detailDialog?.show()
            detailDialog?.bindData(data)
        }
    }

    @SuppressLint("InflateParams")
    private fun openSignPopup() {
        // Built once at full width and half the screen height; for example, a 2000 px tall display
        // gives a 1000 px popup. Because it is focusable and outside-touchable, a tap outside
        // dismisses it, and the dismiss listener restores the window alpha.
        if (signPopup == null) {
            // 获取屏幕宽和高的管理类
            val dm = DisplayMetrics()
            // 获取到默认显示的相关参数
            windowManager.defaultDisplay.getMetrics(dm)
            val widthPixel = ViewGroup.LayoutParams.MATCH_PARENT
            val heightPixel = dm.heightPixels / 2
            signPopup = PopupWindow(widthPixel, heightPixel)
            val view = LayoutInflater.from(this).inflate(R.layout.layout_sign_pop, null)
            signPad = view.findViewById(R.id.sp_sign)

            signPopup?.setFocusable(true)
            signPopup?.setOutsideTouchable(true)

            signPopup?.setContentView(view)
            signPopup?.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    setWindowAlpha(1.0f)
                }
            })

            view.findViewById<View>(R.id.tv_re_sign)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        signPad?.clear()
                    }
                })

            view.findViewById<View>(com.lordator.anesthesia.R.id.tv_confirm)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        confirmSign()
                    }
                })
        }

        // Cleared on every open so an earlier drawing is never submitted.
        signPad?.clear()

        setWindowAlpha(0.75f)
        signPopup?.showAtLocation(findViewById<View>(com.lordator.anesthesia.R.id.ll_group), Gravity.BOTTOM, 0, 0)
    }

    /**
     * false only shows a success toast. true opens a tips dialog with the server's message that
     * has no cancel button and cannot be closed by touching outside.
     */
    private fun showCommitDialog(isShowWindow: Boolean, msg: String?) {
        if (!isShowWindow) {
            ToastUtils.show(getString(R.string.commit_successful_mode))
        } else {
            if (commitDialog == null) {
                commitDialog = TipsDialog(this)
            }

            if (!commitDialog!!.isShowing) {
                commitDialog?.show()
                commitDialog?.setCanceledOnTouchOutside(false)
                commitDialog?.setShowCancel(false)
                commitDialog?.updateContent(msg)
                commitDialog?.setConfirmListener {
                    commitDialog?.dismiss()
                }
                // Whichever way the dialog closes, commit is disabled and the list reloads.
                commitDialog?.setOnDismissListener {
                    commitAllowed = false
                    refreshView()
                }
            }
        }
    }

    /**
     * 显示手机号
     */
    private fun showMobileDialog() {
        // When mobile is missing or "无", loginName is used instead if IdCardValidator.isMobile
        // accepts it. If neither gives a number, the user is asked to bind a phone and no dialog
        // opens.
        var phoneNumber: String? = ProjectStore.loginInfo?.mobile
        if (phoneNumber.isNullOrEmpty() || "无" == phoneNumber) {
            val loginName = ProjectStore.loginInfo?.loginName
            if (IdCardValidator.isMobile(loginName)) {
                phoneNumber = loginName
            }
        }
        if (phoneNumber.isNullOrEmpty()) {
            ToastUtils.show("请先绑定手机号")
            return
        }

        if (mobileDialog == null) {
            mobileDialog = VerifyCodeDialog(this)
        }

        if (!mobileDialog!!.isShowing) {
            mobileDialog?.show()
            mobileDialog?.setPhone(phoneNumber)
            // Registered each time the dialog is newly shown, capturing the number chosen above
            // for the SMS request.
            mobileDialog?.setObtainListener(object : VerifyCodeDialog.VerifyListener {
                override fun onObtainCode() {
                    verifyMobile(phoneNumber)
                }

                override fun onSubmit(mobile: String, code: String) {
                    bindMobile(mobile, code)
                }
            })

        }
    }

    /**
     * Checks the SMS code. On success the loading dialog stays up until fetchSignKey's callback
     * dismisses it.
     */
    private fun bindMobile(mobile: String?, code: String?) {
        showLoadingDialog()

        DataRequester.instance.loadWithSimpleListener(
            ApiClient.instance.apiService.checkGeneralSms(mobile, code),
            object : LoadCallback<Any?> {
                override fun onSubscribe(c: Disposable?) {
                    this@VisitActivity.addSubscription(c)
                }

                override fun onSuccess(result: Any?) {
                    fetchSignKey()
                }

                override fun onError(tips: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(tips)
                }
            }
        )
    }

    /**
     * 检查签名
     */
    private fun checkSignAndShow() {
        // The pad opens directly only when a key is stored and its saved date parses to the same
        // calendar day as now. Example: a key saved yesterday at 23:50 falls on a different day,
        // so the SMS flow runs again.
        val signData = AppPreferences.signatureKey
        if (signData.isNullOrEmpty()) {
            showMobileDialog()
            return
        }
        val dateString = AppPreferences.signatureDate
        val signDate: Date? = TimeUtil.instance.parseDateTime(dateString)
        if (signDate != null) {
            val isSame = TimeUtil.instance.isSameDay(signDate.time, Date().time)
            if (isSame) {
                openSignPopup()
                return
            }
        }

        showMobileDialog()
    }

    /**
     * 查看签名
     */
    private fun viewSignature() {
        // signatureData is the signatureId stored by loadVisitDetail, and the view-sign entry
        // exists only when it is non-empty.
        showLoadingDialog()
        val signId = visitDataManager.signatureData
        DataRequester.instance.loadSingleData(
            ApiClient.instance.apiService.getSignature(signId),
            object : LoadCallback<Signature?> {
                override fun onSubscribe(c: Disposable?) {
                    this@VisitActivity.addSubscription(c)
                }

                override fun onSuccess(result: Signature?) {
                    dismissLoadingDialog()
                    showDetailDialog(result)
                }

                override fun onError(tips: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(tips)
                }
            }
        )
    }

    /**
     * 通过访视
     */
    private fun passVisit() {
        // Approves all tasks of this visit using the first role of the project. Missing ids are
        // sent as empty strings.
        showLoadingDialog()
        val project = ProjectStore.project
        var projectId = ""
        var roleId = ""
        var roleName = ""
        if (project != null) {
            projectId = project.id.orEmpty()
            val roles = project.roleList
            if (!roles.isNullOrEmpty()) {
                roleId = roles[0].id.orEmpty()
                roleName = roles[0].roleName.orEmpty()
            }
        }
        val dataId = visitDataManager.dataId.orEmpty()
        val userId = ProjectStore.loginInfo?.userId.orEmpty()
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.instance.apiService.passAllVisitTasks(
                projectId,
                dataId,
                userId,
                roleId,
                roleName
            ), object : LoadCallback<Any?> {
                override fun onSubscribe(c: Disposable?) {
                    this@VisitActivity.addSubscription(c)
                }

                override fun onSuccess(result: Any?) {
                    dismissLoadingDialog()
                    ToastUtils.show("通过成功!")
                    // Reloads so the menu and statuses reflect the approval.
                    refreshView()
                }

                override fun onError(tips: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(tips)
                }
            }
        )
    }

    /**
     * 提交访视
     */
    private fun commitVisit() {
        // Submits the visit with the first role's name and id. The dataId is sent in the visitId
        // slot.
        showLoadingDialog()
        val projectConfig = ProjectStore.project
        var role = ""
        var roleId = ""
        projectConfig?.roleList?.let {
            if (it.isNotEmpty()) {
                roleId = it[0].id.orEmpty()
                role = it[0].roleName.orEmpty()
            }
        }
        val visitId = visitDataManager.dataId
        val loginInfo = ProjectStore.loginInfo
        DataRequester.instance.loadWithStatusListener(
            ApiClient.instance.apiService.commitVisit(
                role,
                roleId,
                visitId,
                loginInfo?.userId,
                projectConfig?.id
            ), object : ResultCallback<Any?> {
                override fun onSubscribe(c: Disposable?) {
                    this@VisitActivity.addSubscription(c)
                }

                override fun onSuccess(result: Any?) {
                    dismissLoadingDialog()
                    // Success shows a toast, disables commit and reloads so the commit entry
                    // disappears.
                    showCommitDialog(false, null)
                    commitAllowed = false
                    refreshView()
                }

                override fun onCodeResult(code: Int, tips: String?) {
                    dismissLoadingDialog()
                    // A code of 2 shows the server's message in the blocking commit dialog. Any
                    // other code becomes a toast.
                    if (code == 2) {
                        showCommitDialog(true, tips)
                    } else {
                        ToastUtils.show(tips)
                    }
                }
            }
        )
    }

    /**
     * 复制数据
     */
    private fun copyData() {
        // Copies visit data into a new record for the same patient and visit.
        showLoadingDialog()
        val project = ProjectStore.project
        var roleId = ""
        project?.roleList?.let {
            if (it.isNotEmpty()) {
                roleId = it[0].id.orEmpty()
            }
        }
        val projectId = project?.id
        val loginInfo = ProjectStore.loginInfo
        val patientId = visitDataManager.patientId
        val visitId = visitDataManager.visitId
        val dataId = visitDataManager.dataId
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.instance.apiService.copyVisitData(projectId, loginInfo?.userId, roleId, patientId, visitId, dataId),
            object : LoadCallback<DataRef?> {
                override fun onSubscribe(c: Disposable?) {
                    this@VisitActivity.addSubscription(c)
                }

                override fun onSuccess(result: DataRef?) {
                    dismissLoadingDialog()
                    ToastUtils.show(getString(R.string.copy_successful))
                    // The copied record's id replaces the current one. A null result clears
                    // dataId, so the next loadVisitInfo takes the status path.
                    visitDataManager.dataId = result?.dataId
                    refreshView()
                }

                override fun onError(tips: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(tips)
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        AppLog.logWithTag(
            "patientResultTag",
            "requestCode:$requestCode,resultCode:$resultCode"
        )

        // Only RESULT_OK with extras updates the ids and reloads. A cancelled result, or one
        // without extras, leaves the screen as it was.
        if (requestCode == EDIT_PATIENT && resultCode == RESULT_OK) {
            if (data != null) {
                val dataId = data.getStringExtra("data_id")
                val mangoId = data.getStringExtra("mango_id")
                AppLog.logWithTag("patientResultTag", "dataId:$dataId,mangoId:$mangoId")

                // Empty or missing extras keep the previous ids rather than clearing them.
                if (!dataId.isNullOrEmpty()) {
                    visitDataManager.dataId = dataId
                }

                if (!mangoId.isNullOrEmpty()) {
                    visitDataManager.mangoId = mangoId
                }
                // 刷新页面
                requestData()
            }
        } else if (requestCode == REQUEST_CODE_LOSS && resultCode == RESULT_OK) {
            // 失访返回,直接关闭页面
            finish()
        }
    }

    /**
     * The back key is consumed and routed through onNavigationClick, so the caller always receives
     * the current ids.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onNavigationClick()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
