/*
 * Stand-in for the app's backend server (not part of the app): subject endpoints — the subject
 * list (search, filter, sort, pages), filter options, groups, name initials, duplicate check,
 * randomisation, remarks (annotations) and a subject's visit list.
 */
package backend

import com.google.gson.JsonObject
import java.nio.charset.Charset
import java.time.LocalDate

/** One page (1-based) of a list. */
internal fun <T> List<T>.page(pageIndex: Int, pageSize: Int): List<T> {
    val size = if (pageSize <= 0) 10 else pageSize
    val from = (maxOf(pageIndex, 1) - 1) * size
    return if (from >= this.size) emptyList() else subList(from, minOf(from + size, this.size))
}

internal fun String?.csv(): List<String> = this?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()

/** True when text (case-insensitive) is found in any of the values. */
internal fun matches(text: String?, vararg values: String?): Boolean =
    text.isNullOrEmpty() || values.any { it != null && it.contains(text, ignoreCase = true) }

private val PINYIN_STARTS = intArrayOf(
    45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324, 49896, 50371,
    50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290
)
private const val PINYIN_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ"

/** Upper-case initials of a name: pinyin initials for GB2312 level-1 characters, letters as they are. */
internal fun nameInitials(name: String): String {
    val gb = runCatching { Charset.forName("GB2312") }.getOrNull()
    val sb = StringBuilder()
    for (ch in name) {
        if (ch.isLetter() && ch.code < 128) {
            sb.append(ch.uppercaseChar())
            continue
        }
        val bytes = gb?.let { ch.toString().toByteArray(it) } ?: continue
        if (bytes.size != 2) continue
        val code = (bytes[0].toInt() and 0xff) * 256 + (bytes[1].toInt() and 0xff)
        for (i in 0 until PINYIN_LETTERS.length) {
            if (code >= PINYIN_STARTS[i] && code < PINYIN_STARTS[i + 1]) {
                sb.append(PINYIN_LETTERS[i])
                break
            }
        }
    }
    return sb.toString()
}

/** Assigns a randomisation number and group to a patient (alternating over the project's groups). */
internal fun randomize(state: BackendState, patient: JsonObject): Pair<String, JsonObject?> {
    val project = state.project(patient.s("ProjectId"))
    val groups = project?.a("groups")?.objs().orEmpty()
    val done = state.patients.count { it.s("ProjectId") == patient.s("ProjectId") && !it.s("RandomNumber").isNullOrEmpty() }
    val number = "R" + (done + 1).toString().padStart(3, '0')
    val group = if (groups.isEmpty()) null else groups[done % groups.size]
    patient.addProperty("RandomNumber", number)
    patient.addProperty("GroupId", group?.s("GroupId").orEmpty())
    patient.addProperty("IsInGroup", 1)
    patient.addProperty("IsRandom", 0)
    return number to group
}

