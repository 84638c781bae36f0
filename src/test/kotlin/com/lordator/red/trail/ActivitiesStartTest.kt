package com.lordator.red.trail

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import app.api.AppGlobals
import app.callback2.LoadCallback
import app.common.ActivityLauncher
import app.common.AppConstants.ProjectStore
import app.common.UpdateNavigator
import app.common2.ViewColumn
import app.config.AppPreferences
import app.config.JsonHelper
import app.field.AfterSubmissionLauncher
import app.login.LoginManager
import app.network.ApiClient
import app.network.DataRequester
import app.ocr.TableNavigator
import app.patient.intake.PatientIntentLauncher
import app.project.model.UserProfile
import app.task.QuestionMode
import app.visit2.VisitNavigator
import com.facepp.library.OpenglActivity
import com.lordator.red.trail.ui.camera.activity.CameraActivity
import com.lordator.red.trail.ui.camera.activity.CameraOcrActivity
import com.lordator.red.trail.ui.camera.activity.VideoPlayerActivity
import com.lordator.red.trail.ui.card.activity.IdCardActivity
import com.lordator.red.trail.ui.follow.activity.FollowPatientActivity
import com.lordator.red.trail.ui.follow.activity.IndicatorsActivity
import com.lordator.red.trail.ui.follow.activity.PatientMessageActivity
import com.lordator.red.trail.ui.image.activity.MosaicActivity
import com.lordator.red.trail.ui.login.activity.ForgetPassWordActivity
import com.lordator.red.trail.ui.login.activity.LoginActivity
import com.lordator.red.trail.ui.login.activity.SettingForgetPassActivity
import com.lordator.red.trail.ui.main.activity.HelpActivity
import com.lordator.red.trail.ui.main.activity.MainActivity
import com.lordator.red.trail.ui.main.activity.SelectProjectActivity
import com.lordator.red.trail.ui.main.activity.SplashActivity
import com.lordator.red.trail.ui.main.activity.WebViewActivity
import com.lordator.red.trail.ui.message.activity.MessageDetailsActivity
import com.lordator.red.trail.ui.message.activity.MessageListActivity
import com.lordator.red.trail.ui.ocr.OcrDataResultActivity
import com.lordator.red.trail.ui.operate.activity.OperateHistoryActivity
import com.lordator.red.trail.ui.parse.activity.AutoTextActivity
import com.lordator.red.trail.ui.parse.activity.PhotoViewActivity
import com.lordator.red.trail.ui.patient.activity.PatientDetailsActivity
import com.lordator.red.trail.ui.picture.AddFollowUpVisitPictureActivity
import com.lordator.red.trail.ui.picture.EditFollowUpVisitPictureActivity
import com.lordator.red.trail.ui.search.FollowSearchActivity
import com.lordator.red.trail.ui.search.PatientSearchActivity
import com.lordator.red.trail.ui.settings.activity.AboutActivity
import com.lordator.red.trail.ui.settings.activity.AuthActivity
import com.lordator.red.trail.ui.settings.activity.FeedbackActivity
import com.lordator.red.trail.ui.settings.activity.HospitalActivity
import com.lordator.red.trail.ui.settings.activity.UpdateUserPwdActivity
import com.lordator.red.trail.ui.settings.activity.UserActivity
import com.lordator.red.trail.ui.settings.activity.UserDetailsActivity
import com.lordator.red.trail.ui.submit.activity.FieldCraQuesListActivity
import com.lordator.red.trail.ui.submit.activity.FieldHandleActivity
import com.lordator.red.trail.ui.submit.activity.PicHistoryActivity
import com.lordator.red.trail.ui.submit.activity.RemarksActivity
import com.lordator.red.trail.ui.task.activity.DoubtPhotoActivity
import com.lordator.red.trail.ui.task.activity.MonitorActivity
import com.lordator.red.trail.ui.task.activity.SearchTaskActivity
import com.lordator.red.trail.ui.task.activity.TaskDetailsActivity
import com.lordator.red.trail.ui.visit.activity.LossActivity
import com.lordator.red.trail.ui.visit.activity.QuickActivity
import com.lordator.red.trail.ui.visit.activity.VisitRepulseActivity
import io.reactivex.disposables.Disposable
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Issue 8 point 3: every activity of the manifest starts, through the launcher the app calls, with
 * the extras that launcher passes (seed values of the backend stand-in), under a logged-in session
 * of crc01, and its first requests come back without a crash, a data-layer error message or the screen
 * closing itself. All broken screens are reported at once.
 */
@RunWith(RobolectricTestRunner::class)
class ActivitiesStartTest {

    @Before
    fun pointAtBackend() {
        AppRun.useBackend()
    }

    /** What the data layer shows when a reply fails or does not parse (app.callback), besides an exception's own text. */
    private val dataErrors = listOf("服务器错误，请稍候重试", "数据转换错误", "获取数据为空", "网络异常，请稍后重试")

