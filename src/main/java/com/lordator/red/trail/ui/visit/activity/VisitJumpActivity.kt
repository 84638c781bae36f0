/*
 * Shows a paged list of visit groups for one patient and lets the user open a record, delete one,
 * or start a new one. initListener builds the intent-backed VisitJumpData and looks up the menu
 * configuration by visitId. Any method that reads visitJumpDataManager needs initListener to have
 * run first. loadData fetches pages of 10 groups, and handleListData either replaces the adapter
 * list or merges groups that share a visitName. Child taps go to an entry form or a question
 * screen depending on the record's visitStatus. Deletion first succeeds on the server, then
 * removes the child locally and drops any group left empty.
 */
package com.lordator.red.trail.ui.visit.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import app.callback2.LoadCallback
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.AppLog
import app.common.ToastUtils
import app.config.JsonHelper
import app.common.AppConstants.ProjectStore
import app.listener.ItemClickAction
import app.dialog.PhotoSourceDialog
import app.field.AfterSubmissionLauncher
import app.menu.MenuDataHelper
import app.model4.SkipVisitResult
import app.model4.VisitGroup
import app.model4.VisitNameHolder
import app.model4.VisitTable
import io.reactivex.disposables.Disposable
import app.network.ApiClient
import app.network.DataRequester
import app.patient.intake.PatientIntentLauncher
import app.task.QuestionMode
import app.visit2.VisitJumpData
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseRecActivity
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.visit.adapter.VisitJumpAdapter
import medical.visit.model.VersionInfo

/**
 * 跳转随访
 */
@Suppress("DEPRECATION")
class VisitJumpActivity : BaseRecActivity<VisitGroup>(), VisitJumpAdapter.OnItemChildListener {
    /**
     * Menu configuration for this visit, found in MenuDataHelper. When it is null, the add button
     * stays hidden, openCurrentVisit shows a toast and returns, and child taps do nothing.
     */
    private var visitData: VersionInfo? = null

    /**
     * Assigned only in initListener. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var visitJumpDataManager: VisitJumpData

    /**
     * Left empty on purpose, because row taps are handled through onChildClick and
     * onChildMoreClick.
     */
    override fun onItemClick2(position: Int) {
    }

    override fun initView2() {
        super.initView2()
        // The visit name arrives asynchronously. The updateAddButton call below first uses the
        // intent's visitName, and loadJumpData calls it again if the server returns a non-empty
        // name.
        loadJumpData()
        updateAddButton()

    }

    override fun initData() {
        super.initData()
        val rlAdd = findViewById<LinearLayout>(R.id.rl_add)
        // Taps that come within 300 ms of the last accepted tap are ignored, so the add form is
        // not opened twice.
        rlAdd?.setOnClickListener(ThrottledClickListener(rlAdd, 300) {
            openCurrentVisit()
        })
    }

    /**
     * Opens a blank entry form for a new visit. It combines the first menu entry with the intent
     * data, and passes a null dataJson and empty dataId and sqlId because no record exists yet.
     */
    private fun openCurrentVisit() {
        val menuTitle = visitData

        if (menuTitle == null) {
            ToastUtils.show("获取数据列表为空")
            return
        }
        val menuTable = menuTitle.menuList

        // An empty menu list returns without a toast, unlike a null visitData.
        if (menuTable.isNullOrEmpty()) return
        // Only the first menu entry is ever used, both here and in onChildClick.
        val menuChild = menuTable[0]

        val moduleId = menuChild.moduleId
        val visitId = menuChild.visitId
        val patientId = visitJumpDataManager.patientId
        val hostId = visitJumpDataManager.hostId
        val visitType = menuChild.menuName
        val type = menuChild.activeName
        val editStatus = visitJumpDataManager.editStatus
        val columnId = visitJumpDataManager.columnId
        val supplier = menuChild.ocrSupplier
        val checkModuleType = menuChild.checkModuleType
        val medicineRecycle = menuChild.isMedicineRecycle
        val description = menuChild.description
        val emptyExtra = visitJumpDataManager.emptyExtra
        val columnDataId = visitJumpDataManager.columnDataId
        val patientName = visitJumpDataManager.patientName
        val patientNumber = visitJumpDataManager.patientNumber

        // Despite its name, this holds the visit name and is passed as visitName.
        val patientName1 = visitJumpDataManager.visitName

        PatientIntentLauncher.startAddPatientWithColumns(
            context = this,
            dataJson = null,
            imgStr = null,
            moduleId = moduleId,
            visitId = visitId,
            patientId = patientId,
            dataId = "",
            hostId = hostId,
            sqlId = "",
            isShowPhoto = true,
            title = visitType,
            indexIntent = 1,
            activityName = type,
            isShowSubmit = 1,
            editStatus = editStatus,
            columnId = columnId,
            ocrSupplier = supplier,
            addNewPatient = false,
            checkModuleType = checkModuleType,
            isLoadMedicine = medicineRecycle,
            tips = description,
            columnModuleIdStr = emptyExtra,
            columnDataIdStr = columnDataId,
            patientName = patientName,
            patientNumber = patientNumber,
            visitName = patientName1
        )

    }