internal fun Router.patientRoutes(state: BackendState) {

    get("Patient/PatientList") { r ->
        if (r.hasUnknownUser(state)) return@get loggedOut()
        val projectId = r.p("projectId")
        val search = r.p("searchText")
        var list = state.patients.filter { it.s("ProjectId") == projectId }
            .filter { matches(search, it.s("PatientName"), it.s("PatientNumber"), it.s("PatientShortName"), it.s("Mobile")) }
        // Without cureStatus/treatStatus keys this is the task list form (listPatients): transformStatus is the task type.
        val taskForm = r.query.keys.none { it.equals("cureStatus", true) }
        if (taskForm) {
            val rows = if (r.p("transformStatus") == "3") {
                list.mapNotNull { p ->
                    val doubts = state.doubtImages(p.s("PatientId"))
                    if (doubts.isEmpty()) return@mapNotNull null
                    state.patientRow(p, doubts.first().first).put("DoubtImg", doubts.map { (_, img) ->
                        obj(
                            "ImgId" to img.s("ImgId"), "Img_Url" to state.url(img.s("Img_Url")),
                            "ModuleName" to state.module(img.s("ModuleId"))?.s("menuName"),
                            "Remark" to img.s("Remark"), "ApproveTypeStr" to img.s("ApproveTypeStr")
                        )
                    })
                }
            } else list.map { state.patientRow(it) }
            return@get ok(rows.page(r.int("pageIndex", 1), r.int("pageSize", 10)))
        }
        r.p("groupId")?.let { g -> list = list.filter { it.s("GroupId") == g } }
        r.p("hospital")?.let { h -> list = list.filter { it.s("HosId") == h } }
        r.p("tablename").csv().takeIf { it.isNotEmpty() }?.let { hs -> list = list.filter { it.s("HosId") in hs } }
        r.p("isInGroup")?.let { g -> list = list.filter { (it.i("IsInGroup") == 1) == (g == "1") } }
        r.p("cureStatus")?.let { c -> list = list.filter { it.s("CureStatus") == c } }
        r.p("treatStatus")?.let { t -> list = list.filter { it.s("TreatStatus") == t } }
        r.p("transformStatus").csv().takeIf { it.isNotEmpty() }?.let { wanted ->
            list = list.filter { p ->
                val next = state.nextVisit(p)
                val status = next?.let { state.recordFor(p.s("PatientId"), it.first.s("VisitId"))?.i("DataStatus") ?: 0 }
                    ?: state.recordsOf(p.s("PatientId")).maxOfOrNull { it.i("DataStatus") } ?: 0
                status.toString() in wanted
            }
        }
        r.p("patientDataStatus")?.let { s ->
            list = list.filter { p ->
                val records = state.recordsOf(p.s("PatientId"))
                when (s) {
                    "1" -> state.nextVisit(p) != null || records.any { it.i("DataStatus") < 2 }
                    "2" -> records.isNotEmpty() && records.all { it.i("DataStatus") >= 2 }
                    "3" -> state.openQuestions { it.s("PatientId") == p.s("PatientId") }.isNotEmpty()
                    else -> true
                }
            }
        }
        list = when (r.p("ordertype")) {
            "2" -> list.sortedBy { it.s("PatientNumber") }
            "3" -> list.sortedBy { state.nextVisit(it)?.second ?: LocalDate.MAX }
            else -> list.sortedByDescending { it.s("CreateTime") }
        }
        ok(list.page(r.int("pageIndex", 1), r.int("pageSize", 10)).map { state.patientCard(it) })
    }

    get("patient/GetPatientListDDL") { r ->
        if (r.hasUnknownUser(state)) return@get loggedOut()
        val project = state.project(r.p("projectId")) ?: return@get fail("项目不存在")
        val ddl = (project.o("ddl") ?: JsonObject()).copy()
        ddl.put("VisitDDL", project.a("hospitalIds").strings().mapNotNull { state.hospital(it) }
            .map { obj("Text" to it.s("Name"), "Value" to it.s("Id")) })
        ok(ddl)
    }

    get("Patient/GetPatientGroup") { r ->
        val project = state.project(r.p("projectId")) ?: return@get fail("项目不存在")
        ok(project.a("groups").objs().map { it.copy().put("ProjectId", project.s("id")) })
    }

    get("Patient/GetNameShort") { r ->
        val name = r.p("name") ?: return@get fail("姓名为空")
        ok(nameInitials(name))
    }

    post("patient/CheckPatientRepeat") { r ->
        val mapName = r.p("mapname")?.lowercase()
        val value = r.p("value") ?: return@post ok(obj("Type" to 0, "Msg" to ""))
        val key = when (mapName) {
            "name" -> "PatientName"
            "mobile", "phone" -> "Mobile"
            "id card", "idnumber" -> "IdCard"
            "number", "patientnumber" -> "PatientNumber"
            else -> null
        } ?: return@post ok(obj("Type" to 0, "Msg" to ""))
        val same = state.patients.firstOrNull {
            it.s("ProjectId") == r.p("projectId") && it.s("PatientId") != r.p("patientId") && it.s(key) == value
        }
        if (same == null) ok(obj("Type" to 0, "Msg" to ""))
        else ok(obj("Type" to 2, "Msg" to "与受试者${same.s("PatientNumber")}重复，请核实"))
    }

    post("Patient/PatientRandom") { r ->
        if (r.hasUnknownUser(state)) return@post loggedOut()
        val patient = state.patient(r.p("patientId")) ?: return@post fail("受试者不存在")
        if (!patient.s("RandomNumber").isNullOrEmpty()) return@post fail("该受试者已随机，随机号${patient.s("RandomNumber")}")
        val (number, group) = randomize(state, patient)
        state.logOperation(r.p("dataId"), r.p("userId"), "随机", "随机号$number")
        ok(null, "随机成功，随机号$number" + (group?.let { "，组别${it.s("GroupName")}" } ?: ""))
    }

    post("Patient/RandomGroup") { r ->
        if (r.hasUnknownUser(state)) return@post loggedOut()
        val patient = state.patient(r.p("patientId")) ?: return@post fail("请先保存受试者信息")
        if (!patient.s("RandomNumber").isNullOrEmpty()) return@post fail("该受试者已随机，随机号${patient.s("RandomNumber")}")
        val (number, group) = randomize(state, patient)
        state.logOperation(r.p("dataId"), r.p("userId"), "随机", "随机号$number")
        ok(obj("ShowBtn" to 0, "FieldValue" to number, "ResultData" to listOfNotNull(number, group?.s("GroupName"))), "随机成功!")
    }

    get("Patient/ModuleRemark") { r ->
        val user = r.caller(state) ?: return@get loggedOut()
        val record = state.record(r.p("dataId"))
        val list = state.remarks.filter { it.s("DatastatusinfoId") == r.p("dataId") && it.s("ModuleId") == r.p("moduleId") }
            .sortedByDescending { it.s("CreateTime") }
        val editable = record != null && record.i("EditStatus") != 3 && state.role(user, record.s("ProjectId")) != null
        ok(obj("Remark" to list, "IsEdit" to if (editable) 1 else 0))
    }

    post("Patient/OperateRemark") { r ->
        val user = state.user(r.p("CreateUser")) ?: return@post loggedOut()
        val id = r.p("Id")
        if (r.p("Type") == "1") {
            val remark = state.remarks.firstOrNull { it.s("Id") == id } ?: return@post fail("批注不存在")
            if (remark.s("CreateUser") != user.s("userId")) return@post fail("只能删除自己的批注")
            state.remarks.remove(remark)
            return@post ok(null, "删除成功")
        }
        val text = r.p("ModuleRemark") ?: return@post fail("请输入批注内容")
        val existing = id?.let { i -> state.remarks.firstOrNull { it.s("Id") == i } }
        if (existing != null) {
            existing.addProperty("ModuleRemark", text)
            existing.addProperty("UpdateTime", state.now())
            existing.addProperty("UpdateUser", user.s("userId"))
        } else {
            state.remarks.add(obj(
                "Id" to state.newId("RM"), "DatastatusinfoId" to r.p("DatastatusinfoId"), "ModuleId" to r.p("ModuleId"),
                "ProjectId" to r.p("ProjectId"), "ModuleRemark" to text, "CreateUser" to user.s("userId"),
                "CreateUserName" to user.s("realName"), "CreateRolename" to r.p("CreateRolename"),
                "CreateTime" to state.now(), "Type" to "0", "IsDeleted" to 0, "IsDelete" to false, "IsDataEntity" to false
            ))
        }
        ok(null, "保存成功")
    }

    get("visit/VisitListByPatientId") { r ->
        if (r.hasUnknownUser(state)) return@get loggedOut()
        val patient = state.patient(r.p("patientId")) ?: return@get fail("受试者不存在")
        val rows = ArrayList<JsonObject>()
        for (v in state.visitPlan(patient.s("ProjectId"))) {
            if (v.i("ElseVisit") == 1) {
                rows.add(visitRow(state, patient, v, null, elseVisit = 1))
                state.recordsOf(patient.s("PatientId")).filter { it.s("VisitId") == v.s("VisitId") }
                    .forEach { rows.add(visitRow(state, patient, v, it, elseVisit = 0)) }
            } else {
                rows.add(visitRow(state, patient, v, state.recordFor(patient.s("PatientId"), v.s("VisitId")), elseVisit = 0))
            }
        }
        val screening = state.visitPlan(patient.s("ProjectId")).firstOrNull()
            ?.let { state.recordFor(patient.s("PatientId"), it.s("VisitId")) }
        Reply.json(envelope(1, "操作成功", rows).put("extra", obj(
            "DataId" to screening?.s("DataId"),
            "IsRandom" to if (patient.i("IsRandom") == 1 && patient.s("RandomNumber").isNullOrEmpty()) 1 else 0
        )))
    }
}