    /** The launcher hands on to the next screen; the face SDK stand-in answers "cancelled". */
    private val closeByThemselves = setOf(SplashActivity::class.java.name, OpenglActivity::class.java.name)

    private val fileUrl get() = AppGlobals.getBaseUrl() + "files/seed-consent.png"

    /** Subject 01-001's screening visit D001, vital-signs module, the heart-rate column that has a question. */
    private fun questionMode(column: Boolean) = QuestionMode().apply {
        dataId = "D001"; visitId = "V01"; visitName = "筛选期"; moduleId = "M02"; moduleName = "生命体征"
        patientId = "PT001"; patientName = "赵一"; patientNumber = "01-001"; mongoId = "m-D001"; moduleStatus = 2
        if (column) { columnId = "F0204"; fieldId = "F0204"; columnName = "心率"; columnValue = "112"; columnStatus = 2 }
    }

    /** The launches of the trial project P001, each as its caller in the app makes it. */
    private val trialLaunches: List<Activity.() -> Unit> = listOf(
        { startActivity(packageManager.getLaunchIntentForPackage(packageName)) },
        { ActivityLauncher.startActivity(this, MainActivity::class.java) },
        { SelectProjectActivity.start(this, 1) },
        { startActivity(Intent(this, HelpActivity::class.java)) },
        { UpdateNavigator.openUpdateDownload("当前为最新版本") },
        { WebViewActivity.start(this, AppGlobals.getBaseUrl() + "files/sign-agreement.html", 1) },
        { ActivityLauncher.startActivity(this, LoginActivity::class.java) },
        { startActivity(Intent(this, ForgetPassWordActivity::class.java)) },
        { SettingForgetPassActivity.start(this, "reset-key", "13800000001") },
        { CameraActivity.start(this, 0, IdCardActivity.requestCodeCamera) },
        { CameraOcrActivity.start(this, false, "基本信息", 4112) },
        { VideoPlayerActivity.start(this, fileUrl) },
        { IdCardActivity.start(this) },
        { MosaicActivity.start(this, File(cacheDir, "consent.png").apply { writeBytes(AppRun.backend.state.files["seed-consent.png"]!!) }.path) },
        { MessageListActivity.start(this) },
        { MessageDetailsActivity.start(this, "访视提醒", "受试者01-001 第1周期 访视窗口即将关闭。", "2025-01-01 09:00:00", "MSG002", 1, "访视提醒") },
        { OcrDataResultActivity.start(this, "姓名：赵一") },
        { OperateHistoryActivity.start(this, "D001") },
        { AutoTextActivity.start(this, listOf("腺癌", "鳞癌", "其他"), "腺癌", "请选择") },
        { PhotoViewActivity.start(this, 0, arrayListOf(fileUrl)) },
        {
            val field = AppRun.backend.state.module("M03")!!.getAsJsonArray("fields").first { it.asJsonObject["FieldID"].asString == "F0301" }
            TableNavigator.startTableActivity(this, "血常规结果", null, "F0301", "V01", "M03", "D001", "PT001", -1, emptyList(), emptyList(),
                false, JsonHelper.instance.gson.fromJson(field, ViewColumn::class.java), 3)
        },
        { PatientIntentLauncher.startAddPatientSimple(this, "M01", "V01", "", "", "edit", true, false, getString(R.string.add_patient), "", "", "", 3) },
        {
            PatientIntentLauncher.startAddPatientForResult(this, 200, null, 1, "M02", "V01", 0, "", "PT001", "D001", "H001,D01,U003", "m-D001",
                "生命体征", 1, "edit", 0, 0, null, 3, 0, "赵一", "01-001", "")
        },
        { PatientDetailsActivity.NAVIGATOR.start(this, "男", "60岁", "赵一", "手机号", "13900000001", "", "PT001", "H001,D01,U003", "01-001") },
        { AddFollowUpVisitPictureActivity.LAUNCHER.start(this, 200, 0, 1, "请拍摄签字页", "PT003", "D003", "M04", "V01", "知情同意书", "m-D003") },
        {
            EditFollowUpVisitPictureActivity.start(this, 200, 0, "PT001", "D001", "m-D001", "M04", "V01", "请拍摄签字页", 1, "知情同意书", "知情同意书",
                JsonHelper.instance.listToJson(listOf(fileUrl)))
        },
        { PatientSearchActivity.start(this) },
        { ActivityLauncher.startActivity(this, FeedbackActivity::class.java) },
        { ActivityLauncher.startActivity(this, UserActivity::class.java) },
        { ActivityLauncher.startActivity(this, UserDetailsActivity::class.java) },
        { ActivityLauncher.startActivity(this, UpdateUserPwdActivity::class.java) },
        { ActivityLauncher.startActivity(this, HospitalActivity::class.java) },
        { startActivity(Intent(this, AuthActivity::class.java)) },
        { ActivityLauncher.startActivity(this, AboutActivity::class.java) },
        { AfterSubmissionLauncher.launch(this, questionMode(false), "edit", false, 3) },
        { FieldCraQuesListActivity.launcher.start(this, questionMode(true), 0, false, 3, 1008) },
        { FieldHandleActivity.start(this, questionMode(true), 2, 3, 1008) },
        { PicHistoryActivity.navigator.start(this, questionMode(false)) },
        { RemarksActivity.navigator.start(this, "D001", "M02") },
        { DoubtPhotoActivity.start(this, "赵一", "PT001", "01-001", "筛选期", "知情同意书", "", "", fileUrl, "IMG001", false) },
        { MonitorActivity.start(this, 4) },
        { SearchTaskActivity.start(this, 3, 0) },
        { TaskDetailsActivity.start(this, 3, "有疑问图片") },
        { LossActivity.start(this, "V02", "PT001", "D002", 300) },
        { QuickActivity.start(this, 0, "PT001", "D001", "V01", "") },
        { VisitNavigator.startVisitWithType(this, "PT001", "H001,D01,U003", "D001", "筛选期", "m-D001", "V01", 0, 0, "", "赵一", "01-001") },
        { VisitNavigator.startVisitJump(this, null, "不良事件", "PT001", "", "H001,D01,U003", "", "V10", 0, null, null, "赵一", "01-001") },
        { VisitRepulseActivity.starter.start(this, "D001") },
        { startActivityForResult(Intent(this, OpenglActivity::class.java).putExtra("isBackCamera", false).putExtra("userid", "U001"), 100) },
    )

