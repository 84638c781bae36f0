/*
 * Checks that MainActivity opens the help guide on a first start, that the guide shows two pages
 * in order, and that it closes on the second tap. A later start of MainActivity must not open the
 * guide again. Setup logs in and clears the help flag, so every run begins as a first start.
 */
package com.lordator.red.trail.ui.main.activity

import android.widget.ImageView
import app.common.SharedPrefs
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J09: the first start of the main screen shows the two-page help guide, once. */
@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {

    @Before
    fun logIn() {
        AppRun.useBackend()
        AppRun.logIn("cra01", "P001")
        SharedPrefs.putBoolean("is_click_help_config", false) // a first start: the guide was never seen
    }

    /**
     * Returns the resource id the shown drawable was built from, so pages can be compared by
     * drawable resource.
     */
    private fun ImageView.page() = shadowOf(drawable).createdFromResId

    @Test
    fun guideShowsTwoPagesOnceAndTapsThrough() {
        val main = AppRun.start(MainActivity::class.java)
        val help = AppRun.next(main) as HelpActivity
        val image = help.findViewById<ImageView>(R.id.iv)
        assertEquals(R.drawable.home_help_one, image.page())

        image.performClick()
        assertEquals(R.drawable.home_help_two, image.page())
        // The first tap only changes the page; the guide stays open.
        assertFalse(help.isFinishing)
        AppRun.runFor(350) // past the 300 ms guard against double taps
        image.performClick()
        assertTrue(help.isFinishing)

        main.finish()
        // The second start of MainActivity starts no activity, so the guide is not shown again.
        assertNull(shadowOf(AppRun.start(MainActivity::class.java)).nextStartedActivity)
    }
}