/** A visit row of a subject (app.visit.VisitRecord): its record's state or the planned window. */
internal fun visitRow(state: BackendState, patient: JsonObject, visit: JsonObject, record: JsonObject?, elseVisit: Int): JsonObject {
    val planned = state.plannedDate(patient, visit)
    val window = visit.i("Window").toLong()
    val range = if (planned == null || visit.i("ElseVisit") == 1 || visit.i("VisitType") == 10) ""
    else "${planned.minusDays(window).format(BackendState.DATE)}~${planned.plusDays(window).format(BackendState.DATE)}"
    val beyond = record == null && planned != null && visit.i("ElseVisit") == 0 && planned.plusDays(window).isBefore(LocalDate.now())
    return obj(
        "DataId" to record?.s("DataId").orEmpty(),
        "VisitId" to visit.s("VisitId"),
        "VistName" to visit.s("VisitName"),
        "VisitDate" to (record?.s("VisitDate") ?: planned?.format(BackendState.DATE)),
        "VisitDateRange" to range,
        "IsHaveImg" to if (record?.o("Modules")?.entrySet()?.any { it.value.asJsonObject.a("Images").size() > 0 } == true) 1 else 0,
        "Completion" to (record?.i("DataStatus") ?: 0),
        "IsUnplan" to if (visit.i("ElseVisit") == 1) "1" else "0",
        "IsBeyondRange" to if (beyond) "1" else "0",
        "UnplanRemind" to "",
        "EditStatus" to (record?.i("EditStatus") ?: 0),
        "SignatureId" to record?.s("SignatureId"),
        "ElseVisit" to elseVisit,
        "VisitType" to visit.i("VisitType"),
        "TransformState" to (record?.i("DataStatus") ?: 0),
        "StatusList" to listOf(state.visitStatusBadge(record)),
        "LinkUrl" to "",
        "MongoId" to record?.s("DataId")?.let { "m-$it" }
    )
}
