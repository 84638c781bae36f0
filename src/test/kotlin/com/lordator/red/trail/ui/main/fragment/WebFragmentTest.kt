/*
 * Tests check the home tab's WebFragment, logged in as crc01 on P001. The fragment shows the
 * project title, then loads a dashboard URL built from the session. A message sent from the page
 * through the web chrome client's JS alert makes the fragment start WebViewActivity.
 */
package com.lordator.red.trail.ui.main.fragment

import android.webkit.WebView
import app.api.BuildConfig
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.main.activity.MainActivity
import com.lordator.red.trail.ui.main.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J20: the home tab loads the role's project dashboard, and the page's bridge opens its detail pages. */
@RunWith(RobolectricTestRunner::class)
class WebFragmentTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
    }

    @After
    fun settle() {
        AppRun.settle()
    }

    @Test
    fun dashboardOfTheProjectAndRoleLoadsAndOpensADetailPage() {
        val main = AppRun.start(MainActivity::class.java)
        val page = main.supportFragmentManager.fragments.first { it is WebFragment }.requireView()
        assertEquals("肺癌靶向药物III期临床研究", AppRun.texts(page.findViewById(R.id.tv_title)).single())
        val web = page.findViewById<WebView>(R.id.web)
        // The URL is set after the session data arrives, so lastLoadedUrl is polled until it is
        // not null.
        assertTrue(AppRun.runUntil { shadowOf(web).lastLoadedUrl != null })
        val url = shadowOf(web).lastLoadedUrl
        // The query must hold the project, user, role id and role name, and the token in this
        // order; startsWith leaves anything after the token unchecked, and the URL itself is the
        // failure message.
        assertTrue(url, url.startsWith(BuildConfig.WEB_URL_PROJECT_LIST + "?projectId=P001&userId=U001&roleId=R-CRC&roleName=CRC&token=200 "))

        // onJsAlert is called directly, as the page's alert would call it; the JSON of type 6 with
        // data ?detail=1 must lead to the start of WebViewActivity.
        shadowOf(web).webChromeClient!!.onJsAlert(web, url, """{"type":6,"data":"?detail=1"}""", null)
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, opened.component!!.className)
    }
}
