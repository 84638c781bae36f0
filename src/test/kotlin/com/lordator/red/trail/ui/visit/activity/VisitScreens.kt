package com.lordator.red.trail.ui.visit.activity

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
        AppRun.runUntil(10_000) { visit.findViewById<View>(R.id.iv_right).isShown }
        AppRun.runFor(500)
        return visit
    }

    /** The labels of the visit's right-hand menu, opened by its title-bar icon. */
    fun menu(visit: VisitActivity): List<String> {
        visit.findViewById<View>(R.id.iv_right).performClick()
        AppRun.runFor(500)
        val popup = AppRun.windows().last()
        val labels = AppRun.texts(popup)
        visit.findViewById<View>(R.id.iv_right).performClick() // the same icon closes it
        AppRun.runFor(300)
        return labels
    }

    /** Opens the visit's right-hand menu and taps [label]. */
    fun clickMenu(visit: VisitActivity, label: String) {
        visit.findViewById<View>(R.id.iv_right).performClick()
        AppRun.runFor(500)
        AppRun.click(AppRun.windows().last(), label)
        AppRun.runFor(300)
    }
}
