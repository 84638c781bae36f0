/*
 * Provides the steps the visit-screen tests call in order: session first, then openVisit, then
 * menu, clickMenu, or openReviewField and openField. Menus are reached through touchMenuIcon,
 * which dispatches a down-up pair of touches to the visit's window at the icon's centre. That way
 * a popup or any view lying over the icon receives the touch. Each step ends with AppRun.runFor or
 * runUntil, so the next step meets the screen it expects.
 */
package com.lordator.red.trail.ui.visit.activity

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.config.ConfigLoader
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import medical.visit.model.AppConfig

/**
 * What the visit-lifecycle tests share: a logged-in session with the project's menu config loaded
 * (as MainActivity loads it), and a subject's visit opened the way the app opens it, from the
 * subject's visit list.
 */
object VisitScreens {

    fun session(loginName: String) {
        AppRun.useBackend()
        AppRun.logIn(loginName, "P001")
        AppRun.await<AppConfig> { ConfigLoader.loadConfig(it) }
    }

    /** Opens the subject's details and taps the visit row named [visitName]; waits for its menu. */
    fun openVisit(patientId: String, visitName: String): VisitActivity {
        val visit = AppRun.openVisit(patientId, visitName)
        // runUntil's result is ignored here, so an icon that never shows does not fail at this
        // point; the fixed run after it always follows.
        AppRun.runUntil(10_000) { visit.findViewById<View>(R.id.iv_right).isShown }
        AppRun.runFor(500)
        return visit
    }

    /**
     * [loginName]'s review of a copied PT001's 筛选期 生命体征, opened from the visit, and the screen
     * that tapping its [field] opens; the copy's ids first.
     */
    fun openReviewField(loginName: String, field: String): Triple<Map<String, String>, Activity, Activity> {
        session(loginName)
        val ids = AppRun.copySubject("PT001")
        val visit = openVisit(ids.getValue("PT001"), "筛选期")
        AppRun.click(visit.window.decorView, "生命体征")
        val review = AppRun.next(visit)!!
        // check throws IllegalStateException if the field never appears in the review.
        check(AppRun.runUntil(10_000) { field in AppRun.texts(review.window.decorView) })
        // Each call copies PT001 anew, so the ids returned belong to this call's copy alone.
        return Triple(ids, review, openField(review, field))
    }

    /** Taps [field] in an open module review and answers the screen it opens. */
    fun openField(review: Activity, field: String): Activity {
        AppRun.click(review.window.decorView, field)
        val screen = AppRun.next(review)!!
        // No condition is waited on; the screen is returned after a fixed run of 2000.
        AppRun.runFor(2000)
        return screen
    }

    /** The labels of the visit's right-hand menu, opened by its title-bar icon. */
    fun menu(visit: VisitActivity): List<String> {
        touchMenuIcon(visit)
        AppRun.runFor(500)
        // The newest window is taken to be the popup just opened.
        val popup = AppRun.windows().last()
        val labels = AppRun.texts(popup)
        touchMenuIcon(visit) // the same icon closes it
        AppRun.runFor(300)
        return labels
    }

    /** Opens the visit's right-hand menu and taps [label]. */
    fun clickMenu(visit: VisitActivity, label: String) {
        touchMenuIcon(visit)
        AppRun.runFor(500)
        AppRun.click(AppRun.windows().last(), label)
        AppRun.runFor(300)
    }

    /** A finger's tap at the centre of the title-bar menu icon, through the visit's window: whatever view lies on top there takes it. */
    private fun touchMenuIcon(visit: VisitActivity) {
        val icon = visit.findViewById<View>(R.id.iv_right)
        // getLocationOnScreen fills at with x and y, and half the size is added for the centre.
        // For example, a 48 by 48 icon at (340, 40) is touched at (364, 64).
        val at = IntArray(2).also { icon.getLocationOnScreen(it) }
        val time = SystemClock.uptimeMillis()
        // Down and up share one timestamp, making a tap with no duration.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, at[0] + icon.width / 2f, at[1] + icon.height / 2f, 0)
            visit.window.decorView.dispatchTouchEvent(event)
            // Each event is recycled after dispatch, returning it to MotionEvent's pool.
            event.recycle()
        }
    }
}
