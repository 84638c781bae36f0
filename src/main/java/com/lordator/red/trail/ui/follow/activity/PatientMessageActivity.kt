/*
 * Shows one patient record as a list of module groups (TableGroup) and opens an editor for the
 * module the user taps. loadData builds its request from the stored project, the first role and
 * the login user, together with the dataId passed in at launch. On success it keeps the raw
 * MedicalRecord in messageDetail, parses its dataJson into a VisitTable and feeds that table's
 * moduleCollection to the list. Because onStart calls refreshView, the list reloads each time the
 * screen becomes visible again. A tap joins the parsed patient fields, the record's edit and
 * submit flags and any images whose moduleId matches the row's tableId into one
 * PatientIntentLauncher call.
 */
package com.lordator.red.trail.ui.follow.activity

import android.content.Context
import android.graphics.Color
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.LoadCallback
import app.common.AppConstants
import app.common.DensityUtils
import app.common.ToastUtils
import app.common.ActivityLauncher.startActivity as launchActivity
import app.config.JsonHelper
import app.model4.MedicalRecord
import app.model4.MedicalRecord.ModuleImages
import app.model4.VisitTable
import app.model4.VisitTable.TableGroup
import app.network.ApiClient
import app.network.DataRequester
import app.patient.intake.PatientIntentLauncher
import io.reactivex.disposables.Disposable
import com.lordator.red.trail.ui.base.activity.BaseRecActivity
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.follow.adapter.PatientMessageAdapter
import com.lordator.red.trail.ui.follow.adapter.PatientMessageAdapter.EditItemClickListener
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class PatientMessageActivity : BaseRecActivity<TableGroup>(), EditItemClickListener {

    private var dataId: String? = null//病历datId唯一标识
    private var patientInfo: VisitTable? = null//从json解析的对象
    private var messageDetail: MedicalRecord? = null//从后台获取

    /**
     * Does nothing when the context is null; the "dataId" extra set here is the key that
     * initListener reads back.
     */
    companion object Launcher {
        fun start(ctx: Context?, dataId: String?) {
            ctx ?: return
            launchActivity(ctx, PatientMessageActivity::class.java, "dataId" to dataId)
        }
    }

    /** 根据 TableGroup.tableId 匹配 ModuleImages.moduleId，找到则携带图片 */
    private fun findMatchingDetail(itemData: TableGroup): ModuleImages? {
        // Returns the first image group whose moduleId equals the row's tableId; a null or empty
        // tableId never matches, so such rows open with no images.
        val list = messageDetail?.images
        if (list.isNullOrEmpty()) return null

        for (moduleImages in list) {
            val sequence = itemData.tableId
            if (!sequence.isNullOrEmpty()
                && moduleImages.moduleId.isNotEmpty()
                && moduleImages.moduleId == sequence
            ) {
                return moduleImages
            }
        }
        return null
    }

    override fun getTitleText(): String
        = "患者信息"

    override fun initListener() {
        // Read here, before loadData runs, because the request below sends dataId as the record
        // key.
        dataId = intent.getStringExtra("dataId")
    }

    override fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(this)
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        return HorizontalDividerItemDecoration.Builder(this)
            .size(DensityUtils.dpToPx(10f))
            .color(Color.parseColor("#F7F7F7"))
            .build()
    }

    override fun createAdapter(): BaseRecAdapter<TableGroup> {
        val patientMessageAdapter = PatientMessageAdapter()
        patientMessageAdapter.setEditItemClickListener(this)
        return patientMessageAdapter
    }

    override fun loadData() {
        // Without a stored project all three values stay empty strings and are still sent; only
        // the first entry of roleList supplies the role name and id.
        var projectId = ""
        var roleId = ""
        var role = ""
        val projectInfo = AppConstants.ProjectStore.getProject()
        if (projectInfo != null) {
            val roleArray = projectInfo.roleList
            if (roleArray != null && roleArray.size > 0) {
                role = roleArray[0].roleName.orEmpty()
                roleId = roleArray[0].id.orEmpty()
            }
            projectId = projectInfo.id.orEmpty()
        }

        // Registering the Disposable through addSubscription in onSubscribe ties the request to
        // the activity's subscription list.
        DataRequester.getInstance().loadWithSimpleListener(
            ApiClient.getApiService().getVisitData(
                AppConstants.ProjectStore.getLoginInfo()?.userId, projectId, dataId, role, roleId
            ), object : LoadCallback<MedicalRecord> {
                override fun onError(message: String?) {
                    message.let { ToastUtils.show(message) }
                    // Refreshes the empty or loaded state from whatever the adapter already holds,
                    // since no new list arrives on failure.
                    updateStateFromAdapter()
                }

                override fun onSubscribe(disposable: Disposable?) {
                    addSubscription(disposable)
                }


                override fun onSuccess(data: MedicalRecord?) {
                    // Kept before parsing, so the record's images and flags are stored even when
                    // the JSON below fails to parse.
                    messageDetail = data
                    val patient = JsonHelper.getInstance()
                        .fromJson2(data?.dataJson, VisitTable::class.java)
                    // A missing or unparsable dataJson ends the load with the current adapter
                    // state instead of a new list.
                    if (patient == null) {
                        updateStateFromAdapter()
                        return
                    }
                    patientInfo = patient
                    handleListData(patient.moduleCollection)
                }


            })

    }

    override fun onStart() {
        super.onStart()
        // Triggers loadData on every return to the foreground, so edits made in the launched
        // screen show up when the user comes back.
        refreshView()
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun isRefreshEnabled(): Boolean {
        return false
    }


    override fun onItemClick(position: Int) {
        // Taps are ignored until both the raw record and the parsed patient exist, meaning until
        // one load has succeeded.
        val detail = messageDetail ?: return
        val patient = patientInfo ?: return
        val itemData = getItem(position) ?: return

        // 查找当前行（表格模块）对应的图片详情（可能为空）
        val matched = findMatchingDetail(itemData)
        PatientIntentLauncher.startAddPatient(
            this, /* context */
            JsonHelper.getInstance().toJsonNullable(matched?.imgs),                // 与该模块(tableId)匹配的图片 ModuleImages.imgs
            JsonHelper.getInstance().listToJson(itemData.fieldCollection),         // 当前表格模块(TableGroup)的字段集合
            detail.isEdit,
            itemData.tableId,
            patient.tableId,
            0,
            patient.patientId,
            dataId,
            patient.hospitalId,
            patient.recordId,
            true,
            itemData.tableName,
            1,
            patient.tableName,
            detail.isShowSubmit,
            "", "", ""
        )
    }

    override fun onItemClick2(position: Int) {}
}
