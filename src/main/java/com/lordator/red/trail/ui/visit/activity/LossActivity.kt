/*
 * Lets the user mark a visit as lost by choosing a reason from a fixed list, or typing one, and
 * sending it to the server. The companion start method packs three ids into the intent, initIntent
 * reads them back, and submitLoss sends them with the reason. Item clicks refresh the free-text
 * row and the commit state, and text edits refresh the counter and the commit state. Each refresh
 * reads the adapter's current selection and the trimmed input again instead of caching them. The
 * config flag iLFReasonMust switches between a required and an optional reason, and submitLoss
 * checks that rule again before sending.
 */
package com.lordator.red.trail.ui.visit.activity

import io.reactivex.disposables.Disposable
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.LoadCallback
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.AppConstants
import app.common.DensityUtils
import app.common.ToastUtils
import app.model4.SelectableOption
import app.network.ApiClient
import app.network.DataRequester
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.visit.adapter.LossUpAdapter
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import java.util.ArrayList

class LossActivity : BaseActivity(), BaseRecAdapter.OnItemClickListener {
    private var adapter: LossUpAdapter? = null
    /**
     * These ids come straight from the launching intent and may be null; they are passed unchanged
     * to lossVisit.
     */
    private var visitId: String? = null
    private var patientId: String? = null
    private var dataId: String? = null

    override fun initIntent() {
        visitId = intent.getStringExtra(VISIT_ID)
        patientId = intent.getStringExtra(PATIENT_ID)
        dataId = intent.getStringExtra(DATA_ID)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        toolbar.setNavigationIcon(R.drawable.ac_default_back)
        toolbar.setTitle("")
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { v -> finish() }

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle?.let {
            tvTitle.text = getString(R.string.follow_title)
        }
    }

