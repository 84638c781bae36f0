/*
 * Search screen for patient visit records, with the same search box, clear icon, cancel and click
 * throttling as the follow-up search. Results come from PatientService.loadPatientList into a
 * HomePatientAdapter list, with 9 dp dividers between rows. The submitted keyword and page index
 * drive each page request. Tapping a row opens PatientDetailsActivity through its NAVIGATOR with
 * the record's fields and a comma-joined id string from buildPatientInfo.
 */
package com.lordator.red.trail.ui.search

import io.reactivex.disposables.Disposable
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.LoadCallback
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.DensityUtils
import app.common.ToastUtils
import app.remote.PatientService
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseRecActivity
import com.lordator.red.trail.ui.main.adapter.HomePatientAdapter
import com.lordator.red.trail.ui.patient.activity.PatientDetailsActivity
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import medical.visit.model.VisitRecord

class PatientSearchActivity : BaseRecActivity<VisitRecord>() {

    /**
     * Holds the trimmed text from the last search action, not what is currently typed; loadData
     * reads it for every page.
     */
    private var keyword: String = ""

    /**
     * A click is accepted only if more than delayMillis has passed since the last accepted click
     * on the same view, or if the view is Checkable. The time is stored on the view itself. Each
     * accepted click closes the activity.
     */
    class CancelClickListener(
        private val target: View,
        private val delayMillis: Long,
        private val activity: PatientSearchActivity
    ) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            val time = System.currentTimeMillis()
            if (time - (target.getLastClickTime()) > delayMillis || target is Checkable) {
                target.setLastClickTime(time)
                (target as TextView)
                activity.finish()
            }
        }
    }

    /**
     * Uses the same per-view throttle. Emptying et_express triggers the TextWatcher, so the clear
     * icon hides itself.
     */
    class ClearClickListener(
        private val target: View,
        private val delayMillis: Long,
        private val activity: PatientSearchActivity
    ) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            val time = System.currentTimeMillis()
            if (time - (target.getLastClickTime()) > delayMillis || target is Checkable) {
                target.setLastClickTime(time)
                (target as ImageView)
                activity.findViewById<EditText>(R.id.et_express).text.clear()
            }
        }
    }

    override fun isFirstLoad(): Boolean = false

    override fun isShowLoad(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_patient_search

    /**
     * Whitespace-only text counts as empty here, so the icon stays hidden until a visible
     * character is typed.
     */
    private fun updateClearButton() {
        if (findViewById<EditText?>(R.id.et_express) == null) return
        val imageView = findViewById<ImageView>(R.id.ig_clear)
        imageView.visibility = if (
            findViewById<EditText>(R.id.et_express).text.toString().trim().isEmpty()
        ) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    private fun initToolbar() {
        findViewById<EditText>(R.id.et_express)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(
                    textView: TextView?,
                    actionId: Int,
                    keyEvent: KeyEvent?
                ): Boolean {
                    // Returning true for the search action consumes it. An empty trimmed query
                    // shows a toast and does not refresh, though keyword is still set to "". Other
                    // IME actions fall through with false.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        keyword = findViewById<EditText>(R.id.et_express)
                            .text.toString().trim()
                        if (keyword.isNotEmpty()) {
                            refreshView()
                        } else ToastUtils.show(getString(R.string.input_search_content))
                        hideKeyboard()
                        return true
                    }
                    return false
                }
            })
        findViewById<EditText>(R.id.et_express)
            .addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                    updateClearButton()
                }
            })
        findViewById<TextView?>(R.id.tv_cancel)?.setOnClickListener(
            CancelClickListener(
                findViewById(
                    R.id.tv_cancel
                ),
                300,
                this
            )
        )
        findViewById<ImageView?>(R.id.ig_clear)?.setOnClickListener(
            ClearClickListener(
                findViewById(
                    R.id.ig_clear
                ),
                300,
                this
            )
        )
    }

    /**
     * Listeners are attached after base initialization, and the clear icon is synced once so it
     * starts hidden for the empty field.
     */
    override fun initView2() {
        super.initView2()
        initToolbar()
        updateClearButton()
        findViewById<EditText>(R.id.et_express).requestFocus()
    }

    override fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(this)
    }

    override fun createAdapter(): HomePatientAdapter = HomePatientAdapter()

    /**
     * A null from getItem skips navigation.
     */
    override fun onItemClick2(position: Int) {
        this.getItem(position)?.let {
            PatientDetailsActivity.NAVIGATOR.start(
                this,
                it.sex,
                it.ageDes,
                it.patientName,
                it.mobile,
                it.phone,
                it.nextVisitTime,
                it.patientId,
                buildPatientInfo(it), it.patientNumber
            )
        }
    }

    /**
     * Joins hosId, deptId and doctorId with commas and drops a trailing comma. For example, H1,
     * D2, X3 gives "H1,D2,X3"; an empty deptId gives "H1," and then "H1"; D2 with no doctorId
     * gives "H1,D2," and then "H1,D2". doctorId is never added when deptId is empty.
     */
    private fun buildPatientInfo(patient: VisitRecord): String {
        val builder = StringBuilder()
        builder.append(patient.hosId)
        builder.append(",")
        if (patient.deptId.isNullOrEmpty().not()) {
            builder.append(patient.deptId)
            builder.append(",")
            if (patient.doctorId.isNullOrEmpty().not()) {
                builder.append(patient.doctorId)
            }
        }
        // A comma has always been appended by this point, so the builder is never empty and the
        // one-character substring is always in range.
        val s = builder.substring(builder.length - 1, builder.length)
        return if (s == ",") {
            builder.substring(0, builder.length - 1)
        } else {
            builder.toString()
        }
    }

    /**
     * Draws a 9 dp horizontal divider in a fixed color between result rows.
     */
    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        return HorizontalDividerItemDecoration.Builder(this)
            .size(DensityUtils.dp2px(9f))
            .color(Color.parseColor("#F7F8FA"))
            .build()
    }

    /**
     * Passes the keyword, the base class's page index and a page size of 10. Every other string
     * argument is empty.
     */
    override fun loadData() {
        PatientService.get().loadPatientList(
            keyword,
            "",
            "",
            "",
            "",
            getPageIndex(),
            10,
            "",
            "",
            "",
            "",
            "",
            object : LoadCallback<MutableList<VisitRecord>> {
                override fun onSubscribe(subscription: Disposable?) {
                    addSubscription(subscription)
                }

                // The list goes straight to handleListData. On error the message is not shown, and
                // only updateStateFromAdapter runs so the list state reflects what the adapter
                // already holds.
                override fun onSuccess(dataResults: MutableList<VisitRecord>?) {
                    handleListData(dataResults)
                }

                override fun onError(msg: String?) {
                    updateStateFromAdapter()
                }
            })
    }

    companion object Launcher {

        /**
         * A null context starts nothing.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, PatientSearchActivity::class.java))
        }
    }
}
