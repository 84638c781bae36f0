/*
 * Lets the user send a visit record back with a typed reason. It reads the record id passed by
 * start and keeps a character counter and the commit card's colour in step with the text box. A
 * throttled click on the card posts the trimmed reason, project id, user id and first role id
 * through the API. initView2 wires the toolbar and text watcher, then paints the first counter and
 * button state; initData attaches the click listener, and initListener reads the id. Success shows
 * a toast and closes the screen, failure shows the returned message, and both dismiss the loading
 * dialog.
 */
package com.lordator.red.trail.ui.visit.activity

import io.reactivex.disposables.Disposable
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import app.callback2.LoadCallback
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.AppConstants.ProjectStore
import app.common.ToastUtils
import app.network.ApiClient
import app.network.DataRequester
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity

class VisitRepulseActivity : BaseActivity() {

    /**
     * Record id read from the DATA_ID extra in initListener and sent as the first request
     * argument; stays null if the extra is absent.
     */
    private var dataId: String? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_visit_repulse
    }

    override fun initView2() {
        initView()
        // Paints the counter and button once before any typing, because the watcher only fires on
        // later edits.
        refreshAll()
    }

    override fun initData() {
        super.initData()
        // Safe call: if the layout has no commit card, no click listener is attached.
        findViewById<CardView>(R.id.card_commit)?.let {
            it.setOnClickListener(
                ThrottledClickListener(
                    it,
                    this@VisitRepulseActivity
                )
            )
        }
    }

    override fun initListener() {
        dataId = intent.getStringExtra("DATA_ID")
    }

    private fun refreshAll() {
        updateInputCount()
        updateCommitButton()
    }

    @SuppressLint("SetTextI18n")
    private fun updateInputCount() {
        // The trimmed text is counted, so leading and trailing spaces are ignored; for example "
        // ab " shows 2.
        val inputText: String =
            if (findViewById<EditText>(R.id.et_feed) == null) "" else findViewById<EditText>(R.id.et_feed).getText()
                .toString().trim()
        if (inputText.isEmpty()) {
            findViewById<TextView>(R.id.tv_input_number).setText("0")
            findViewById<TextView>(R.id.tv_input_number).setTextColor(Color.parseColor("#ffb7b7b7"))
        } else if (inputText.length < 150) {
            findViewById<TextView>(R.id.tv_input_number).setText(inputText.length.toString() + "")
            findViewById<TextView>(R.id.tv_input_number).setTextColor(Color.parseColor("#353535"))
        } else {
            findViewById<TextView>(R.id.tv_input_number).setText("150")
            findViewById<TextView>(R.id.tv_input_number).setTextColor(Color.parseColor("#353535"))
        }
    }

    private fun addTextWatcher() {
        findViewById<EditText>(R.id.et_feed).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) =
                Unit

            override fun afterTextChanged(s: Editable) {
                updateInputCount()
                updateCommitButton()
            }
        })
    }

    /**
     * Signals state by colour only: grey when the trimmed text is empty, teal otherwise. The card
     * stays clickable, so submitVisit repeats the empty check itself.
     */
    private fun updateCommitButton() {

        val inputText: String =
            if (findViewById<EditText>(R.id.et_feed) == null) "" else findViewById<EditText>(R.id.et_feed).getText()
                .toString().trim()

        if (inputText.isEmpty()) {
            findViewById<CardView>(R.id.card_commit)?.run {
                setCardBackgroundColor(Color.parseColor("#ffb7b7b7"))
            }
            // The early return keeps the grey colour from being overwritten by the teal branch
            // below.
            return
        }

        findViewById<CardView>(R.id.card_commit)?.run {
            setCardBackgroundColor(Color.parseColor("#ff06c1ae"))
        }
    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ac_default_back)
        this.findViewById<Toolbar>(R.id.toolbar).setTitle("")
        this.setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                this@VisitRepulseActivity.finish()
            }
        })
        findViewById<TextView>(R.id.tv_title)?.run {
            text = getString(R.string.visit_back)
        }
    }

    private fun initView() {
        initToolbar()
        addTextWatcher()
    }


    private fun submitVisit() {
        val inputText: String =
            if (findViewById<EditText>(R.id.et_feed) == null) "" else findViewById<EditText>(R.id.et_feed).getText()
                .toString().trim()
        // Whitespace-only input sends nothing and shows no loading dialog.
        if (inputText.isEmpty()) {
            return
        }
        showLoadingDialog()
        //退回
        val appData = ProjectStore
        // The role id stays an empty string unless the project has at least one role and the first
        // role's id is non-empty.
        var roleId: String = ""
        val projectConfig = appData.project
        projectConfig?.roleList?.let {
            if (it.isNotEmpty()) {
                val role = it[0]
                role.id?.let {
                    if (!TextUtils.isEmpty(it)) {
                        roleId = it.toString()
                    }
                }
            }
        }

        // The project id and user id are passed as they are, and may be null when ProjectStore has
        // no project or login info.
        DataRequester.getInstance().loadWithSimpleListener(
            ApiClient.getApiService().sendBackToNotSubmitted(
                dataId,
                projectConfig?.id,
                appData.loginInfo?.userId,
                roleId,
                inputText
            ), object : LoadCallback<Any> {
                override fun onSuccess(data: Any?) {
                    dismissLoadingDialog()
                    ToastUtils.show(getString(R.string.visit_back_successful))
                    finish()
                }

                override fun onError(message: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(message)
                }

                override fun onSubscribe(disposable: Disposable?) {
                    addSubscription(disposable)
                }
            })
    }

    /**
     * 防重复点击
     */
    private class ThrottledClickListener(
        private val targetView: View,
        private val activity: VisitRepulseActivity
    ) : View.OnClickListener {

        /**
         * Minimum gap in milliseconds between two accepted clicks.
         */
        private val interval: Long = 300

        override fun onClick(v: View?) {
            val lastClickTime = targetView.getLastClickTime()
            val currentTimeMillis = System.currentTimeMillis()
            // A click passes only when more than 300 ms have gone by since the last accepted one.
            // For example, clicks at 1000 and 1250 ms submit once, and a third click at 1400 ms
            // passes. A Checkable target always passes.
            if (currentTimeMillis - lastClickTime > interval || targetView is Checkable) {
                targetView.setLastClickTime(currentTimeMillis)
                (targetView as CardView).let {
                    activity.submitVisit()
                }
            }
        }
    }

    /**
     * Callers start the screen with a record id, stored under the same DATA_ID key that
     * initListener reads.
     */
    companion object starter {
        /**
         * 启动
         */
        fun start(
            context: Context,
            dataId: String?,
        ) {
            context.startActivity(
                Intent(context, VisitRepulseActivity::class.java).putExtra("DATA_ID", dataId)
            )
        }
    }

}