    /** The launches of the follow-up project P002 (subject F-001, record D101). */
    private val followLaunches: List<Activity.() -> Unit> = listOf(
        { FollowSearchActivity.start(this) },
        { FollowPatientActivity.start(this, "PT101", "周四", "110101196005200011") },
        { IndicatorsActivity.start(this, "PT101") },
        { PatientMessageActivity.start(this, "D101") },
    )

    @Test
    fun everyManifestActivityStartsWithItsLaunchersExtras() {
        val app = AppRun.app
        val crashes = ConcurrentLinkedQueue<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!.map { it.name }
        val failures = ArrayList<String>()
        val started = HashSet<String>()
        try {
            logIn()
            for ((projectId, launches) in listOf("P001" to trialLaunches, "P002" to followLaunches)) {
                AppRun.selectProject(projectId)
                val host = Robolectric.buildActivity(Activity::class.java).setup().get()
                for ((i, launch) in launches.withIndex()) {
                    while (shadowOf(app).nextStartedActivity != null) Unit
                    var name = "$projectId launch #$i"
                    ShadowToast.reset()
                    try {
                        host.launch()
                        val intent = shadowOf(app).nextStartedActivity ?: error("its launcher started nothing")
                        name = intent.component!!.className
                        started += name
                        @Suppress("UNCHECKED_CAST")
                        val controller = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
                        AppRun.runFor(800)
                        crashes.poll()?.let { throw it }
                        (dataErrors.firstOrNull { ShadowToast.showedToast(it) } ?: ShadowToast.getTextOfLatestToast()?.takeIf { "Exception" in it })
                            ?.let { error("it shows \"$it\"") }
                        check(!controller.get().isFinishing || name in closeByThemselves) { "it closed itself at start" }
                        controller.pause().stop().destroy()
                    } catch (t: Throwable) {
                        failures += "${name.substringAfterLast('.')}: ${describe(t)}"
                    }
                    crashes.clear()
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        (declared - started).forEach { failures += "${it.substringAfterLast('.')}: not started (no launch in the table)" }
        assertTrue("${failures.size} failures among the ${declared.size} activities:\n" + failures.joinToString("\n"), failures.isEmpty())
    }

    /** The exception's root cause and the first frames of the app's own code. */
    private fun describe(t: Throwable): String {
        var root = t
        while (root.cause != null && root.cause !== root) root = root.cause!!
        val own = root.stackTrace.filter { f -> listOf("com.lordator", "app.", "medical.", "questionnaire.").any { f.className.startsWith(it) } }
        return "$root" + own.take(3).joinToString("") { "\n      at $it" }
    }

    /** Waits on the main looper for one request of the app's own data layer. */
    private fun <T> await(load: (LoadCallback<T>) -> Unit): T? {
        var done = false
        var result: T? = null
        var error: String? = null
        load(object : LoadCallback<T> {
            override fun onSubscribe(d: Disposable?) {}
            override fun onSuccess(data: T?) { result = data; done = true }
            override fun onError(message: String?) { error = message; done = true }
        })
        check(AppRun.runUntil(10_000) { done }) { "no answer from the backend" }
        check(error == null) { "backend error: $error" }
        return result
    }

    /** Logs crc01 in through LoginManager and saves the session as LoginActivity.saveLoginAndEnter does. */
    private fun logIn() {
        val user = await<UserProfile> { LoginManager.instance.login("crc01", "123456", true, it) }!!
        AppPreferences.userInfo = JsonHelper.instance.toJsonSafe(user)
        AppPreferences.isLoggedIn = true
        AppPreferences.setAutomaticLogin()
        ProjectStore.setLoginInfo(user)
    }
}
