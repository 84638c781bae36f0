/*
 * Shows one patient's details and visit records, and lets the user open a visit, call the patient
 * or confirm randomization. Patient fields come from Intent extras that start writes and
 * initListener reads back. refreshInfoViews shows them, so the base class must call initListener
 * before initView2. loadData returns a visit list and a RandomItem. Records with elseVisit 0 fill
 * the list, records with elseVisit 1 go into visits for the add button, and randomState decides
 * whether the randomize card shows. A successful randomization and onRestart both call refreshView
 * to load the page again.
 */
package com.lordator.red.trail.ui.patient.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.VisitTypeAdapter
import app.callback2.DualDataCallback
import app.callback2.MessageResultCallback
import app.callback2.throttleClickDefault
import app.common.AppConstants.ProjectStore
import app.common.CallUtils
import app.common.RoleChecker
import app.common.ToastUtils
import app.dialog.TipsDialog
import io.reactivex.disposables.Disposable
import app.listener.ItemClickAction
import app.network.ApiClient
import app.network.DataRequester
import app.dialog.PhotoSourceDialog
import app.visit.RandomItem
import app.visit.VisitRecord
import app.visit2.VisitNavigator
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseRecActivity
import com.lordator.red.trail.ui.patient.adapter.PatientDetailAdapter

/**
 * Patient detail page with visit records.
 */
class PatientDetailsActivity : BaseRecActivity<VisitRecord>() {
    /**
     * This field and the eight after it are copied from Intent extras in initListener; each stays
     * null when its extra is missing.
     */
    private var gender: String? = null
    private var age: String? = null
    private var patientName: String? = null
    private var phoneKey: String? = null
    private var phone: String? = null
    private var nextTime: String? = null
    private var patientId: String? = null
    private var hostId: String? = null
    private var patientNumber: String? = null
    /**
     * Only 1 shows the randomize card; any other value hides it. It becomes 0 when the load
     * returns no RandomItem.
     */
    private var randomState = 0
    /**
     * Holds RandomItem.dataId from the last load and is sent as the second argument of
     * randomizePatient, as an empty string when null.
     */
    private var operatorName: String? = null
    /**
     * Built on first use and reused afterwards, so the adapter gets visits only once, at creation.
     */
    private var visitTypeDialog: PhotoSourceDialog? = null
    private var randomDialog: TipsDialog? = null
    /**
     * Records with elseVisit == 1 from the last successful load, cleared and refilled each time;
     * they drive the add button and the visit-type picker.
     */
    private val visits = mutableListOf<VisitRecord>()

    override fun getLayoutId(): Int = R.layout.activity_patient_details

    override fun getTitleText(): String {
        // A null or empty number becomes an empty string so the title shows no "null" after the
        // name; for example, name "A" with no number gives "A " with a trailing space.
        val number = if (patientNumber.isNullOrEmpty()) "" else patientNumber
        return "$patientName $number"
    }

    override fun initView2() {
        super<BaseRecActivity>.initView2()
        // Needs the fields that initListener filled; any still null show as "--".
        refreshInfoViews()
    }

    override fun initData() {
        super<BaseRecActivity>.initData()
        // All three views send their clicks to onClick through the throttled listener.
        findViewById<RelativeLayout>(R.id.rl_add)?.throttleClickDefault(this)
        findViewById<TextView>(R.id.tv_phone)?.throttleClickDefault(this)
        findViewById<CardView>(R.id.card_random)?.throttleClickDefault(this)
    }

    override fun initListener() {
        val intent = intent
        gender = intent.getStringExtra(SEX)
        age = intent.getStringExtra(AGE)
        patientName = intent.getStringExtra(NAME)
        phoneKey = intent.getStringExtra(PHONE_KEY)
        phone = intent.getStringExtra(PHONE_VALUE)
        nextTime = intent.getStringExtra(NEXT_TIME)
        patientId = intent.getStringExtra(PATIENT_ID)
        hostId = intent.getStringExtra(HOST_ID)
        patientNumber = intent.getStringExtra(PATIENT_NUMBER)
    }

    /**
     * The visit list is loaded once as a whole, with no pull-to-refresh or paging.
     */
    override fun isRefreshEnabled(): Boolean = false

    override fun isLoadMoreEnabled(): Boolean = false

