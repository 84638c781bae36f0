/*
 * Checks under Robolectric that a copied subject's visit lists its modules and routes a tap
 * correctly. A plain module starts AddPatientActivity for a result, carrying its module id, data
 * id and saved JSON as extras. A module with child menus opens a nested VisitActivity that lists
 * those children instead.
 */
package com.lordator.red.trail.ui.visit.activity

import app.config.ConfigLoader
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.ui.patient.activity.AddPatientActivity
import medical.visit.model.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J29: open a subject's visit, see its modules with their state, and pick one. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // a tall screen, so that all rows are laid out
class VisitActivityTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
        AppRun.await<AppConfig> { ConfigLoader.loadConfig(it) }
    }

    @Test
    fun modulesOfAVisitAndPickOne() {
        val ids = AppRun.copySubject("PT001")
        val visit = AppRun.openVisit(ids["PT001"]!!, "第1周期")
        val texts = AppRun.texts(visit.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("生命体征", "实验室检查", "知情同意书")))

        // A module not yet submitted opens its form, with what was saved so far.
        AppRun.click(visit.window.decorView, "生命体征")
        // The form is started for a result, so it is read from the shadow's queue of activities
        // started for a result.
        val started = shadowOf(visit).nextStartedActivityForResult
        assertEquals(AddPatientActivity::class.java.name, started.intent.component?.className)
        assertEquals("M02", started.intent.getStringExtra("module_id"))
        assertEquals(ids["D002"], started.intent.getStringExtra("data_id"))
        // The copy's saved values must reach the form; the text 67 turning up in data_json shows
        // they did.
        assertTrue(started.intent.getStringExtra("data_json").orEmpty().contains("67"))

        // A module with child menus (第2周期's 检查检验) opens them in a visit screen of their own.
        val second = AppRun.openVisit(ids["PT001"]!!, "第2周期")
        // In 第2周期, 生命体征 sits only inside the 检查检验 group, not at the top level.
        assertFalse("生命体征" in AppRun.texts(second.window.decorView))
        AppRun.click(second.window.decorView, "检查检验")
        val group = AppRun.next(second) as VisitActivity
        assertTrue(AppRun.runUntil { AppRun.texts(group.window.decorView).containsAll(listOf("生命体征", "实验室检查")) })
    }
}
