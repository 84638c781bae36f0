/*
 * Stand-in for the app's backend server (not part of the app): its in-memory state, seeded from
 * stubs/backend/seed.json, and the views of that state in the JSON shapes of the app's models
 * (UserProfile, ProjectConfig, AppConfig, MedicalRecord, VisitTable, the patient and visit rows).
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Period
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64

class BackendState private constructor(seed: JsonObject) {

    /** Set when the server starts; file URLs are built on it. */
    var baseUrl: String = "http://127.0.0.1/"

    val hospitals: MutableList<JsonObject> = seed.a("hospitals").objs().toMutableList()
    val users: MutableList<JsonObject> = seed.a("users").objs().toMutableList()
    val projects: MutableList<JsonObject> = seed.a("projects").objs().toMutableList()
    val modules: MutableList<JsonObject> = seed.a("modules").objs().toMutableList()
    val patients: MutableList<JsonObject> = seed.a("patients").objs().toMutableList()
    val records: MutableList<JsonObject> = seed.a("records").objs().toMutableList()
    val questions: MutableList<JsonObject> = seed.a("questions").objs().toMutableList()
    val history: MutableList<JsonObject> = seed.a("history").objs().toMutableList()
    val messages: MutableList<JsonObject> = seed.a("messages").objs().toMutableList()
    val remarks: MutableList<JsonObject> = seed.a("remarks").objs().toMutableList()
    val feedbackTypes: List<String> = seed.a("feedbackTypes").strings()
    val drugs: JsonArray = seed.a("drugs")
    val appVersion: JsonObject = seed.o("appVersion") ?: JsonObject()

    /** Operation log entries (visit/GetOperationLog), image upload batches, feedback, signatures. */
    val operations = ArrayList<JsonObject>(seed.a("operations").objs())
    val imageLogs = ArrayList<JsonObject>(seed.a("imageLogs").objs())
    val feedback = ArrayList<JsonObject>()
    val signatures = ArrayList<JsonObject>()
    val uploadLogs = ArrayList<JsonObject>()

    /** Stored files by name, served under files/<name>. */
    val files = LinkedHashMap<String, ByteArray>()

    /** SMS codes issued, by mobile; reset keys issued, by key -> userId; sign keys by userId. */
    val smsCodes = HashMap<String, String>()
    val resetKeys = HashMap<String, String>()
    val signKeys = HashMap<String, String>()

    /** Mobiles that passed sms/CheckSMSGeneral and may register a sign key once. */
    val verifiedMobiles = HashSet<String>()

    /** Push client ids by userId (User/SetPushConfig, login). */
    val pushIds = HashMap<String, String>()

    private var sequence = 1000

    init {
        seed.o("files")?.entrySet()?.forEach { (name, value) ->
            files[name] = Base64.getDecoder().decode(value.asString)
        }
    }

    fun newId(prefix: String): String = "$prefix${++sequence}"

    fun now(): String = LocalDateTime.now().format(TIME)

    fun today(): String = LocalDate.now().format(DATE)

    /** An absolute URL for a stored file path ("files/x.png"); absolute URLs pass through. */
    fun url(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        if (path.startsWith("http://") || path.startsWith("https://")) return path
        return baseUrl + path.trimStart('/')
    }

    /** Stores bytes as a file and answers its absolute URL. */
    fun storeFile(originalName: String?, bytes: ByteArray): String {
        val ext = originalName?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() && it.length <= 5 } ?: "bin"
        val name = "${newId("f")}.$ext"
        files[name] = bytes
        return url("files/$name")
    }

    // ---------------------------------------------------------------- lookups

    fun user(userId: String?): JsonObject? = users.firstOrNull { it.s("userId") == userId }

    fun project(projectId: String?): JsonObject? = projects.firstOrNull { it.s("id") == projectId }

    fun module(moduleId: String?): JsonObject? = modules.firstOrNull { it.s("moduleId") == moduleId }

    fun patient(patientId: String?): JsonObject? = patients.firstOrNull { it.s("PatientId") == patientId }

    fun record(dataId: String?): JsonObject? = records.firstOrNull { it.s("DataId") == dataId }

    fun hospital(id: String?): JsonObject? = hospitals.firstOrNull { it.s("Id") == id }

    fun visitPlan(projectId: String?): List<JsonObject> = project(projectId)?.a("visits")?.objs().orEmpty()

    fun visit(projectId: String?, visitId: String?): JsonObject? =
        visitPlan(projectId).firstOrNull { it.s("VisitId") == visitId }
            ?: projects.flatMap { it.a("visits").objs() }.firstOrNull { it.s("VisitId") == visitId }

    /** The user's role entry ({id, roleName, nickName}) in a project, or null if not a member. */
    fun role(user: JsonObject?, projectId: String?): JsonObject? {
        val roleId = user?.a("projects")?.objs()?.firstOrNull { it.s("projectId") == projectId }?.s("roleId") ?: return null
        return project(projectId)?.a("roles")?.objs()?.firstOrNull { it.s("id") == roleId }
    }

    fun roleName(userId: String?, projectId: String?): String = role(user(userId), projectId)?.s("roleName").orEmpty()

    fun isMonitor(roleName: String?): Boolean = roleName == "CRA" || roleName == "PM"

    fun userProjects(user: JsonObject): List<JsonObject> =
        user.a("projects").objs().mapNotNull { project(it.s("projectId")) }

    /** A field definition (ViewColumn) of a module, looked up also among table columns and child fields. */
    fun fieldDef(moduleId: String?, fieldId: String?): JsonObject? {
        val fields = module(moduleId)?.a("fields")?.objs() ?: modules.flatMap { it.a("fields").objs() }
        return findField(fields, fieldId)
    }

    private fun findField(fields: List<JsonObject>, fieldId: String?): JsonObject? {
        for (f in fields) {
            if (f.s("FieldID") == fieldId) return f
            val nested = findField(f.a("Children").objs() + f.a("ChildColumns").objs() + f.a("SubColumns").objs(), fieldId)
            if (nested != null) return nested
        }
        return null
    }

    fun allFieldDefs(moduleId: String?): List<JsonObject> {
        val out = ArrayList<JsonObject>()
        fun walk(list: List<JsonObject>) {
            for (f in list) {
                out.add(f)
                walk(f.a("ChildColumns").objs() + f.a("SubColumns").objs())
            }
        }
        walk(module(moduleId)?.a("fields")?.objs().orEmpty())
        return out
    }

    // ---------------------------------------------------------------- account views

    /** ProjectConfig as the app reads it, for one user (roleList holds that user's role first). */
    fun projectConfig(project: JsonObject, user: JsonObject?): JsonObject {
        val role = role(user, project.s("id"))
        val firstVisit = project.a("visits").objs().firstOrNull()
        val menuList = firstVisit?.a("Modules")?.strings().orEmpty().mapNotNull { module(it) }.map { m ->
            obj(
                "id" to "${firstVisit!!.s("VisitId")}-${m.s("moduleId")}",
                "moduleId" to m.s("moduleId"),
                "visitId" to firstVisit.s("VisitId"),
                "menuName" to m.s("menuName"),
                "childMenuList" to null,
                "url" to null,
                "activeName" to m.s("activeName")
            )
        }
        return obj(
            "id" to project.s("id"),
            "projectName" to project.s("projectName"),
            "projectType" to project.i("projectType"),
            "menuList" to menuList,
            "roleList" to listOfNotNull(role),
            "Is_Sign" to project.i("Is_Sign"),
            "Sign_Title" to project.s("Sign_Title"),
            "Sign_Agreement" to project.a("Sign_Agreement").objs().map { a -> a.copy().put("signUrl", url(a.s("signUrl"))) },
            "IsUseIdCard" to project.i("IsUseIdCard"),
            "timestamp" to project.i("timestamp"),
            "canTransfer" to project.i("canTransfer"),
            "QuestionLineType" to project.i("QuestionLineType"),
            "IsAllowCopyVisitData" to project.i("IsAllowCopyVisitData"),
            "HospitalDDL" to project.a("hospitalIds").strings().mapNotNull { hospital(it) },
            "IsAddPatient" to project.i("IsAddPatient"),
            "IsUploadVideo" to project.i("IsUploadVideo"),
            "moduleCheckOperation" to project.i("moduleCheckOperation")
        )
    }

    /** UserProfile: the account and the given projects (as ProjectConfig). */
    fun userProfile(user: JsonObject, projectList: List<JsonObject>): JsonObject = obj(
        "userId" to user.s("userId"),
        "loginName" to user.s("loginName"),
        "departmentId" to user.s("departmentId"),
        "realName" to user.s("realName"),
        "departmentName" to user.s("departmentName"),
        "headImg" to url(user.s("headImg")).takeIf { !user.s("headImg").isNullOrEmpty() },
        "mobile" to user.s("mobile"),
        "project" to projectList.map { projectConfig(it, user) }
    )

    /** AppConfig (User/GetMenu): one menu group per visit of the plan, with its modules as MenuItems. */
    fun appConfig(project: JsonObject): JsonObject {
        val menu = project.o("menu") ?: JsonObject()
        val groups = project.a("visits").objs().map { v ->
            val modules = v.a("Modules").strings().mapNotNull { module(it) }
            val children = modules.flatMap { it.a("childModules").strings() }
            obj(
                "Version" to "1.0",
                "VisitId" to v.s("VisitId"),
                "VisitName" to v.s("VisitName"),
                "VisitAdd" to (v.i("VisitType") == 10 || v.i("ElseVisit") == 1),
                // A child module of another module of the visit is in that one's childMenuList only.
                "MenuList" to modules.filter { it.s("moduleId") !in children }.map { m -> menuItem(m, v.s("VisitId")) }
            )
        }
        return menu.copy().put("MenuGroups", groups)
    }

    fun menuItem(m: JsonObject, visitId: String?): JsonObject = obj(
        "id" to "$visitId-${m.s("moduleId")}",
        "moduleId" to m.s("moduleId"),
        "menuName" to m.s("menuName"),
        "activeName" to m.s("activeName"),
        "childMenuList" to m.a("childModules").strings().mapNotNull { module(it) }.map { menuItem(it, visitId) }.ifEmpty { null },
        "description" to m.s("description"),
        "OcrSupplier" to m.i("ocrSupplier", 3),
        "url" to null,
        "version" to "1.0",
        "visitId" to visitId,
        "CheckModuleType" to m.i("checkModuleType"),
        "isMedicineRecycle" to m.i("isMedicineRecycle"),
        "isRequired" to m.i("isRequired")
    )

    // ---------------------------------------------------------------- patients

    fun ageOf(patient: JsonObject): Int {
        val birthday = patient.s("Birthday") ?: return 0
        return runCatching { Period.between(LocalDate.parse(birthday), LocalDate.now()).years }.getOrDefault(0)
    }

    fun sexOf(patient: JsonObject): String = when (patient.i("Gender")) {
        1 -> "男"
        2 -> "女"
        else -> ""
    }

    fun recordsOf(patientId: String?): List<JsonObject> = records.filter { it.s("PatientId") == patientId }

    /** The record of a planned visit (first one when repeatable). */
    fun recordFor(patientId: String?, visitId: String?): JsonObject? =
        records.firstOrNull { it.s("PatientId") == patientId && it.s("VisitId") == visitId }

    /** Planned date of a visit for a patient: StartDate + Day. */
    fun plannedDate(patient: JsonObject, visit: JsonObject): LocalDate? {
        val start = patient.s("StartDate") ?: return null
        return runCatching { LocalDate.parse(start).plusDays(visit.i("Day").toLong()) }.getOrNull()
    }

    /** The next planned visit not yet submitted, with its planned date. */
    fun nextVisit(patient: JsonObject): Pair<JsonObject, LocalDate?>? {
        for (v in visitPlan(patient.s("ProjectId"))) {
            if (v.i("ElseVisit") == 1 || v.i("VisitType") == 10) continue
            val record = recordFor(patient.s("PatientId"), v.s("VisitId"))
            if (record == null || record.i("DataStatus") < 2) return v to plannedDate(patient, v)
        }
        return null
    }

    fun openQuestions(predicate: (JsonObject) -> Boolean): List<JsonObject> =
        questions.filter { it.i("QuestionStatus") == 0 && predicate(it) }

    /** Images of all records of a patient that are questioned (ApproveStatus 2). */
    fun doubtImages(patientId: String?): List<Pair<JsonObject, JsonObject>> {
        val out = ArrayList<Pair<JsonObject, JsonObject>>()
        for (r in recordsOf(patientId)) for ((moduleId, m) in r.child("Modules").entrySet()) {
            for (img in m.asJsonObject.a("Images").objs()) if (img.i("ApproveStatus") == 2) {
                out.add(r to img.copy().put("ModuleId", moduleId))
            }
        }
        return out
    }

    fun statusBadge(des: String, color: String): JsonObject = obj("StatusDes" to des, "StatusColor" to color)

    fun visitStatusBadge(record: JsonObject?): JsonObject = when {
        record?.i("Lost") == 1 -> statusBadge("已失访", "#9E9E9E") // also a visit lost before anything was entered
        record == null || record.i("DataStatus") == 0 -> statusBadge("未录入", "#999999")
        record.i("DataStatus") == 1 -> statusBadge("录入中", "#FF9800")
        record.i("DataStatus") == 2 -> statusBadge("已提交", "#2196F3")
        else -> statusBadge("已通过", "#4CAF50")
    }

    /** Completion of a patient in percent: submitted planned visits / planned visits. */
    fun completion(patient: JsonObject): Int {
        val planned = visitPlan(patient.s("ProjectId")).filter { it.i("ElseVisit") == 0 && it.i("VisitType") != 10 }
        if (planned.isEmpty()) return 0
        val done = planned.count { (recordFor(patient.s("PatientId"), it.s("VisitId"))?.i("DataStatus") ?: 0) >= 2 }
        return done * 100 / planned.size
    }

    /** Patient card of the subject list (medical.visit.model.VisitRecord, "PatientRecord"). */
    fun patientCard(p: JsonObject): JsonObject {
        val next = nextVisit(p)
        val group = project(p.s("ProjectId"))?.a("groups")?.objs()?.firstOrNull { it.s("GroupId") == p.s("GroupId") }
        val open = openQuestions { it.s("PatientId") == p.s("PatientId") }.size
        val statusList = ArrayList<JsonObject>()
        if (open > 0) statusList.add(statusBadge("质疑$open", "#F44336"))
        if (doubtImages(p.s("PatientId")).isNotEmpty()) statusList.add(statusBadge("图片疑问", "#FF5722"))
        if (p.i("IsInGroup") == 1) statusList.add(statusBadge("已入组", "#4CAF50"))
        val cure = project(p.s("ProjectId"))?.o("ddl")?.a("CureStatusDDL")?.objs()?.firstOrNull { it.s("Value") == p.s("CureStatus") }
        val lastRecord = recordsOf(p.s("PatientId")).maxByOrNull { it.s("VisitDate").orEmpty() }
        return obj(
            "Id" to p.s("PatientId"),
            "PatientId" to p.s("PatientId"),
            "PatientName" to p.s("PatientName"),
            "PatientShortName" to p.s("PatientShortName"),
            "HosId" to p.s("HosId"),
            "DeptId" to p.s("DeptId"),
            "DoctorId" to p.s("DoctorId"),
            "QStatus" to open,
            "GroupId" to p.s("GroupId"),
            "GroupName" to group?.s("GroupName"),
            "Completion" to completion(p),
            "VistName" to (next?.first?.s("VisitName") ?: lastRecord?.let { visit(p.s("ProjectId"), it.s("VisitId"))?.s("VisitName") }),
            "PatientNumber" to p.s("PatientNumber"),
            "DoubtImg" to if (doubtImages(p.s("PatientId")).isNotEmpty()) "1" else "0",
            "TransformState" to (lastRecord?.i("DataStatus") ?: 0).toString(),
            "DataStatus" to (lastRecord?.i("DataStatus") ?: 0).toString(),
            "CureStatusList" to listOfNotNull(cure?.let { statusBadge(it.s("Text").orEmpty(), "#3F51B5") }),
            "StatusList" to statusList,
            "NextVisitTime" to next?.second?.format(DATE),
            "IsBeyondRange" to if (next?.second != null && next.second!!.plusDays(next.first.i("Window").toLong()).isBefore(LocalDate.now())) "1" else "0",
            "PatientCode" to p.s("PatientNumber"),
            "AgeDes" to "${ageOf(p)}岁",
            "Sex" to sexOf(p),
            "VisitDate" to lastRecord?.s("VisitDate"),
            "RandomNumber" to p.s("RandomNumber"),
            "Phone" to p.s("Mobile"),
            "Mobile" to p.s("Mobile"),
            "CreateTime" to p.s("CreateTime")
        )
    }

    /** A row of the task and query lists (app.task.PatientVisitDetail) for a patient. */
    fun patientRow(p: JsonObject, record: JsonObject? = null): JsonObject {
        val next = nextVisit(p)
        val visit = record?.let { visit(p.s("ProjectId"), it.s("VisitId")) } ?: next?.first
        val planned = visit?.let { plannedDate(p, it) }
        return obj(
            "Id" to p.s("PatientId"),
            "PatientId" to p.s("PatientId"),
            "PatientName" to p.s("PatientName"),
            "Patient_Name_Short" to p.s("PatientShortName"),
            "PatientNumber" to p.s("PatientNumber"),
            "Patient_Number" to p.s("PatientNumber"),
            "HosId" to p.s("HosId"),
            "HosName" to hospital(p.s("HosId"))?.s("Name"),
            "Mobile" to p.s("Mobile"),
            "Phone" to p.s("Mobile"),
            "Sex" to sexOf(p),
            "Age" to ageOf(p).toString(),
            "DataId" to record?.s("DataId"),
            "MongoId" to record?.s("DataId")?.let { "m-$it" },
            "VisitId" to visit?.s("VisitId"),
            "VisitID" to visit?.s("VisitId"),
            "VisitName" to visit?.s("VisitName"),
            "VistName" to visit?.s("VisitName"),
            "VisitValue" to visit?.s("VisitName"),
            "VisitDate" to (record?.s("VisitDate") ?: planned?.format(DATE)),
            "PrevDate" to planned?.minusDays((visit?.i("Window") ?: 0).toLong())?.format(DATE),
            "NextDate" to planned?.plusDays((visit?.i("Window") ?: 0).toLong())?.format(DATE),
            "NextVisitTime" to next?.second?.format(DATE),
            "Days" to planned?.let { ChronoUnit.DAYS.between(LocalDate.now(), it).toString() },
            "IdentifierValue" to "",
            "IdentifierColor" to "#2196F3"
        )
    }

    // ---------------------------------------------------------------- visit records

    fun moduleOf(record: JsonObject, moduleId: String?): JsonObject? = record.o("Modules")?.o(moduleId ?: "")

    fun moduleFor(record: JsonObject, moduleId: String): JsonObject {
        val all = record.child("Modules")
        return all.o(moduleId) ?: obj("Status" to 404, "Fields" to JsonArray()).also { all.add(moduleId, it) }
    }

    fun columnKey(columnId: String?, rowId: String?): String =
        if (rowId.isNullOrEmpty()) columnId.orEmpty() else "${columnId.orEmpty()}|$rowId"

    /** Column state: 1 entered, 2 queried (CRA), 3 replied, 5 passed, 6 queried (DM); 0 when not submitted. */
    fun columnStatus(module: JsonObject, columnId: String?, rowId: String? = null): Int {
        if (module.i("Status") == 404) return 0
        val states = module.o("ColumnStatus")
        return states?.i(columnKey(columnId, rowId), -1)?.takeIf { it >= 0 }
            ?: states?.i(columnKey(columnId, null), -1)?.takeIf { it >= 0 }
            ?: 1
    }

    fun setColumnStatus(module: JsonObject, columnId: String?, rowId: String?, status: Int) {
        module.child("ColumnStatus").addProperty(columnKey(columnId, rowId), status)
    }

    /** Passes a whole module: every field (and table row) state becomes 5. */
    fun passModule(moduleId: String, module: JsonObject) {
        val states = module.child("ColumnStatus")
        states.keySet().toList().forEach { states.addProperty(it, 5) }
        allFieldDefs(moduleId).forEach { states.addProperty(columnKey(it.s("FieldID"), null), 5) }
        module.addProperty("Passed", 1)
    }

    /** Module status as the app reads it: 404 not submitted, 1 submitted, 2 queried, 3 replied, 5 passed. */
    fun moduleStatus(module: JsonObject?): Int {
        if (module == null || module.i("Status") == 404) return 404
        val states = module.o("ColumnStatus")?.entrySet()?.map { it.value.asInt }.orEmpty()
        return when {
            states.any { it == 2 || it == 6 } -> 2
            states.any { it == 3 } -> 3
            module.i("Passed") == 1 -> 5
            else -> 1
        }
    }

    fun moduleStatusBadge(status: Int): JsonObject = when (status) {
        404 -> statusBadge("未提交", "#999999")
        2 -> statusBadge("有质疑", "#F44336")
        3 -> statusBadge("已回复", "#FF9800")
        5 -> statusBadge("已通过", "#4CAF50")
        else -> statusBadge("已提交", "#2196F3")
    }

    /** A saved value (VisitTable.TableField) completed with its definition's names and type. */
    fun tableField(moduleId: String?, stored: JsonObject): JsonObject {
        val def = fieldDef(moduleId, stored.s("FieldID"))
        val out = obj(
            "FieldID" to stored.s("FieldID"),
            "FieldName" to def?.s("FieldName"),
            "EnName" to def?.s("EnName"),
            "ColumnName" to def?.s("ColumnName"),
            "FieldInputType" to (def?.i("FieldInputType") ?: 0),
            "IsRequired" to (def?.i("IsRequired") ?: 0),
            "CurrentUnit" to stored.s("CurrentUnit"),
            "InputValue" to stored.s("InputValue").orEmpty(),
            "InputKey" to stored.s("InputKey").orEmpty(),
            "InputImg" to stored.s("InputImg").orEmpty()
        )
        stored.get("InputTableValue")?.let { out.add("InputTableValue", it.deepCopy()) }
        stored.get("InputAudio")?.let { out.add("InputAudio", it.deepCopy()) }
        return out
    }

    fun imageView(img: JsonObject, moduleId: String?, patientId: String?): JsonObject = obj(
        "ImgId" to img.s("ImgId"),
        "Img_Url" to url(img.s("Img_Url")),
        "ModuleId" to moduleId,
        "ModuleName" to module(moduleId)?.s("menuName"),
        "Patient_Id" to patientId,
        "ApproveStatus" to img.i("ApproveStatus"),
        "Approve_Type" to img.i("Approve_Type"),
        "ApproveTypeStr" to img.s("ApproveTypeStr"),
        "Remark" to img.s("Remark")
    )

    /** The record as a VisitTable (the JSON that MedicalRecord.DataJson carries). */
    fun visitTable(record: JsonObject): JsonObject {
        val patient = patient(record.s("PatientId"))
        val visit = visit(record.s("ProjectId"), record.s("VisitId"))
        val collection = ArrayList<JsonObject>()
        val images = ArrayList<JsonObject>()
        for ((moduleId, value) in record.child("Modules").entrySet()) {
            val m = value.asJsonObject
            collection.add(obj(
                "TableName" to module(moduleId)?.s("menuName"),
                "TableId" to moduleId,
                "FieldCollection" to m.a("Fields").objs().map { tableField(moduleId, it) }
            ))
            m.a("Images").objs().forEach { images.add(imageView(it, moduleId, record.s("PatientId"))) }
        }
        return obj(
            "TableId" to record.s("VisitId"),
            "TableName" to visit?.s("VisitName"),
            "HospitalId" to patient?.s("HosId"),
            "Images" to images,
            "ModuleCollection" to collection,
            "PatientId" to record.s("PatientId"),
            "VisitStatus" to record.i("DataStatus"),
            "VisitStatusList" to listOf(visitStatusBadge(record)),
            "DataId" to record.s("DataId"),
            "ColumnDataId" to record.s("ColumnDataId"),
            "_id" to "m-${record.s("DataId")}"
        )
    }

    /** MedicalRecord (Visit/GetVisitData): the record, its modules' states and the buttons the role may use. */
    fun medicalRecord(record: JsonObject, roleName: String): JsonObject {
        val visit = visit(record.s("ProjectId"), record.s("VisitId"))
        val moduleIds = visit?.a("Modules")?.strings().orEmpty()
        val monitor = isMonitor(roleName)
        val dataStatus = record.i("DataStatus")
        val lost = record.i("Lost") == 1
        val statusList = moduleIds.map { id ->
            val m = moduleOf(record, id)
            val status = moduleStatus(m)
            obj(
                "ModuleId" to id,
                "ModuleName" to module(id)?.s("menuName"),
                "ModuleIcon" to "",
                "ModuleStatus" to status,
                "HasImg" to (m?.a("Images")?.size() ?: 0 > 0),
                "HasValue" to (m?.a("Fields")?.size() ?: 0 > 0),
                "IsCurrent" to false,
                "CheckModuleType" to (module(id)?.i("checkModuleType") ?: 0),
                "IsHidden" to false,
                "TargetColStatus" to 0,
                "IsHasColumnModuleConfig" to 0,
                "OutDataModuleType" to 0,
                "StatusList" to listOf(moduleStatusBadge(status))
            )
        }
        val images = moduleIds.mapNotNull { id ->
            val m = moduleOf(record, id) ?: return@mapNotNull null
            val imgs = m.a("Images").objs().map { imageView(it, id, record.s("PatientId")) }
            if (imgs.isEmpty()) null else obj("ModuleId" to id, "ImgUrl" to imgs.map { it.s("Img_Url") }, "imgs" to imgs)
        }
        val signature = signatures.firstOrNull { it.s("id") == record.s("SignatureId") }
        return obj(
            "Id" to record.s("DataId"),
            "PatientId" to record.s("PatientId"),
            "Signature_Status" to if (signature != null) 1 else 0,
            "Signature_Id" to record.s("SignatureId"),
            "Signature_Image" to signature?.s("sign_Img_Url"),
            "Signature_Date" to signature?.s("sign_Time"),
            "DataJson" to gson.toJson(visitTable(record)),
            "IsEdit" to if (!monitor && record.i("EditStatus") != 3 && !lost) 1 else 0,
            "IsShowLostBtn" to if (!monitor && !lost && dataStatus < 2) 1 else 0,
            "IsShowVitPassBtn" to if (monitor && dataStatus == 2) 1 else 0,
            "IsShowSubmit" to if (!monitor && !lost && dataStatus < 2) 1 else 0,
            "ShowMenuIdsList" to moduleIds.map { "${record.s("VisitId")}-$it" },
            "Modules" to moduleIds,
            "ModuleStatusList" to statusList,
            "DataStatus" to dataStatus,
            "TransformStatus" to dataStatus,
            "Images" to images
        )
    }

    /** A new, empty record of a visit for a patient. */
    fun newRecord(projectId: String?, patientId: String?, visitId: String?, userId: String?): JsonObject {
        val record = obj(
            "DataId" to newId("D"),
            "ProjectId" to projectId,
            "PatientId" to patientId,
            "VisitId" to visitId,
            "VisitDate" to today(),
            "DataStatus" to 0,
            "EditStatus" to 0,
            "CreateUser" to userId,
            "SignatureId" to "",
            "Modules" to JsonObject()
        )
        records.add(record)
        return record
    }

    /** Appends an entry to the record's operation log (visit/GetOperationLog). */
    fun logOperation(dataId: String?, userId: String?, type: String, remark: String? = null) {
        if (dataId.isNullOrEmpty()) return // the log is a record's; a subject randomised before any visit has none
        operations.add(obj(
            "dataId" to dataId, "name" to user(userId)?.s("realName").orEmpty(), "type" to type,
            "remark" to remark, "dateTime" to now()
        ))
    }

    /** Adds a message to a user's message list. */
    fun notify(userId: String?, projectId: String?, title: String, content: String, type: Int) {
        if (userId.isNullOrEmpty()) return
        messages.add(obj(
            "Id" to newId("MSG"), "UserId" to userId, "ProjectId" to projectId, "Title" to title, "Content" to content,
            "SendTime" to now(), "Type" to type, "PushStyle" to type, "PushStyleDec" to title, "IsRead" to 0, "Icon" to ""
        ))
    }

    /** Users of a project having one of the given roles. */
    fun projectUsers(projectId: String?, vararg roleNames: String): List<JsonObject> =
        users.filter { u -> role(u, projectId)?.s("roleName")?.let { it in roleNames } == true }

    companion object {
        val DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        /**
         * Reads the seed: the given file, else the file named by the system property backend.seed,
         * else the resource backend/seed.json, else stubs/backend/seed.json under the working
         * directory or its parents.
         */
        fun load(seedFile: File?): BackendState {
            val text = seedFile?.readText()
                ?: System.getProperty("backend.seed")?.let { File(it).readText() }
                ?: BackendState::class.java.classLoader?.getResource("backend/seed.json")?.readText()
                ?: findSeed()?.readText()
                ?: error("backend seed not found (stubs/backend/seed.json)")
            return BackendState(resolveDates(parseJson(text)!!) as JsonObject)
        }

        /**
         * Seed dates may be written relative to the day the server starts: "today", "today-24",
         * "today+3 09:30:00". They are turned into plain dates here.
         */
        private fun resolveDates(e: JsonElement): JsonElement {
            when {
                e.isJsonObject -> e.asJsonObject.entrySet().forEach { it.setValue(resolveDates(it.value)) }
                e.isJsonArray -> e.asJsonArray.let { a -> for (i in 0 until a.size()) a.set(i, resolveDates(a.get(i))) }
                e.isJsonPrimitive && e.asJsonPrimitive.isString -> {
                    val m = Regex("""^today([+-]\d+)?( \d\d:\d\d(:\d\d)?)?$""").find(e.asString) ?: return e
                    val day = LocalDate.now().plusDays(m.groupValues[1].ifEmpty { "0" }.toLong())
                    return JsonPrimitive(day.format(DATE) + m.groupValues[2])
                }
            }
            return e
        }

        private fun findSeed(): File? {
            var dir: File? = File("").absoluteFile
            while (dir != null) {
                val f = File(dir, "stubs/backend/seed.json")
                if (f.isFile) return f
                dir = dir.parentFile
            }
            return null
        }
    }
}