    override fun onItemClick2(position: Int) {
        // A position with no item is ignored.
        val item = getItem(position) ?: return
        val dataId = if (item.dataId.isNullOrEmpty()) "" else item.dataId
        // Type 10 opens through startVisitJump, passing null for the second, tenth and eleventh
        // arguments. Other types use startVisitWithType, which also receives visitType and
        // visitDateRange.
        if (item.visitType == 10) {
            VisitNavigator.startVisitJump(
                this,
                null,
                item.vistName,
                patientId,
                dataId,
                hostId,
                item.mongoId,
                item.visitId,
                item.editStatus,
                null,
                null,
                patientName,
                patientNumber,
            )
        } else {
            VisitNavigator.startVisitWithType(
                this,
                patientId,
                hostId,
                dataId,
                item.vistName,
                item.mongoId,
                item.visitId,
                item.editStatus,
                item.visitType,
                item.visitDateRange,
                patientName,
                patientNumber,
            )
        }
    }

    override fun createLayoutManager(): LinearLayoutManager = LinearLayoutManager(this)

    override fun createAdapter(): PatientDetailAdapter = PatientDetailAdapter()

    override fun loadData() {
        // The callback gets two results from one request: the visit list and a RandomItem that
        // holds the randomization state.
        DataRequester.getInstance().loadPaged(
            ApiClient.apiService.listVisitsByPatientId(
                ProjectStore.getProject()?.id,
                ProjectStore.getLoginInfo()?.userId,
                patientId,
            ),
            object : DualDataCallback<List<VisitRecord>, RandomItem> {
                override fun onSubscribe(d: Disposable?) {
                    // Passes the subscription to the base class through addSubscription.
                    addSubscription(d)
                }

                override fun onError(message: String?) {
                    ToastUtils.show(message)
                    // Updates the list state from what the adapter already holds, since no new
                    // data arrived.
                    updateStateFromAdapter()
                }

                override fun onSuccessWithData(data1: List<VisitRecord>?, data2: RandomItem?) {
                    // A missing RandomItem gives 0, which hides the card.
                    randomState = data2?.isRandom ?: 0
                    operatorName = data2?.dataId
                    showVisitList(data1)
                    updateRandomCard()
                }
            },
        )
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            com.lordator.anesthesia.R.id.rl_add -> {
                // With exactly one extra visit, that visit opens directly. With none or several,
                // the picker opens, though the button is hidden when the list is empty.
                if (visits.size == 1) openRecord(visits[0]) else showVisitTypePicker()
            }
            com.lordator.anesthesia.R.id.tv_phone -> callPhone()
            com.lordator.anesthesia.R.id.card_random -> showRandomConfirm()
            else -> {}
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads visits and the randomization state when the user comes back from another screen.
        refreshView()
    }

    private fun callPhone() {
        // No dialog appears when the phone value is null or empty.
        val currentPhone = phone ?: return
        if (currentPhone.isEmpty()) return
        // A one-option menu with its title hidden; tapping the option places the call, and any tap
        // closes the menu.
        val dialog = PhotoSourceDialog(this, arrayOf("拨打电话"), null).isTitleShow(false)
        dialog.setOnItemClickListener(object : ItemClickAction {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                if (position == 0) {
                    CallUtils.callPhone(this@PatientDetailsActivity, phone!!)
                }
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    private fun refreshInfoViews() {
        // An age of "0" is treated like a missing age and shows "--".
        findViewById<TextView>(R.id.tv_age)?.text = if (age.isNullOrEmpty() || age == "0") "--" else age
        findViewById<TextView>(R.id.tv_next_time)?.text = if (nextTime.isNullOrEmpty()) "--" else nextTime
        // The phone row shows phoneKey, while callPhone dials the separate phone value.
        findViewById<TextView>(R.id.tv_phone)?.text = if (phoneKey.isNullOrEmpty()) "--" else phoneKey
        findViewById<TextView>(R.id.tv_sex)?.text = if (gender.isNullOrEmpty()) "--" else gender
    }

    private fun updateRandomCard() {
        findViewById<CardView>(R.id.card_random).visibility =
            if (randomState == 1) View.VISIBLE else View.GONE
    }

    private fun showRandomConfirm() {
        // The dialog is created once, but its text and listener are set again on every call.
        if (randomDialog == null) {
            randomDialog = TipsDialog(this)
        }
        randomDialog?.updateContent("确认是否随机")
        randomDialog?.setConfirmListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                randomDialog?.dismiss()
                submitPatient()
            }
        })
        randomDialog?.isShowCancel = true
        randomDialog?.updateCancelText("取消")
        randomDialog?.updateConfirmText("确认")
        // If the dialog is already showing, it is closed before show() runs again.
        if (randomDialog!!.isShowing) {
            randomDialog?.dismiss()
        }
        randomDialog?.show()
    }

