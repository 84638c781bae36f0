/*
 * Opens the "我的" tab as cra01 and checks that the name is shown with its role. It then runs the
 * customer-service call twice. Without CALL_PHONE, confirming the dial only asks for the
 * permission. After the permission is granted, the same steps start an ACTION_CALL intent for the
 * service number.
 */
package com.lordator.red.trail.ui.main.fragment

import android.Manifest
import android.content.Intent
import android.view.View
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The "我的" tab: the user's name and role, and J15 calling customer service. */
@RunWith(RobolectricTestRunner::class)
class MyFragmentTest {

    @Before
    fun logIn() {
        AppRun.useBackend()
        AppRun.logIn("cra01", "P001")
    }

    @Test
    fun callCustomerServiceAsksForThePhonePermissionThenDials() {
        val main = AppRun.start(MainActivity::class.java)
        // The tab is found by its text; the short wait lets the fragment show.
        AppRun.click(main.window.decorView, "我的")
        AppRun.runFor(200)
        val root = main.window.decorView
        // Name and role appear together as a single text, with the role in parentheses.
        assertTrue(AppRun.texts(root).toString(), AppRun.texts(root).contains("李监查(监查员)"))

        // no permission yet: it is asked for and nothing is dialled
        main.findViewById<View>(R.id.ll_call_phone).performClick()
        AppRun.runFor(100)
        // The last window is the dialog that the tap opened; its dial button is clicked.
        AppRun.click(AppRun.windows().last(), "拨打电话")
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        // Robolectric records the permission request as a started activity with this action; the
        // null that follows shows no call was started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).nextStartedActivity.action)
        assertNull(shadowOf(main).nextStartedActivity)

        // After granting, the same steps must now dial.
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.CALL_PHONE)
        AppRun.runFor(350) // past the 300 ms guard against double taps
        main.findViewById<View>(R.id.ll_call_phone).performClick()
        AppRun.runFor(100)
        AppRun.click(AppRun.windows().last(), "拨打电话")
        val call = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        // The call goes to a tel: URI holding the service number.
        assertEquals("tel:4000000000", call.dataString)
    }
}