    private fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.rec_data)
        recyclerView?.let {
            val layoutManager: LinearLayoutManager = LinearLayoutManager(this)
            recyclerView.layoutManager = layoutManager

            recyclerView.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(this)
                    .color(Color.parseColor("#EEEFF3"))
                    .size(DensityUtils.dpToPx(1f))
                    .build()
            )
        }

        // The adapter is created here, so this method must run before loadOptions, or
        // adapter?.setData would silently do nothing.
        adapter = LossUpAdapter()

        adapter?.setOnItemClickListener(this)

        recyclerView?.adapter = adapter
    }

    private fun loadOptions() {
        val list: ArrayList<SelectableOption> = ArrayList<SelectableOption>()
        list.add(SelectableOption("未联系到患者", false))
        list.add(SelectableOption("患者确认本次访视未访", false))
        list.add(SelectableOption("结束治疗", false))
        list.add(SelectableOption("中止治疗", false))
        // Only this last option passes true as its second argument, and it is the one that later
        // reads as isOther and needs typed text.
        list.add(SelectableOption("其他", true))
        adapter?.setData(list)

        val tvTipsTitle = findViewById<TextView>(R.id.tv_tips_title)
        // A missing config counts as not equal to 1, so the tips title is hidden and the reason
        // becomes optional.
        if (AppConstants.ConfigStore.getConfig()?.iLFReasonMust == 1) {
            tvTipsTitle.visibility = View.VISIBLE
        } else {
            tvTipsTitle.visibility = View.GONE
        }
    }

    private fun updateOtherVisibility() {
        val llOther = findViewById<LinearLayout>(R.id.ll_other)
        llOther?.let {
            // A null adapter compares as not true, so the free-text row stays hidden.
            if (adapter?.isSelectedChecked == true) {
                llOther.visibility = View.VISIBLE
            } else {
                llOther.visibility = View.GONE
            }
        }
    }

    private fun updateCommitState() {
        val selectedItem = adapter?.selectedItem
        val text = findViewById<EditText>(R.id.et_follow)?.text?.toString()?.trim() ?: ""
        val cardView = findViewById<CardView>(R.id.card_commit)
        // If iLFReasonMust is 1, a selection is required, and the Other option also needs
        // non-empty text. Otherwise no selection is allowed, and only Other with blank text is
        // blocked. For example, with nothing selected the button is grey when the flag is 1 and
        // green when it is 0.
        val enabled = if (AppConstants.ConfigStore.getConfig()?.iLFReasonMust == 1) {
            selectedItem != null && !(selectedItem.isOther && text.isEmpty())
        } else {
            selectedItem == null || !(selectedItem.isOther && text.isEmpty())
        }
        // Only the colour changes here; clicks still reach submitLoss, which repeats the same
        // checks.
        if (enabled) {
            cardView?.setCardBackgroundColor(Color.parseColor("#ff06c1ae"))
        } else {
            cardView?.setCardBackgroundColor(Color.parseColor("#ffb7b7b7"))
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateInputCounter() {
        val text = findViewById<EditText>(R.id.et_follow)?.text?.toString()?.trim() ?: ""
        val tvInputNumber = findViewById<TextView>(R.id.tv_input_number)
        // The count uses trimmed text, so input of only spaces shows "0".
        if (text.isEmpty()) {
            tvInputNumber?.text = "0"
            tvInputNumber?.setTextColor(Color.parseColor("#ffb7b7b7"))
        } else if (text.length < 100) {
            tvInputNumber?.text = "${text.length}"
            tvInputNumber?.setTextColor(Color.parseColor("#353535"))
        } else {
            tvInputNumber?.text = "100"
            tvInputNumber?.setTextColor(Color.parseColor("#353535"))
        }
    }

    private fun initView() {
        setupToolbar()
        setupRecyclerView()
        // These run before loadOptions fills the list, so they show the state with no data loaded
        // yet.
        updateInputCounter()
        updateCommitState()
        updateOtherVisibility()
    }

    override fun initView2() {
        initView()
        loadOptions()
    }

    override fun initData() {
        val etFollow = findViewById<EditText>(R.id.et_follow)
        etFollow.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Every edit refreshes the counter and the button colour but not the Other row, which
            // depends only on the selection.
            override fun afterTextChanged(s: Editable) {
                updateInputCounter()
                updateCommitState()
            }
        })

        val cardView = findViewById<CardView>(R.id.card_commit)
        if (cardView != null) {
            cardView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Ignore repeated clicks within 300 ms
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - cardView.getLastClickTime() > 300L || cardView is Checkable) {
                        cardView.setLastClickTime(currentTimeMillis)
                        submitLoss()
                    }
                }
            })
        }
    }

    override fun getLayoutId(): Int
        = R.layout.activity_loss

    /**
     * The selection lives in the adapter, so both refreshes run after selectItem to read the new
     * choice.
     */
    override fun onItemClick(position: Int) {
        adapter?.selectItem(position)
        updateOtherVisibility()
        updateCommitState()
    }

    private fun submitLoss() {
        val selectedItem = adapter?.selectedItem
        val text = findViewById<EditText>(R.id.et_follow)?.text?.toString()?.trim() ?: ""
        // These early returns mirror the enabled rule in updateCommitState, so a click on a grey
        // button sends nothing.
        if (AppConstants.ConfigStore.getConfig()?.iLFReasonMust == 1) {
            if (selectedItem == null) return
            if (selectedItem.isOther && text.isEmpty()) return
        } else {
            if (selectedItem != null && selectedItem.isOther && text.isEmpty()) return
        }
        // Other sends the typed text, any other choice sends its content, and no selection sends
        // an empty string. No selection can only get here when the reason is optional.
        val reason = if (selectedItem != null) {
            if (selectedItem.isOther) text else selectedItem.content
        } else {
            ""
        }

        // The loading dialog is dismissed in both onSuccess and onError.
        showLoadingDialog()
        DataRequester.getInstance().loadWithSimpleListener(
            ApiClient.apiService.lossVisit(
                visitId, patientId, dataId,
                AppConstants.ProjectStore.getLoginInfo()?.userId,
                AppConstants.ProjectStore.getProject()?.id,
                reason
            ),
            object : LoadCallback<Any?> {
                override fun onSubscribe(d: Disposable?) {
                    // The subscription is handed to addSubscription.
                    addSubscription(d)
                }

                override fun onSuccess(data: Any?) {
                    dismissLoadingDialog()
                    ToastUtils.show(getString(R.string.commit_successful))
                    // RESULT_OK goes back to the activity that called start, under its
                    // requestCode. Leaving with the back arrow finishes without setting a result,
                    // so Android reports RESULT_CANCELED.
                    setResult(RESULT_OK)
                    finish()
                }

                override fun onError(error: String?) {
                    dismissLoadingDialog()
                    // The activity stays open on error, so the user can retry with the same choice
                    // and text.
                    ToastUtils.show(error)
                }
            }
        )
    }

    companion object {
        const val VISIT_ID = "visit_id"
        const val PATIENT_ID = "patient_id"
        const val DATA_ID = "data_id"

        /**
         * Extras use the same keys that initIntent reads. The caller must be an Activity, because
         * startActivityForResult is needed for the result.
         */
        fun start(context: Activity, visitId: String?, patientId: String?, dataId: String?, requestCode: Int) {
            val intent = Intent(context, LossActivity::class.java)
                .putExtra(VISIT_ID, visitId)
                .putExtra(PATIENT_ID, patientId)
                .putExtra(DATA_ID, dataId)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
