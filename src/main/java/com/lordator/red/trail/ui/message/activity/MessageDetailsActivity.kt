/*
 * Shows one message whose title, content, time, id and read flag arrive as Intent extras built by
 * the companion start function. initListener copies the extras into fields, and setupToolbar and
 * bindData then display those fields, so the extras must be read before initView2 runs. When the
 * read flag is 0, opening the screen sends a mark-as-read request for this message under the
 * logged-in user and current project.
 */
package com.lordator.red.trail.ui.message.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.callback2.LoadCallback
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import app.common.AppConstants
import io.reactivex.disposables.Disposable
import app.network.ApiClient
import app.network.DataRequester

/**
 * 功能：消息详情
 */
class MessageDetailsActivity : BaseActivity() {
    /**
     * Each field is copied from the launching Intent and stays null when that extra is missing.
     */
    private var title: String? = null
    private var content: String? = null
    private var time: String? = null
    private var messageId: String? = null
    /**
     * 0 means unread. Because getIntExtra falls back to 0, a launch without this extra is treated
     * as unread and triggers the request.
     */
    private var isRead: Int = 0
    private var pushStyleDesc: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_message_details
    }

    /**
     * Only reads extras; the keys must match the ones start writes in the companion object.
     */
    override fun initListener() {
        val intent = intent
        title = intent.getStringExtra(KEY_TITLE)
        content = intent.getStringExtra(KEY_CONTENT)
        time = intent.getStringExtra(KEY_TIME)
        messageId = intent.getStringExtra(KEY_MESSAGE_ID)
        isRead = intent.getIntExtra(KEY_IS_READ, 0)
        pushStyleDesc = intent.getStringExtra(KEY_PUSH_STYLE_DEC)
    }

    override fun initView2() {
        initView()
        bindData()
    }

    private fun initView() {
        setupToolbar()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ac_default_back)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { view: View? -> finish() }

        val tvTitle = findViewById<TextView?>(R.id.tv_title)
        // A null or empty title falls back to the fixed label "消息".
        if (tvTitle != null) tvTitle.text =
            if (title.isNullOrEmpty()) "消息" else title
    }

    private fun bindData() {
        val tvTime =
            findViewById<TextView>(R.id.tv_time)
        tvTime.text = this.time

        val tvContent =
            findViewById<TextView>(R.id.tv_content)
        tvContent.text = this.content

        // Messages that are already read send no request.
        if (isRead == 0) { // 未读
            markAsRead()
        }
    }

    /**
     * Sends messageId together with the stored user id and project id, any of which may be null.
     * The disposable is passed to addSubscription, and both success and error are ignored, so the
     * screen does not change with the outcome.
     */
    private fun markAsRead() {
        DataRequester.instance.loadWithSimpleListener<Any>(ApiClient.apiService
            .setMessageRead(
                messageId,
                AppConstants.ProjectStore.loginInfo?.userId,
                AppConstants.ProjectStore.project?.id
            ),
            object : LoadCallback<Any> {
                override fun onSubscribe(disposable: Disposable?) {
                    addSubscription(disposable)
                }

                override fun onSuccess(data: Any?) {
                }

                override fun onError(message: String?) {

                }
            })
    }

    /**
     * Extra keys shared by start and initListener; changing one side alone makes the detail screen
     * read nulls or the default 0.
     */
    companion object {
        const val KEY_TITLE: String = "title_str"
        const val KEY_CONTENT: String = "content"
        const val KEY_TIME: String = "time"
        const val KEY_MESSAGE_ID: String = "message_id"
        const val KEY_IS_READ: String = "is_read"
        const val KEY_PUSH_STYLE_DEC: String = "push_style_dec"

        /**
         * The single entry point that packs all fields into the Intent; pushStyleDec is stored
         * under KEY_PUSH_STYLE_DEC.
         */
        fun start(
            context: Context,
            title: String?,
            content: String?,
            time: String?,
            messageId: String?,
            isRead: Int,
            pushStyleDec: String?
        ) {
            val intent =
                Intent(context, MessageDetailsActivity::class.java)
                    .putExtra(KEY_TITLE, title)
                    .putExtra(KEY_CONTENT, content)
                    .putExtra(KEY_TIME, time)
                    .putExtra(KEY_MESSAGE_ID, messageId)
                    .putExtra(KEY_IS_READ, isRead)
                    .putExtra(KEY_PUSH_STYLE_DEC, pushStyleDec)
            context.startActivity(intent)
        }
    }
}
