/*
 * Shows the tasks for one status in a screen with a toolbar and a pager that cannot be swiped.
 * start or startNewTask put the status and title into the intent, initListener reads them back,
 * and initView2 builds the toolbar, pager and fragments from them. Status 1 and status 9 each get
 * two TaskDetailFragment pages with visible tabs, while any other status gets a single page with
 * the tab strip hidden. The toolbar search icon opens SearchTaskActivity with the status and a
 * task type taken from the page currently shown.
 */
package com.lordator.red.trail.ui.task.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.base.adapter.BasePagerFgAdapter
import com.lordator.red.trail.ui.base.fragment.BaseFragment
import com.lordator.red.trail.ui.main.weight.NoScrollViewPager
import com.lordator.red.trail.ui.task.fragment.TaskDetailFragment
import com.google.android.material.tabs.TabLayout

class TaskDetailsActivity : BaseActivity() {
    private var titleStr: String? = null
    /**
     * Filled only by initListener from EXTRA_STATUS, and 0 when the extra is absent.
     * buildFragments, initViewPager and the search listener all branch on it, so it must be read
     * before initView2 runs.
     */
    private var status = 0
    private var pagerAdapter: BasePagerFgAdapter? = null
    override fun initView2() {
        initView()
        // initView must come first because it creates pagerAdapter, and buildFragments only hands
        // its lists to an adapter that already exists.
        initPagerData()
    }

    override fun initListener() {
        val intent = intent
        titleStr = intent.getStringExtra(EXTRA_TITLE_STR)
        status = intent.getIntExtra(EXTRA_STATUS, 0)
    }

    override fun getLayoutId(): Int
        = R.layout.activity_task_details

    private fun initView() {
        initToolbar()
        initViewPager()
    }

    private fun initPagerData() {
        buildFragments()
    }

    private fun buildFragments() {
        val fragments = ArrayList<BaseFragment>()
        val titles = ArrayList<String>()
        // The second newInstance argument is each page's task type. DebouncedClickListener repeats
        // this mapping by page index, so the two must change together: status 1 gives page 0 type
        // 2 and page 1 type 1.
        when (status) {
            1 -> {
                fragments.add(TaskDetailFragment.newInstance(status, 2))
                fragments.add(TaskDetailFragment.newInstance(status, 1))
                titles.add("已回复")
                titles.add("未回复")
            }
            9 -> {
                fragments.add(TaskDetailFragment.newInstance(status, 4))
                fragments.add(TaskDetailFragment.newInstance(status, 5))
                titles.add("未完善报告")
                titles.add("已完善报告")
            }
            else -> {
                fragments.add(TaskDetailFragment.newInstance(status, 1))
                titles.add("status")
            }
        }
        pagerAdapter?.setFragmentsAndTitles(fragments, titles)
    }

    private fun initViewPager() {
        pagerAdapter = BasePagerFgAdapter(supportFragmentManager)
        findViewById<NoScrollViewPager>(R.id.pager)?.adapter = pagerAdapter
        // Tabs are linked to the pager and shown only for the two-page statuses 1 and 9. The
        // single page of any other status has its tab strip set to GONE.
        findViewById<TabLayout>(R.id.tab_task).visibility =
            if (status == 1 || status == 9) {
                findViewById<TabLayout>(R.id.tab_task)?.setupWithViewPager(
                    findViewById(
                        R.id.pager
                    )
                )
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ac_default_back)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_right)?.setImageResource(R.drawable.home_search)
        findViewById<ImageView?>(R.id.iv_right)?.visibility = View.VISIBLE
        findViewById<ImageView?>(R.id.iv_right)?.let {
            // The listener reads the activity's status and pager when the tap happens, so the tab
            // showing at that moment decides the search type.
            it.setOnClickListener(DebouncedClickListener(it, 300, this@TaskDetailsActivity))
        }
        if (!titleStr.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_title)?.text = titleStr
        }
    }

    class DebouncedClickListener(
        private val view: View,
        private val interval: Long,
        private val activity: TaskDetailsActivity
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val now = System.currentTimeMillis()
            // The last click time is stored per view. A tap counts only when more than interval ms
            // have passed, and a Checkable view always counts. With 300 ms, taps at 1000 and 1250
            // are 250 ms apart, so the second is ignored; a tap at 1400 is 400 ms after the stored
            // 1000 and goes through.
            if (now - getLastClickTime(view) > interval || view is Checkable) {
                setLastClickTime(view, now)
                // Stays 0 for any status other than 1 or 9.
                var taskType = 0
                if (activity.status == 9) {
                    val pager = activity.findViewById<NoScrollViewPager>(R.id.pager)
                    taskType =
                        if (pager.currentItem == 0) 4 else 5
                } else if (activity.status == 1) {
                    val pager = activity.findViewById<NoScrollViewPager>(R.id.pager)
                    taskType =
                        if (pager.currentItem == 0) 2 else 1
                }
                SearchTaskActivity.start(activity, activity.status, taskType)
            }
        }
    }

    companion object {
        const val EXTRA_STATUS = "status"
        const val EXTRA_TITLE_STR = "title_str"

        /**
         * Does nothing when context is null.
         */
        fun start(context: Context?, status: Int, titleStr: String?) {
            context?.let {
                it.startActivity(
                    Intent(it, TaskDetailsActivity::class.java).putExtra(
                        EXTRA_STATUS, status
                    ).putExtra(EXTRA_TITLE_STR, titleStr)
                )
            }
        }

        fun startNewTask(context: Context?, status: Int, titleStr: String?) {
            val toTask = Intent(context, TaskDetailsActivity::class.java)
                .putExtra(EXTRA_STATUS, status)
                .putExtra(EXTRA_TITLE_STR, titleStr)
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as an
            // application or service context, start this screen.
            toTask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (context != null) {
                context.startActivity(toTask)
            }
        }
    }
}
