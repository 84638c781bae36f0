/*
 * Shows messages in three tabs backed by MessageFragment pages and offers a "全部已读" toolbar action.
 * initView2 first builds the toolbar and the pager with an empty adapter, then loadData fills that
 * adapter with fragments and tab titles. The mark-all action is debounced, shows a loading dialog
 * and sends one request for the logged-in user and current project. It dismisses the dialog on
 * success or error and does not itself reload the tabs.
 */
package com.lordator.red.trail.ui.message.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.callback2.LoadCallback
import app.callback2.lastClickTime
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BasePagerFgAdapter
import com.lordator.red.trail.ui.base.fragment.BaseFragment
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.main.weight.NoScrollViewPager
import com.lordator.red.trail.ui.message.fragment.MessageFragment
import com.google.android.material.tabs.TabLayout
import app.common.AppConstants
import io.reactivex.disposables.Disposable
import app.network.ApiClient
import app.network.DataRequester

class MessageListActivity : BaseActivity() {
    /**
     * Created in setupViewPager. setupFragments reaches it through a safe call, so filling pages
     * before this exists would silently add nothing.
     */
    private var pagerAdapter: BasePagerFgAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_message_list
    }

    /**
     * The order matters: the adapter must exist before loadData hands it the fragments.
     */
    override fun initView2() {
        initView()
        loadData()
    }

    private fun loadData() {
        setupFragments()
    }

    private fun initView() {
        setupToolbar()
        setupViewPager()
    }

    private fun setupViewPager() {
        pagerAdapter = BasePagerFgAdapter(supportFragmentManager)
        val viewPager =
            findViewById<NoScrollViewPager>(R.id.view_pager)
        // Enables swiping on this pager, whose scroll behavior is controlled through setScroll.
        viewPager?.setScroll(true)
        viewPager?.adapter = pagerAdapter
        val tabLayout = findViewById<TabLayout?>(R.id.tab_message)
        // Tabs are built from the pager adapter's pages, so their labels come from the titles
        // given later in setupFragments.
        tabLayout?.setupWithViewPager(findViewById<NoScrollViewPager>(R.id.view_pager))
    }

    private fun setupFragments() {
        val fragments: MutableList<BaseFragment> = ArrayList()
        val titles: MutableList<String> = ArrayList()
        val factory: MessageFragment.Companion = MessageFragment.Companion
        // The index passed to newInstance lines up with the title at the same position: 0 with 全部,
        // 1 with 已读, 2 with 未读. Both lists must keep the same order and length.
        fragments.add(factory.newInstance(0))
        fragments.add(factory.newInstance(1))
        fragments.add(factory.newInstance(2))

        titles.add("全部")
        titles.add("已读")
        titles.add("未读")

        pagerAdapter?.setFragmentsAndTitles(fragments, titles)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ac_default_back)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { view: View? -> finish() }

        val tvRight = findViewById<TextView>(R.id.tv_right)
        tvRight.visibility = View.VISIBLE
        tvRight.text = "全部已读"
        tvRight?.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // 300 毫秒内的重复点击不处理
            if (currentTimeMillis - tvRight.lastClickTime > 300L || tvRight is Checkable) {
                tvRight.lastClickTime = currentTimeMillis
                markAllRead()
            }
        }

        val tvTitle = findViewById<TextView?>(R.id.tv_title)
        if (tvTitle != null) {
            tvTitle.text = "消息"
        }
    }

    /**
     * The dialog shown here is dismissed on both the success and error paths, so it never stays up
     * after the request ends.
     */
    private fun markAllRead() {
        showLoadingDialog()
        DataRequester.instance.loadWithSimpleListener<Any>(ApiClient.apiService
            .setAllMessagesRead(
                AppConstants.ProjectStore.loginInfo?.userId,
                AppConstants.ProjectStore.project?.id
            ), object : LoadCallback<Any> {
            override fun onSubscribe(disposable: Disposable?) {
                addSubscription(disposable)
            }

            override fun onSuccess(data: Any?) {
                dismissLoadingDialog()
            }

            override fun onError(message: String?) {
                dismissLoadingDialog()
            }
        })
    }

    companion object {
        /**
         * Takes no extras; the tabs and titles are fixed inside the activity.
         */
        fun start(context: Context) {
            val intent = Intent(context, MessageListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
