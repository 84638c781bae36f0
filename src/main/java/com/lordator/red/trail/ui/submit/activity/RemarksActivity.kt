/*
 * Lets the user read, add, edit and delete remarks on one module's data record, identified by the
 * data and module ids passed in the intent. On setup, the toolbar and list are built, and
 * loadRemarks fetches the remark page; that page's isEdit flag decides whether existing remarks
 * may be edited. The operate button toggles editing mode. In editing mode, tapping a remark copies
 * its text into the text box and makes it the selection. The commit button sends the text through
 * submitRemark, and the delete action goes through a confirmation dialog first. selectedRemark is
 * the state shared by these paths, and each successful write reloads the list.
 */
package com.lordator.red.trail.ui.submit.activity

import io.reactivex.disposables.Disposable
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.LoadCallback
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.submit.adapter.RemarkAdapter
import app.common.AppConstants
import app.common.ToastUtils
import app.network.ApiClient
import app.network.DataRequester
import questionnaire.RemarkRecord

class RemarksActivity : BaseActivity(), RemarkAdapter.RemarkListener,
    BaseRecAdapter.OnItemClickListener {

    /**
     * Created in setupRecycler; the safe calls skip any use of it that happens before then.
     */
    private var adapter: RemarkAdapter? = null
    /**
     * Changed only by the operate button; taps on list items fill the text box only while it is
     * true.
     */
    private var editing = false
    /**
     * Holds the last page returned by loadRemarks. It is null until the first successful load, and
     * list taps are ignored until then.
     */
    private var remarkPage: RemarkRecord? = null
    /**
     * The remark the next submit acts on. When it is null, submitRemark creates a fresh
     * RemarkItem, so the text is sent with that new item's fields.
     */
    private var selectedRemark: RemarkRecord.RemarkItem? = null
    /**
     * Built once and reused, so every delete shows the same dialog instance.
     */
    private var deleteDialog: AlertDialog? = null
    private var moduleId: String? = null
    private var dataId: String? = null

    override fun initListener() {
        dataId = intent.getStringExtra(EXTRA_DATA_ID)
        moduleId = intent.getStringExtra(EXTRA_MODULE_ID)
    }

    private fun setupRecycler() {
        findViewById<RecyclerView>(R.id.rv_remark)?.layoutManager = LinearLayoutManager(this)
        adapter = RemarkAdapter().apply {
            setOnItemDeleteListener(this@RemarksActivity)
            setOnItemClickListener(this@RemarksActivity)
        }
        findViewById<RecyclerView>(R.id.rv_remark)?.adapter = adapter
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationIcon(R.drawable.ac_default_back)
            title = ""
            setSupportActionBar(this)
            setNavigationOnClickListener { finish() }
        }
        findViewById<TextView>(R.id.tv_right).apply {
            text = getString(R.string.commit)
            visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_title).apply {
            text = getString(R.string.dictionaty)
        }
    }

    private fun showDeleteDialog() {
        if (deleteDialog == null) {
            // Confirm sits on the negative button and sends a delete for selectedRemark; cancel
            // closes the dialog and clears the selection.
            deleteDialog = AlertDialog.Builder(this)
                .setNegativeButton(R.string.confirm) { _, _ -> submitRemark(true) }
                .setPositiveButton(R.string.cancel) { _, _ -> selectedRemark = null }
                .setOnCancelListener { selectedRemark = null }
                .setMessage(R.string.confirm_to_delete)
                .create()
        }
        // Avoids calling show again when the delete action fires while the dialog is already open.
        if (!deleteDialog!!.isShowing) {
            deleteDialog?.show()
        }
    }

    override fun onDelete(position: Int) {
        // The selection is set before the dialog shows, so confirming deletes this row and
        // cancelling drops the selection.
        selectedRemark = adapter?.getItemAt(position)
        showDeleteDialog()
    }

    /**
     * 这里只处理“编辑态下点击历史批注回填内容”。
     */
    override fun onItemClick(position: Int) {
        val item = adapter?.getItemAt(position) ?: return
        if (remarkPage == null) {
            return
        }
        if (!editing) {
            return
        }
        // Editing a past remark needs both local editing mode and a server isEdit of 1. Otherwise
        // the user gets a toast and the selection stays as it was.
        if (remarkPage?.isEdit == 1) {
            selectedRemark = item
            findViewById<EditText>(R.id.et_remark).setText(item.moduleRemark)
        } else {
            ToastUtils.show(getString(R.string.remark_cant_edit))
        }
    }

    private fun submitRemark(delete: Boolean) {
        if (selectedRemark == null) {
            selectedRemark = RemarkRecord.RemarkItem()
        }
        // A delete skips the text check and sends whatever text the selected item already holds.
        if (!delete) {
            // Blank or whitespace-only input, e.g. "   ", trims to an empty string and stops here,
            // before any loading dialog or request.
            val remarkText = (findViewById<EditText>(R.id.et_remark)?.text?.toString())?.trim().orEmpty()
            if (remarkText.isEmpty()) {
                ToastUtils.show(getString(R.string.empty_content))
                return
            }
            selectedRemark?.moduleRemark = remarkText
        }

        showLoadingDialog()
        val projectConfig = AppConstants.ProjectStore.project
        // Uses the first role's name. A missing project, an empty role list or an empty name all
        // become an empty string.
        val roleName = projectConfig?.roleList?.firstOrNull()?.roleName?.takeIf { it.isNotEmpty() }.orEmpty()
        val user = AppConstants.ProjectStore.loginInfo
        // The last argument marks the operation: "1" for delete and "0" otherwise. The selected
        // item's id is sent alongside it.
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.operateRemark(
                selectedRemark?.id,
                dataId,
                moduleId,
                projectConfig?.id,
                selectedRemark?.moduleRemark,
                user?.userId,
                roleName,
                if (delete) "1" else "0"
            ),
            object : LoadCallback<Any> {
                override fun onSuccess(data: Any?) {
                    dismissLoadingDialog()
                    ToastUtils.show(getString(R.string.operate_successful))
                    // Only a delete clears the selection. In both cases the text box is emptied
                    // and the list is fetched again, so the adapter reflects the server's current
                    // data.
                    if (delete) {
                        selectedRemark = null
                    }
                    findViewById<EditText>(R.id.et_remark)?.setText("")
                    loadRemarks()
                }

                // The loading dialog is closed on error as well as on success, so a failed write
                // does not leave it showing.
                override fun onError(apiError: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(apiError)
                }

                override fun onSubscribe(e: Disposable?) {
                    addSubscription(e)
                }
            }
        )
    }

    private fun reloadRemarks() {
        loadRemarks()
    }

    private fun initView() {
        setupToolbar()
        setupRecycler()
    }

    private fun loadRemarks() {
        showLoadingDialog()
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.getModuleRemark(
                AppConstants.ProjectStore.project?.id,
                AppConstants.ProjectStore.loginInfo?.userId,
                dataId,
                moduleId
            ),
            object : LoadCallback<RemarkRecord> {
                override fun onSubscribe(e: Disposable?) {
                    addSubscription(e)
                }

                override fun onError(apiError: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(apiError)
                }

                override fun onSuccess(data: RemarkRecord?) {
                    dismissLoadingDialog()
                    // A null body closes the dialog but keeps the previous page and list.
                    if (data == null) {
                        return
                    }
                    remarkPage = data
                    adapter?.setData(data.remark, data.isEdit == 1)
                }
            }
        )
    }

    override fun getLayoutId() = R.layout.activity_remarks

    /**
     * Builds the views before the first load, so the adapter exists when the response arrives.
     */
    override fun initView2() {
        initView()
        reloadRemarks()
    }

    override fun initData() {
        // 300ms 内的重复点击不处理
        val tvRight = findViewById<TextView>(R.id.tv_right)
        if (tvRight != null) {
            tvRight.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // Example: clicks accepted at 1000 ms and then at 1250 ms are 250 ms apart, so the
                // second is dropped, while a click at 1301 ms goes through; a Checkable view
                // passes regardless of timing.
                if (currentTimeMillis - getLastClickTime(tvRight) > 300L || tvRight is Checkable) {
                    setLastClickTime(tvRight, currentTimeMillis)
                    submitRemark(false)
                }
            }
        }
        val tvOperate = findViewById<TextView>(R.id.tv_opreate)
        if (tvOperate != null) {
            tvOperate.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - getLastClickTime(tvOperate) > 300L || tvOperate is Checkable) {
                    setLastClickTime(tvOperate, currentTimeMillis)
                    // Leaving editing mode empties the text box and clears the selection, so a
                    // later commit starts a new remark instead of updating the one that was
                    // loaded.
                    if (editing) {
                        findViewById<TextView>(R.id.tv_opreate)?.text = getString(R.string.edit)
                        editing = false
                        adapter?.setEditStatus(false)
                        findViewById<EditText>(R.id.et_remark)?.setText("")
                        selectedRemark = null
                    } else {
                        findViewById<TextView>(R.id.tv_opreate)?.text = getString(R.string.save)
                        editing = true
                        adapter?.setEditStatus(true)
                    }
                }
            }
        }
    }

    companion object navigator {
        const val EXTRA_DATA_ID = "data_id"
        const val EXTRA_MODULE_ID = "module_id"

        /**
         * Either id may be null; it is then read back as null and sent that way in both requests.
         */
        fun start(context: Context, dataId: String?, moduleId: String?) {
            val intent = Intent(context, RemarksActivity::class.java)
                .putExtra(EXTRA_DATA_ID, dataId)
                .putExtra(EXTRA_MODULE_ID, moduleId)
            context.startActivity(intent)
        }
    }
}
