/*
 * A test checks the message list against the backend's messages state. Two notifications are added
 * for U001 on P001, the unread tab is opened, and one row is tapped. The tap must open
 * MessageDetailsActivity and flip that message's IsRead, leaving the other unread. The toolbar's
 * 全部已读 must then clear the rest. The unread helper reads the backend state directly each time, so
 * the waits see the server's own changes.
 */
package com.lordator.red.trail.ui.message.activity

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BasePagerFgAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J58: the unread tab lists a new notification, opening it marks it read, and "全部已读" reads them all. */
@RunWith(RobolectricTestRunner::class)
class MessageListActivityTest {

    /**
     * A getter, not a stored value, so each use reads the state of the backend that is current at
     * that moment.
     */
    private val state get() = AppRun.backend.state

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
    }

    @After
    fun settle() {
        AppRun.settle()
    }

    /**
     * A message counts as unread only if UserId, ProjectId and IsRead all match; IsRead must be
     * the integer 0.
     */
    private fun unread() = state.messages.filter { it["UserId"].asString == "U001" && it["ProjectId"].asString == "P001" && it["IsRead"].asInt == 0 }

    @Test
    fun openingAnUnreadNotificationMarksItReadAndAllCanBeMarkedRead() {
        // The two notifications differ by title, which lets each one be tracked alone in unread().
        state.notify("U001", "P001", "访视退回", "受试者01-002 筛选期 被退回：请补充入组日期", 2)
        state.notify("U001", "P001", "新的质疑", "受试者01-001 第1周期 生命体征 有新的质疑", 1)
        val list = AppRun.start(MessageListActivity::class.java)
        AppRun.click(list.findViewById(R.id.tab_message), "未读")
        val pager = list.findViewById<ViewPager>(R.id.view_pager)
        // The pager adapter is asked for the page at currentItem, so a page other than the one
        // shown is never picked up.
        val page = (pager.adapter as BasePagerFgAdapter).getItem(pager.currentItem) // the shown page (the manager also holds Glide's fragment)
        // The page's view is built later, so it is awaited before requireView, which would
        // otherwise throw.
        assertTrue(AppRun.runUntil { page.view != null })
        val rows = page.requireView().findViewById<View>(R.id.rv_data)
        assertTrue(AppRun.runUntil { "访视退回" in AppRun.texts(rows) })

        AppRun.click(rows, "访视退回")
        val details = AppRun.next(list) as MessageDetailsActivity
        assertEquals("受试者01-002 筛选期 被退回：请补充入组日期", AppRun.texts(details.findViewById(R.id.tv_content)).single())
        // Opening the details marks only the opened message as read; the server update is polled
        // for.
        assertTrue(AppRun.runUntil { unread().none { it["Title"].asString == "访视退回" } })
        assertTrue(unread().any { it["Title"].asString == "新的质疑" })

        // 全部已读 is a toolbar entry, so the click searches the toolbar's views.
        AppRun.click(list.findViewById(R.id.toolbar), "全部已读")
        assertTrue(AppRun.runUntil { unread().isEmpty() })
    }
}