    private fun submitPatient() {
        // Both callbacks close this loading dialog.
        showLoadingDialog()
        DataRequester.getInstance().loadWithExtListener(
            ApiClient.apiService.randomizePatient(
                patientId,
                operatorName ?: "",
                ProjectStore.getProject()?.id ?: "",
                ProjectStore.getLoginInfo()?.userId ?: "",
                RoleChecker.getUserName() ?: "",
            ),
            object : MessageResultCallback<Any?> {
                override fun onSubscribe(d: Disposable?) {
                    addSubscription(d)
                }

                override fun onError(message: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(message)
                }

                override fun onSuccessWithMessage(data: Any?, message: String?) {
                    dismissLoadingDialog()
                    // Reloads so randomState and the card reflect the new randomization.
                    refreshView()
                    ToastUtils.show(message)
                }
            },
        )
    }

    private fun showVisitList(daTa: List<VisitRecord>?) {
        // A null list leaves the shown rows and visits unchanged and only shows a no-data toast.
        if (daTa == null) {
            ToastUtils.show(getString(R.string.no_data))
            updateStateFromAdapter()
            return
        }
        val basicVisits = mutableListOf<VisitRecord>()
        visits.clear()
        // For example, records with elseVisit 0, 1, 1 and 2 give one list row and two entries in
        // visits; the record with 2 is dropped.
        daTa.forEach { record ->
            if (record.elseVisit == 0) {
                basicVisits.add(record)
            } else if (record.elseVisit == 1) {
                visits.add(record)
            }
        }
        handleListData(basicVisits)
        findViewById<RelativeLayout>(R.id.rl_add)?.visibility =
            if (visits.size <= 0 || RoleChecker.isCra || RoleChecker.isPm) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }

    private fun showVisitTypePicker() {
        if (visitTypeDialog == null) {
            val adapter = VisitTypeAdapter(this)
            adapter.setOnItemClickListener(object : VisitTypeAdapter.OnItemClickListener {
                override fun onItemClick(position: Int, data: VisitRecord) {
                    visitTypeDialog?.dismiss()
                    openRecord(data)
                }
            })
            adapter.setData(visits)
            visitTypeDialog = PhotoSourceDialog(this, adapter, null)
                .title(getString(R.string.select_visit_type))
                .titleTextSize(12f)
                .itemHeight(43f)
        }
        // A second call while the picker is open closes it instead of opening it again.
        if (visitTypeDialog!!.isShowing) {
            visitTypeDialog?.dismiss()
        } else {
            visitTypeDialog?.show()
        }
    }

    private fun openRecord(data: VisitRecord) {
        // Null dataId, vistName and mongoId are passed as empty strings. onItemClick2 passes
        // vistName and mongoId as they are and sends type 10 to startVisitJump, but this method
        // has no such branch.
        VisitNavigator.startVisitWithType(
            this,
            patientId,
            hostId,
            data.dataId ?: "",
            data.vistName ?: "",
            data.mongoId ?: "",
            data.visitId,
            data.editStatus,
            data.visitType,
            data.visitDateRange,
            patientName,
            patientNumber,
        )
    }

    /**
     * These keys are shared by start, which writes the extras, and initListener, which reads them.
     */
    companion object NAVIGATOR {
        const val SEX = "sex"
        const val AGE = "age"
        const val NAME = "name"
        const val PHONE_KEY = "phone_key"
        const val PHONE_VALUE = "phone_value"
        const val NEXT_TIME = "next_time"
        const val PATIENT_ID = "patient_id"
        const val HOST_ID = "host_id"
        const val PATIENT_NUMBER = "patient_number"

        fun start(
            context: Context?,
            sex: String?,
            age: String?,
            name: String?,
            phoneKey: String?,
            phoneValue: String?,
            nextTime: String?,
            patientId: String?,
            hostId: String?,
            patientNumber: String?,
        ) {
            // A null context starts nothing.
            if (context == null) return
            context.startActivity(
                Intent(context, PatientDetailsActivity::class.java)
                    .putExtra(SEX, sex)
                    .putExtra(AGE, age)
                    .putExtra(NAME, name)
                    .putExtra(PHONE_KEY, phoneKey)
                    .putExtra(PHONE_VALUE, phoneValue)
                    .putExtra(NEXT_TIME, nextTime)
                    .putExtra(PATIENT_ID, patientId)
                    .putExtra(HOST_ID, hostId)
                    .putExtra(PATIENT_NUMBER, patientNumber),
            )
        }
    }
}
