package com.lordator.red.trail

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.ui.parse.base.BaseView
import com.lordator.red.trail.ui.patient.activity.PatientDetailsActivity
import com.lordator.red.trail.ui.visit.activity.VisitActivity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import com.google.gson.JsonObject
import android.widget.AdapterView
import android.widget.TextView
import app.callback2.LoadCallback
import app.common.AppConstants.ProjectStore
import app.config.AppPreferences
import app.config.JsonHelper
import app.login.LoginManager
import app.network.ApiClient
import app.network.DataRequester
import app.project.model.UserProfile
import io.reactivex.disposables.Disposable
import org.robolectric.RuntimeEnvironment
import app.api.AppGlobals
import app.common.AppConstants
import app.common.SharedPrefs
import medical.visit.model.AppConfig
import backend.BackendServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * What the host does for the app in the tests and the start: one backend stand-in on 127.0.0.1 for
 * the whole run (the app's network client reads its base URL once), the app's base-URL setting
 * pointed at it, activities launched and followed as Android would, and the main looper run.
 */
object AppRun {

    /**
     * Started on first read and kept for the rest of the process, so all tests share one server
     * and its state; tests that change data work on copies from copySubject.
     */
    val backend: BackendServer by lazy { BackendServer().start(0) }

    /**
     * Read on each access because Robolectric builds a new application for each test.
     */
    val app: MyApp get() = RuntimeEnvironment.getApplication() as MyApp

    /**
     * Points the app at the backend stand-in; call before the app's first request. Also drops the
     * session that an earlier test left in the app's memory (its preferences start empty).
     */
    fun useBackend(): BackendServer {
        AppConstants.ProjectStore.setProject(null)
        AppConstants.ProjectStore.setLoginInfo(null)
        AppConstants.ConfigStore.setConfig(null as AppConfig?)
        // Reading backend here starts the server on the first call, so the URL written is that of
        // a running server.
        SharedPrefs.putString(AppGlobals.KEY_BASE_URL, backend.baseUrl)
        return backend
    }

    /**
     * Opens a subject's visit from its visit list (PatientDetailsActivity), as the user does, and
     * waits for its modules. A tall screen (@Config(qualifiers = "h1600dp")) lays out all rows.
     */
    fun openVisit(patientId: String, visitName: String): VisitActivity {
        val detail = start(PatientDetailsActivity::class.java, Intent(app, PatientDetailsActivity::class.java)
            .putExtra(PatientDetailsActivity.NAME, "赵一").putExtra(PatientDetailsActivity.PATIENT_ID, patientId)
            .putExtra(PatientDetailsActivity.HOST_ID, "H001,D01,U003").putExtra(PatientDetailsActivity.PATIENT_NUMBER, "01-001"))
        check(runUntil { visitName in texts(detail.findViewById(R.id.rv_data)) }) { "no visit $visitName" }
        click(detail.findViewById(R.id.rv_data), visitName)
        // The click only recorded the start; next builds the visit screen, and the cast fails if
        // another activity was asked for.
        val visit = next(detail) as VisitActivity
        // The adapter stays empty until the modules answer reaches the main looper; on timeout the
        // message lists every shown text.
        check(runUntil { (visit.findViewById<RecyclerView>(R.id.rv_data)?.adapter?.itemCount ?: 0) > 0 }) {
            "no modules: ${texts(visit.window.decorView)}"
        }
        runFor(200)
        return visit
    }

    /**
     * Answers the album picker that [activity] started (PhotoPickHelper, ACTION_GET_CONTENT) with a
     * new small picture file, as the system's picker does; returns the file.
     */
    /** The user has allowed the camera and storage. */
    fun grantCameraAndStorage() = shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
        android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun answerAlbum(activity: Activity, color: Int = android.graphics.Color.RED): File {
        // Taking the request removes it from the shadow's queue, so a second call sees the next
        // one or null, and null fails the check.
        val request = shadowOf(activity).nextStartedActivityForResult
        check(request?.intent?.action == Intent.ACTION_GET_CONTENT) { "no album request: ${request?.intent}" }
        val file = File(activity.cacheDir, "pick-${System.nanoTime()}.png")
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // receiveResult pairs the intent with its request code and delivers RESULT_OK with a file
        // Uri to the activity's onActivityResult.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
        return file
    }

    /** Runs the main looper for the given time, letting background work hand its results back. */
    fun runFor(millis: Long) {
        // Wall-clock time, not looper time: each pass advances the looper 50 ms but sleeps 10 ms,
        // so runFor(200) makes at most about 20 passes and may move the looper clock about 1000
        // ms.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * Runs the main looper until [done] holds or the time is up; returns whether it held. [done] runs
     * under the backend state's lock, as the server's threads change that state while it is read.
     */
    fun runUntil(millis: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        // done is tested before any looper time passes, so a condition that already holds returns
        // at once; the lock is held only while done runs, so server threads can change the state
        // between checks.
        while (!synchronized(backend.state) { done() }) {
            if (System.currentTimeMillis() > end) return false
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        return true
    }

    /**
     * setup runs create, start, resume and visible, so the returned activity is resumed and its
     * views are attached.
     */
    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Starts the activity that [from] asked Android to start, or null if it asked for none. */
    fun next(from: Activity): Activity? {
        val intent = shadowOf(from).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return start(type, intent)
    }

    /** Launches the manifest's launcher activity and follows the screens it hands on to. */
    fun launch(waitMillis: Long = 1500): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        var activity = start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        runFor(waitMillis)
        // Follows each screen that starts another, after waitMillis of looper time, until one
        // starts nothing; earlier screens are not finished here.
        while (true) {
            activity = next(activity) ?: return activity
            runFor(waitMillis)
        }
    }

    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        // Sides are raised to at least 1 because createBitmap rejects zero, the size of a view not
        // yet laid out.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Waits on the main looper for one request of the app's own data layer; fails on an error reply. */
    fun <T> await(load: (LoadCallback<T>) -> Unit): T? {
        // The callback sets done on either outcome, so the wait ends on success and error alike.
        var done = false
        var result: T? = null
        var error: String? = null
        load(object : LoadCallback<T> {
            override fun onSubscribe(d: Disposable?) {}
            override fun onSuccess(data: T?) { result = data; done = true }
            override fun onError(message: String?) { error = message; done = true }
        })
        // Ten seconds instead of runUntil's usual five; a timeout fails here before the error is
        // read.
        check(runUntil(10_000) { done }) { "no answer from the backend" }
        check(error == null) { "backend error: $error" }
        return result
    }

    /**
     * A logged-in session of a seed account (password 123456) in one project, saved as
     * LoginActivity.saveLoginAndEnter and SelectProjectActivity.selectProject save it (with the
     * follow-up token for a projectType 4 project).
     */
    fun logIn(loginName: String, projectId: String): UserProfile {
        val user = await<UserProfile> { LoginManager.instance.login(loginName, "123456", true, it) }!!
        AppPreferences.userInfo = JsonHelper.instance.toJsonSafe(user)
        AppPreferences.isLoggedIn = true
        AppPreferences.setAutomaticLogin()
        ProjectStore.setLoginInfo(user)
        AppPreferences.setClickHelpConfig() // a returning user has seen the help guide
        return selectProject(projectId)
    }

    /** Picks a project as SelectProjectActivity.selectProject does (with the token for a follow-up project). */
    fun selectProject(projectId: String): UserProfile {
        val profile = await<UserProfile> {
            // The user id comes from ProjectStore.loginInfo, so logIn or setLoginInfo has to run
            // first.
            DataRequester.getInstance().loadWithSimpleListener(ApiClient.apiService.getLoginInfo(ProjectStore.loginInfo?.userId, projectId), it)
        }!!
        ProjectStore.loginInfo = profile
        AppPreferences.userInfo = JsonHelper.instance.toJsonSafe(profile)
        // The first project of the answer becomes current; an answer with no projects throws here.
        ProjectStore.project = profile.project!![0]
        AppPreferences.setUpdateUserTime()
        // Only projects of type 4 fetch the token; a null answer leaves loginToken unchanged.
        if (profile.project!![0].projectType == 4) {
            await<String> { DataRequester.getInstance().loadOtherData(ApiClient.apiService.getUserToken(profile.userId, projectId), it) }
                ?.let { AppPreferences.loginToken = it }
        }
        return profile
    }

    /** The texts of the shown text views under [root], in layout order. */
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // A hidden view ends the walk for its whole subtree; texts come depth-first, a view's
            // before its children's, and empty texts are skipped.
            if (!v.isShown) return
            if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** Clicks the shown view whose text is [text] under [root] (the nearest clickable one of it and its parents, or its row in a list). */
    fun click(root: View, text: String) {
        // The first match in depth-first order wins when several shown views carry the same text.
        fun find(v: View): View? {
            if (!v.isShown) return null
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        var v: View? = find(root) ?: error("no view shows \"$text\" in ${texts(root)}")
        // Climbs from the matched text toward the root until a view is clickable; a plain label
        // inside a clickable row clicks the row.
        while (v != null && !v.isClickable) {
            val parent = v.parent as? View
            if (parent is AdapterView<*>) { // a row of a list: the list reports the item click
                // getPositionForView maps the row to its adapter position, which is passed with
                // the item id to the list's item-click listener.
                val position = parent.getPositionForView(v)
                parent.performItemClick(v, position, parent.getItemIdAtPosition(position))
                return
            }
            v = parent
        }
        checkNotNull(v) { "nothing clickable around \"$text\"" }.performClick()
    }

    /** The root views of all shown windows (activities, dialogs, popups), the newest last. */
    fun windows(): List<View> {
        val global = WindowManagerGlobal.getInstance()
        return global.viewRootNames.map { global.getRootView(it) }.filter { it.isShown }
    }

    /**
     * A fresh copy, in the backend stand-in, of a seed subject with its visit records and their
     * queries, field history, operation and photo logs, all under new ids, so that a test can change
     * them without touching what other tests read. Answers the new id of each copied patient,
     * record, query and image id.
     */
    fun copySubject(patientId: String): Map<String, String> = synchronized(backend.state) {
        val state = backend.state
        // getOrPut hands out one new id per old id, so an old id gets the same new id wherever it
        // is renewed and copied items point at copied records.
        val ids = hashMapOf(patientId to state.newId("PT"))
        fun JsonObject.renew(key: String, prefix: String) {
            val old = get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: return
            addProperty(key, ids.getOrPut(old) { state.newId(prefix) })
        }
        // Copies the items whose DataId or dataId is an old id in ids; filter builds its own list
        // first, so adding to list inside forEach is allowed. If record D1 became X, a question on
        // D1 is copied with DataId X.
        fun copyAll(list: MutableList<JsonObject>, vararg keys: Pair<String, String>) =
            list.filter { ids.containsKey(it.get("DataId")?.asString ?: it.get("dataId")?.asString) }.forEach { item ->
                list.add(item.deepCopy().apply { keys.forEach { (key, prefix) -> renew(key, prefix) } })
            }
        // The patient and its records are renewed before copyAll runs, so their old ids are
        // already in ids when the logs are matched.
        state.patients.add(state.patient(patientId)!!.deepCopy().apply { renew("PatientId", "PT") })
        for (record in state.recordsOf(patientId)) {
            state.records.add(record.deepCopy().apply {
                renew("DataId", "D"); renew("PatientId", "PT")
                getAsJsonObject("Modules").entrySet().forEach { (_, m) ->
                    m.asJsonObject.getAsJsonArray("Images")?.forEach { it.asJsonObject.renew("ImgId", "IMG") }
                }
            })
        }
        copyAll(state.questions, "Id" to "Q", "DataId" to "D", "PatientId" to "PT")
        copyAll(state.history, "Id" to "HS", "DataId" to "D")
        copyAll(state.operations, "dataId" to "D")
        copyAll(state.imageLogs, "DataId" to "D")
        ids
    }

    /**
     * Waits until no request of the app is in flight and the answers have reached the main looper,
     * so that a screen's late answer does not arrive in the next test (call it in @After).
     */
    fun settle(millis: Long = 5000) {
        // Reads the Lazy behind ApiClient's retrofit property by reflection; value builds Retrofit
        // if no request has done so yet.
        val retrofit = ApiClient::class.java.getDeclaredField("retrofit\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>
        val calls = ((retrofit.value as retrofit2.Retrofit).callFactory() as okhttp3.OkHttpClient).dispatcher
        var quiet = 0
        // Five quiet checks in a row are needed, so a short gap between an answer and a follow-up
        // request does not end the wait; a timeout is not an error here.
        runUntil(millis) { if (calls.runningCallsCount() == 0) quiet++ else quiet = 0; quiet >= 5 }
    }
}

/** The form field under this view whose title (without its required mark) is [title]. */
fun View.field(title: String): BaseView =
    views().filterIsInstance<BaseView>().first { it.getTitle()?.trimEnd('*') == title }

/** This view and all views below it. */
fun View.views(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).views() } else emptyList()