    @SuppressLint("SetTextI18n")
    private fun updateAddButton() {
        // A null visitData counts as false, so the button is hidden until a configuration with
        // isVisitAdd is found.
        if (visitData?.isVisitAdd == true) {
            findViewById<LinearLayout>(R.id.rl_add).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_add)?.apply {
                // The label follows visitJumpDataManager.visitName, so it changes after
                // loadJumpData overwrites that name.
                text = "添加${visitJumpDataManager.visitName}"
            }
        } else {
            findViewById<LinearLayout>(R.id.rl_add).visibility = View.GONE
        }
    }


    override fun initListener() {
        // Everything derived from the intent lives here: patientId, visitId, hostId, dataId,
        // editStatus and the rest. loadData, getTitleText and both launchers depend on it.
        visitJumpDataManager = VisitJumpData(intent)

        val menuDataHelper = MenuDataHelper.instance
        // visitData is set here, so createAdapter and updateAddButton only see it if they run
        // after this line.
        visitData = menuDataHelper.findVisitById(visitJumpDataManager.visitId)

    }

    /**
     * Removes groups whose dataJson is null or empty, pushes the remaining list back to the
     * adapter and refreshes the empty/content state. For example, groups A with two children and B
     * with none leave only A.
     */
    private fun removeEmptyGroups() {
        val groups = getDataList() ?: return
        if (groups.isEmpty()) return
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // same list.
        val iterator: MutableIterator<VisitGroup> = groups.iterator()
        while (iterator.hasNext()) {
            val group = iterator.next()
            val children = group.dataJson
            if (children.isNullOrEmpty()) {
                iterator.remove()
            }
        }
        adapter?.setData(groups)
        refreshContentState()
    }

    /**
     * Chooses the destination screen from the tapped child's visitStatus. Menu fields come from
     * the first menu entry, and record fields come from the child itself.
     */
    override fun onChildClick(groupPosition: Int, childPosition: Int) {

        // 1. 获取菜单数据（menuList）
        val menuTable = visitData?.menuList
        if (menuTable.isNullOrEmpty()) return
        val menuChild = menuTable[0]

        // 2. 获取当前随访组数据
        val group = getItem(groupPosition)
        if (group == null) return

        // 3. 获取随访子项列表
        val children = group.dataJson
        // An out-of-range childPosition, or a group without children, ignores the tap.
        if (children.isNullOrEmpty() || childPosition >= children.size || childPosition < 0) {
            return // 索引越界保护
        }
        // 4. 获取当前点击的随访子项
        val child = children[childPosition]

        // 5. 解析动态字段（VisitCollection）
        val visitCollectionList = child.moduleCollection
        // Only the first moduleCollection entry supplies field values. When there is none, the
        // fields JSON is built from null.
        val visitCollection = if (!visitCollectionList.isNullOrEmpty()) {
            visitCollectionList[0]
        } else {
            null
        }

        // 6. 构建参数
        val images = JsonHelper.instance.listToJson(child.images)


        // A status of 1 reopens the entry form prefilled with the saved fields, images, dataId and
        // recordId. Any other status opens the question-mode screen instead.
        if (child.visitStatus == 1) {

            val sqlFields = JsonHelper.instance.listToJson(visitCollection?.fieldCollection)
            val moduleId = menuChild.moduleId
            val visitId = menuChild.visitId
            val patientId = child.patientId
            val dataId = child.dataId
            val hostId = visitJumpDataManager.hostId
            // The child's recordId is forwarded as sqlId.
            val mongoId = child.recordId
            val visitName = menuChild.menuName
            val visitType = menuChild.activeName
            val editStatus = visitJumpDataManager.editStatus
            val columnId = visitJumpDataManager.columnId
            val supplier = menuChild.ocrSupplier
            val checkModuleType = menuChild.checkModuleType
            val medicineRecycle = menuChild.isMedicineRecycle
            val description = menuChild.description
            val columnDataId = child.columnDataId
            val patientName = visitJumpDataManager.patientName
            val patientNumber = visitJumpDataManager.patientNumber

            val patientName1 = visitJumpDataManager.visitName
            PatientIntentLauncher.startAddPatientWithColumns(
                context = this,
                dataJson = sqlFields,
                imgStr = images,
                moduleId = moduleId,
                visitId = visitId,
                patientId = patientId,
                dataId = dataId,
                hostId = hostId,
                sqlId = mongoId,
                isShowPhoto = true,
                title = visitName,
                indexIntent = 1,
                activityName = visitType,
                isShowSubmit = 1,
                editStatus = editStatus,
                columnId = columnId,
                ocrSupplier = supplier,
                addNewPatient = false,
                checkModuleType = checkModuleType,
                isLoadMedicine = medicineRecycle,
                tips = description,
                columnModuleIdStr = null,
                columnDataIdStr = columnDataId,
                patientName = patientName,
                patientNumber = patientNumber,
                visitName = patientName1
            )
        } else {
            // orEmpty turns missing ids and names into empty strings. mongoId and the flags are
            // passed through as they are.
            val mode = QuestionMode().apply {
                this.moduleId = menuChild.moduleId.orEmpty()
                this.visitId = menuChild.visitId.orEmpty()
                this.visitName = visitJumpDataManager.visitName.orEmpty()
                this.moduleName = menuChild.menuName.orEmpty()
                this.dataId = child.dataId.orEmpty()
                this.patientId = child.patientId.orEmpty()
                this.mongoId = child.recordId
                this.editStatus = visitJumpDataManager.editStatus
                this.hostIdStr = visitJumpDataManager.hostId
                this.checkModuleType = menuChild.checkModuleType
                this.isMedicineRecycle = menuChild.isMedicineRecycle

            }



            // Photo input is shown for every activeName except the exact string "edit".
            AfterSubmissionLauncher.launch(
                this,
                mode,
                menuChild.activeName,
                isShowPhoto = menuChild.activeName != "edit",
                ocrSupplier = menuChild.ocrSupplier
            )
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_visit_jump
    }

    override fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(this)
    }

    override fun createAdapter(): BaseRecAdapter<VisitGroup> {
        // The add flag is read once, when the adapter is created. A visitData set later does not
        // change the adapter.
        return VisitJumpAdapter(visitData?.isVisitAdd == true).also {
            it.onItemChildListener = this
        }
    }

    /**
     * Page 1 replaces the list, and later pages merge into it. pageIndex advances only when a page
     * brings items, so after an empty or failed load-more the next request asks for the same page.
     * For example, at pageIndex 1 a result of 10 groups replaces the list and sets pageIndex to 2,
     * which loadData then requests.
     */
    override fun handleListData(list: List<VisitGroup>?) {
        val adapter = adapter
        // Without an adapter there is nowhere to put data, so the error page is shown and the
        // refresh indicator is closed.
        if (adapter == null) {
            showError() // ✅ 显示错误页
            finishRefresh()
            return
        }


        // When the adapter exposes a mutable list, this is the same object, so clear and add
        // change the adapter's data directly. Otherwise a new list is used.
        val currentList = (adapter.data as? MutableList<VisitGroup>) ?: mutableListOf()

        if (pageIndex > 1) {
            if (!list.isNullOrEmpty()) {
                for (item in list) {
                    // 查找是否已存在相同 visitName
                    val existingGroup = findMatchingVisit(currentList, item)
                    AppLog.logWithTag("visitJumpTag", "haveVisit:" + existingGroup?.visitName)
                    if (existingGroup == null) {
                        // 不存在相同组，直接添加新组
                        currentList.add(item)
                    } else {
                        // 存在相同组，合并 dataJson
                        val mergedChildren = (existingGroup.dataJson as? MutableList<VisitTable>) ?: mutableListOf()
                        // Children are appended in place when the existing group's dataJson is a
                        // mutable list. Otherwise the merged list starts from a new empty list.
                        if (!item.dataJson.isNullOrEmpty()) {
                            mergedChildren.addAll(item.dataJson!!)
                        }
                        existingGroup.dataJson = mergedChildren
                    }
                }
                // 加载更多成功后，页码加一
                pageIndex++
            }
        } else {
            // 第一页：清空旧数据后加载
            currentList.clear()

            if (!list.isNullOrEmpty()) {
                currentList.addAll(list)
                pageIndex++

            }
        }

        // setData is skipped for an empty list after a load-more. On page 1 it always runs, since
        // clear may already have emptied the adapter's list through the shared reference.
        if (currentList.isNotEmpty() || pageIndex == 1) {
            adapter.setData(currentList)

        }

        // 刷新列表并结束 loading 状态
        refreshContentState()
        // Called on every path through this method, including when no data changed.
        finishRefresh() // ✅ 最终确保 loading 状态被关闭
    }

    /**
     * 查找 currentList 中与当前 item.visitName 相同的项
     */
    private fun findMatchingVisit(lists: List<VisitGroup>, itemBean: VisitGroup): VisitGroup? {

        // Returns the first group whose visitName equals the item's. A null or empty name never
        // matches, so such groups are always appended as separate groups.
        AppLog.logWithTag("visitJumpTag", "VisitName:" + itemBean.visitName + ",lists:" + lists.size)
        for (item in lists) {
            AppLog.logWithTag("visitJumpTag", "it-VisitName:" + item.visitName)
            if (!item.visitName.isNullOrEmpty() && item.visitName == itemBean.visitName && !itemBean.visitName.isNullOrEmpty()) {
                return item
            }
        }
        return null
    }

    /**
     * Requests page pageIndex with a page size of 10, filtered by the intent's patient and visit
     * and the stored user and project. Success goes through handleListData, and failure only
     * updates the view state, leaving pageIndex unchanged.
     */
    override fun loadData() {
        DataRequester.instance.loadWithSimpleListener(
            baseData = ApiClient.instance.apiService.getSkipVisitList(
                visitJumpDataManager.patientId,
                visitJumpDataManager.visitId,
                pageIndex,
                10,
                ProjectStore.loginInfo?.userId,
                ProjectStore.project?.id
            ), loadListener = object : LoadCallback<SkipVisitResult> {
                override fun onSuccess(data: SkipVisitResult?) {
                    handleListData(data?.skipVisitData)
                }

                override fun onSubscribe(disposable: Disposable?) {
                    // Registering the disposable lets the base activity track the request together
                    // with its other subscriptions.
                    addSubscription(disposable)
                }

                override fun onError(err: String?) {
                    updateStateFromAdapter()
                }
            }
        )
    }


    override fun getTitleText(): String? {

        // Initially the intent's visit name. loadJumpData may replace it and then call initTitle
        // to show the new value.
        return visitJumpDataManager.visitName

    }

    /**
     * Fetches the visit name for the intent's dataId. A non-empty result overwrites
     * visitJumpDataManager.visitName, so the title, the add label and later launches all use it. A
     * null or empty result keeps the intent value. The loading dialog is dismissed on both success
     * and error.
     */
    private fun loadJumpData() {
        showLoadingDialog()

        DataRequester.instance
            .loadWithSimpleListener(
                baseData = ApiClient.instance.apiService.getVisitName(visitJumpDataManager.dataId),
                loadListener = object : LoadCallback<VisitNameHolder> {
                    override fun onSuccess(data: VisitNameHolder?) {
                        dismissLoadingDialog()
                        val visitName = data?.visitName
                        if (!visitName.isNullOrEmpty()) {
                            visitJumpDataManager.visitName = visitName
                            updateAddButton()
                            initTitle()
                        }

                    }

                    override fun onSubscribe(disposable: Disposable?) {
                        addSubscription(disposable)
                    }

                    override fun onError(err: String?) {
                        dismissLoadingDialog()
                    }
                }
            )
    }


    /**
     * Created once on the first "more" tap and reused afterwards. Its click listener is replaced
     * on every tap, so it always acts on the latest child.
     */
    private var actionSheet: PhotoSourceDialog? = null

    override fun onStart() {
        super.onStart()
        // Runs on every start, including when returning from the entry or question screens opened
        // by child taps.
        refreshView()
    }

    /**
     * Opens a one-item menu for the tapped child. Choosing the item deletes that record.
     */
    override fun onChildMoreClick(groupPosition: Int, childPosition: Int) {
        // 1. 获取当前随访组数据
        val group = getItem(groupPosition)
        if (group == null) return

        // 2. 获取随访子项列表
        val children = group.dataJson
        if (children.isNullOrEmpty() || childPosition >= children.size || childPosition < 0) {
            return // 索引越界保护
        }
        // 3. 获取当前点击的随访子项
        val menuChild = children[childPosition]

        // 4. 弹出删除菜单
        if (actionSheet == null) {
            actionSheet = PhotoSourceDialog(
                this, arrayOf(getString(R.string.delete)), null
            )
                .itemTextColor(Color.parseColor("#ff0000"))
                .isTitleShow(false)
        }
        actionSheet?.setOnItemClickListener(object : ItemClickAction {
            override fun onItemClick(
                parent: AdapterView<*>?, itemView: View?, position: Int, id: Long
            ) {
                actionSheet?.dismiss()
                // Index 0 is the only item, the delete option.
                when (position) {
                    0 -> {
                        deleteJumpItem(menuChild, groupPosition, childPosition)
                    }
                }
            }
        })
        actionSheet?.show()
    }

    /**
     * Deletes the record on the server by dataId and userId. The local list changes only on
     * success. On error the server message is shown as a toast and the list stays as it was.
     */
    private fun deleteJumpItem(visitTable: VisitTable, groupPosition: Int, childPosition: Int) {
        showLoadingDialog()
        DataRequester.instance
            .loadWithSimpleListener(
                baseData = ApiClient.instance.apiService.deleteVisit(visitTable.dataId, ProjectStore.loginInfo?.userId),
                loadListener = object : LoadCallback<Any> {
                    override fun onSuccess(data: Any?) {
                        dismissLoadingDialog()
                        removeChild(groupPosition, childPosition)
                    }

                    override fun onSubscribe(disposable: Disposable?) {
                        addSubscription(disposable)
                    }

                    override fun onError(err: String?) {
                        dismissLoadingDialog()
                        ToastUtils.show(err)
                    }
                }
            )
    }


    /**
     * Removes the child from its group's list in place, redraws the list, and then lets
     * removeEmptyGroups drop the group if that was its last child.
     */
    private fun removeChild(groupPosition: Int, childPosition: Int) {
        // 1. 获取当前随访组数据
        val group = getItem(groupPosition)
        if (group == null) return

        // 2. 获取随访子项列表
        val children = group.dataJson
        if (children.isNullOrEmpty() || childPosition >= children.size || childPosition < 0) {
            return // 索引越界保护
        }

        // 2. 删除子项（关键：直接操作数据集）
        (children as MutableList).removeAt(childPosition)

        // 3. 通知 Adapter 刷新数据
        adapter?.notifyDataSetChanged()
        removeEmptyGroups()
    }

    /**
     * Stores the last accepted click time per view through getLastClickTime and setLastClickTime,
     * and runs the action only when more than interval ms have passed. With an interval of 300 and
     * a last click at 1000, a click at 1200 is ignored and a click at 1301 runs.
     */
    private class ThrottledClickListener(
        private val view: LinearLayout,
        private val interval: Long,
        private val action: () -> Unit
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val now = System.currentTimeMillis()
            val lastClick = getLastClickTime(view)

            // A view that implements Checkable is never throttled.
            if (now - lastClick > interval || view is Checkable) {
                setLastClickTime(view, now)

                action()
            }
        }
    }
}
