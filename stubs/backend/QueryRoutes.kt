/*
 * Stand-in for the app's backend server (not part of the app): monitoring endpoints — a submitted
 * module's fields with their states, data queries (raise, reply, cancel, pass) and their history,
 * module/visit pass and send-back, and the task board lists.
 */
package backend

import com.google.gson.JsonObject
import java.net.URLDecoder
import java.time.LocalDate
import java.time.temporal.ChronoUnit

private val STATUS_NAMES = linkedMapOf(1 to "待监查", 2 to "质疑中", 3 to "已回复", 5 to "已通过", 6 to "质疑中")

private fun statusName(status: Int): String = STATUS_NAMES[status] ?: "待监查"

/** Whether a column state belongs to a tab named by the app (a status name, a number, or 全部). */
private fun inTab(status: Int, tab: String?): Boolean {
    if (tab.isNullOrEmpty() || tab == "全部") return true
    tab.toIntOrNull()?.let { return it == status || (it == 2 && status == 6) }
    return statusName(status) == tab
}

private fun latestQuestion(state: BackendState, dataId: String?, moduleId: String?, columnId: String?, rowId: String? = null): JsonObject? =
    state.questions.filter {
        it.s("DataId") == dataId && it.s("ModuleId") == moduleId && it.s("ColumnId") == columnId &&
            (rowId.isNullOrEmpty() || it.s("RowId").isNullOrEmpty() || it.s("RowId") == rowId) && it.i("QuestionStatus") != 3
    }.maxByOrNull { it.s("CreateTime").orEmpty() }

/** ColumnValue, the text a review shows: a choice's option text, else the value without its unit (shown apart); a table's row count. */
private fun shownValue(f: JsonObject?): String? = when {
    f == null -> null
    f.get("InputTableValue")?.takeIf { it.isJsonArray }?.asJsonArray?.size() ?: 0 > 0 -> valueText(f)
    else -> f.s("InputKey").orEmpty().ifEmpty { f.s("InputValue") }
}

/** One field of a submitted module as the review screen reads it (questionnaire.ColumnDataBean). */
private fun columnBean(state: BackendState, record: JsonObject, moduleId: String, def: JsonObject): JsonObject {
    val module = state.moduleOf(record, moduleId)
    val fieldId = def.s("FieldID")
    val stored = module?.a("Fields")?.objs()?.firstOrNull { it.s("FieldID") == fieldId }
    val status = if (module == null) 0 else state.columnStatus(module, fieldId)
    val q = latestQuestion(state, record.s("DataId"), moduleId, fieldId)
    val rows = stored?.get("InputTableValue")?.takeIf { it.isJsonArray }?.asJsonArray?.objs().orEmpty().map { row ->
        val rowStatus = if (module == null) 0 else state.columnStatus(module, fieldId, row.s("rowid"))
        val rq = latestQuestion(state, record.s("DataId"), moduleId, fieldId, row.s("rowid"))
        obj(
            "QuestionHistoryId" to rq?.s("Id"), "RowStatus" to rowStatus, "RowStatusIcon" to "", "RowId" to row.s("rowid"),
            "ColumnsData" to row.a("FieldCollection").objs().map { cell ->
                val cellDef = state.fieldDef(moduleId, cell.s("FieldID"))
                obj(
                    "InputVal" to valueText(cell), "ColumnUnit" to cell.s("CurrentUnit"), "ColumnValue" to shownValue(cell),
                    "ColumnStatus" to rowStatus, "ColumnName" to cellDef?.s("ColumnName"), "ColumnId" to cell.s("FieldID"),
                    "ColumnInputType" to (cellDef?.i("FieldInputType") ?: 0), "InputKey" to cell.s("InputKey")
                )
            },
            "StatusList" to listOf(state.moduleStatusBadge(rowStatus)),
            "QuestionTypeStr" to rq?.s("QuestionTypeStr"), "QuestionDesc" to rq?.s("QuestionDes")
        )
    }
    return obj(
        "TableTitle" to def.s("TableTitle"),
        "QuestionTypeStr" to q?.s("QuestionTypeStr"),
        "QuestionDesc" to (if (q?.i("QuestionStatus") == 1) q.s("BackDescription") else q?.s("QuestionDes")),
        "QuestionHistoryId" to q?.s("Id"),
        "TableColumnData" to rows,
        "QuestionType" to (q?.i("QuestionType") ?: 0),
        "StatusList" to if (status == 0) emptyList() else listOf(state.moduleStatusBadge(status)),
        "MaxWarnValue" to def.s("MaxWarnValue"), "MinWarnValue" to def.s("MinWarnValue"),
        "InputVal" to valueText(stored),
        "ColumnUnit" to stored?.s("CurrentUnit"),
        "ColumnValue" to shownValue(stored),
        "ColumnValueImg" to stored?.s("InputImg")?.takeIf { it.isNotEmpty() },
        "ColumnStatus" to status,
        "ColumnType" to def.i("ColumnType"),
        "CreateDate" to q?.s("CreateTime"),
        "ColumnName" to def.s("ColumnName"),
        "ColumnId" to fieldId,
        "ColumnStatusIcon" to "",
        "ColumnInputType" to def.i("FieldInputType"),
        "ColumnAudio" to stored?.get("InputAudio")
    )
}

/** The fields of a module that the review lists (no section titles). */
private fun reviewFields(state: BackendState, moduleId: String?): List<JsonObject> =
    state.module(moduleId)?.a("fields")?.objs().orEmpty().filter { it.i("FieldInputType") != 23 }

private fun question(q: JsonObject): JsonObject = q.copy().put("QuestionId", q.s("Id")).put("TableId", q.s("ModuleId"))

private fun historyEntry(state: BackendState, record: JsonObject, moduleId: String?, columnId: String?, rowId: String?,
                         type: Int, description: String?, userId: String?, question: JsonObject? = null, changeType: Int = 0): JsonObject {
    val def = state.fieldDef(moduleId, columnId)
    val value = state.moduleOf(record, moduleId)?.a("Fields")?.objs()?.firstOrNull { it.s("FieldID") == columnId }
    val entry = obj(
        "Id" to state.newId("HS"), "ProjectId" to record.s("ProjectId"), "DataId" to record.s("DataId"),
        "VisitId" to record.s("VisitId"), "ModuleId" to moduleId, "ColumnId" to columnId, "RowId" to rowId.orEmpty(),
        "ColumnName" to def?.s("ColumnName"), "HistoryType" to type, "ChangeType" to changeType, "IsModify" to 0,
        "OldValue" to valueText(value), "NewValue" to valueText(value),
        "QuestionType" to (question?.i("QuestionType") ?: 0), "QuestionStr" to question?.s("QuestionTypeStr").orEmpty(),
        "Description" to description.orEmpty(), "OperatorName" to state.user(userId)?.s("realName"),
        "RoleName" to state.roleName(userId, record.s("ProjectId")), "ColumnInputType" to (def?.i("FieldInputType") ?: 0),
        "CreateTime" to state.now()
    )
    state.history.add(entry)
    return entry
}

/**
 * Answers a question: state 1, reply text kept, column replied, creator told. A reply that changed
 * the value is already in the field's history (as 回复质疑 with the change); one without change is
 * added here.
 */
private fun answer(state: BackendState, record: JsonObject, q: JsonObject, userId: String?, description: String?, refused: Boolean, changed: Boolean) {
    q.addProperty("QuestionStatus", 1)
    q.addProperty("BackDescription", description.orEmpty())
    q.addProperty("BackUser", userId)
    q.addProperty("IsRefuse", if (refused) 1 else 0)
    q.addProperty("UpdateTime", state.now())
    state.moduleOf(record, q.s("ModuleId"))?.let { state.setColumnStatus(it, q.s("ColumnId"), q.s("RowId"), 3) }
    if (!changed) historyEntry(state, record, q.s("ModuleId"), q.s("ColumnId"), q.s("RowId"), 4, description, userId, q, changeType = 3)
    val patient = state.patient(record.s("PatientId"))
    state.notify(q.s("CreateUser"), record.s("ProjectId"), "质疑已回复",
        "受试者${patient?.s("PatientNumber")} ${state.fieldDef(q.s("ModuleId"), q.s("ColumnId"))?.s("ColumnName")} 的质疑已回复。", 1)
}

/** Rows of the query lists: the question with its subject, visit and field. */
private fun questionRow(state: BackendState, q: JsonObject): JsonObject? {
    val patient = state.patient(q.s("PatientId")) ?: return null
    val record = state.record(q.s("DataId")) ?: return null
    val value = state.moduleOf(record, q.s("ModuleId"))?.a("Fields")?.objs()?.firstOrNull { it.s("FieldID") == q.s("ColumnId") }
    return state.patientRow(patient, record).put("Id", q.s("Id")).put("ColumnId", q.s("ColumnId"))
        .put("ColumnName", state.fieldDef(q.s("ModuleId"), q.s("ColumnId"))?.s("ColumnName"))
        .put("ColumnValue", valueText(value)).put("ModuleID", q.s("ModuleId"))
        .put("ModuleName", state.module(q.s("ModuleId"))?.s("menuName")).put("DataStatusInfoID", record.s("DataId"))
        .put("RowId", q.s("RowId")).put("QuestionType", q.i("QuestionType")).put("QuestionTypeStr", q.s("QuestionTypeStr"))
        .put("ModuleStatus", state.moduleStatus(state.moduleOf(record, q.s("ModuleId"))))
        .put("TableRowValue", "")
}

private fun searchPatient(p: JsonObject?, text: String?): Boolean =
    p != null && matches(text, p.s("PatientName"), p.s("PatientNumber"), p.s("PatientShortName"))

/** Next-visit window of a patient: 1 before the window, 2 in it, 3 past it; 0 when nothing is due. */
private fun remindType(state: BackendState, p: JsonObject): Int {
    val (visit, date) = state.nextVisit(p) ?: return 0
    date ?: return 0
    val window = visit.i("Window").toLong()
    val today = LocalDate.now()
    return when {
        today.isBefore(date.minusDays(window)) -> 1
        today.isAfter(date.plusDays(window)) -> 3
        else -> 2
    }
}

/** The reminder row's day mark, which the task list colours by: days to the window, left in it, or past it. */
private fun remindDays(state: BackendState, p: JsonObject): String? {
    val (visit, date) = state.nextVisit(p) ?: return null
    date ?: return null
    val window = visit.i("Window").toLong()
    val today = LocalDate.now()
    return when (remindType(state, p)) {
        1 -> "倒计时${ChronoUnit.DAYS.between(today, date.minusDays(window))}天"
        2 -> "距超窗${ChronoUnit.DAYS.between(today, date.plusDays(window))}天"
        else -> "逾期${ChronoUnit.DAYS.between(date.plusDays(window), today)}天"
    }
}

internal fun Router.queryRoutes(state: BackendState) {

    get("Question/GetColNum") { r ->
        if (r.hasUnknownUser(state)) return@get loggedOut()
        val record = state.record(r.p("dataId")) ?: return@get fail("访视不存在")
        val moduleId = r.p("moduleId") ?: return@get fail("模块为空")
        val module = state.moduleOf(record, moduleId)
        val states = reviewFields(state, moduleId).map { if (module == null) 0 else state.columnStatus(module, it.s("FieldID")) }
        val tabs = arrayListOf(obj("ColumnStatusName" to "全部", "ColumnsCount" to states.size, "TabName" to "全部"))
        for (name in STATUS_NAMES.values.distinct()) {
            // Every status keeps its tab, also with 0: the review only retitles the pages it made first.
            tabs.add(obj("ColumnStatusName" to name, "ColumnsCount" to states.count { statusName(it) == name && it != 0 }, "TabName" to name))
        }
        ok(tabs)
    }

    get("Question/QuestionColList") { r ->
        val user = r.caller(state) ?: return@get loggedOut()
        val record = state.record(r.p("dataId")) ?: return@get fail("访视不存在")
        val moduleId = r.p("moduleId") ?: return@get fail("模块为空")
        val module = state.moduleOf(record, moduleId)
        val tab = r.p("columnStatus")
        val columns = reviewFields(state, moduleId).map { columnBean(state, record, moduleId, it) }.filter { inTab(it.i("ColumnStatus"), tab) }
        val ranges = columns.mapNotNull { c ->
            val v = c.s("ColumnValue")?.toDoubleOrNull() ?: return@mapNotNull null
            val min = c.s("MinWarnValue")?.toDoubleOrNull()
            val max = c.s("MaxWarnValue")?.toDoubleOrNull()
            when {
                max != null && v > max -> obj("CalculateMsg" to "偏高", "ColorAttr" to "#F44336", "ColumnId" to c.s("ColumnId"))
                min != null && v < min -> obj("CalculateMsg" to "偏低", "ColorAttr" to "#2196F3", "ColumnId" to c.s("ColumnId"))
                else -> null
            }
        }
        val site = !state.isMonitor(state.roleName(user.s("userId"), record.s("ProjectId")))
        val hasTable = state.module(moduleId)?.a("fields")?.objs()?.any { it.i("FieldInputType") in listOf(9, 26, 29) } == true
        ok(obj(
            "ColumnData" to columns,
            "ImgData" to module?.a("Images")?.objs().orEmpty().map { state.url(it.s("Img_Url")) },
            "IsAddTableRow" to if (site && hasTable && record.i("EditStatus") != 3) 1 else 0,
            "RangeValueData" to ranges
        ))
    }

    get("Question/GetQuestionColJsonNew") { r ->
        val def = state.fieldDef(r.p("moduleId"), r.p("columnId")) ?: return@get fail("字段不存在")
        ok(gson.toJson(listOf(def)))
    }

    get("Question/LoadQuestions") { r ->
        if (r.hasUnknownUser(state)) return@get loggedOut()
        val list = state.questions.filter {
            it.s("DataId") == r.p("dataId") && it.s("ColumnId") == r.p("columnId") &&
                (r.p("moduleId") == null || it.s("ModuleId") == r.p("moduleId")) &&
                (r.p("rowId") == null || it.s("RowId").isNullOrEmpty() || it.s("RowId") == r.p("rowId")) &&
                (r.p("questionId") == null || it.s("Id") == r.p("questionId")) && it.i("QuestionStatus") != 3
        }.reversed().sortedByDescending { it.s("CreateTime") }
        ok(list.map { question(it) })
    }

    get("Question/QuestionHistoryList") { r ->
        val list = state.history.filter {
            it.s("DataId") == r.p("dataId") && it.s("ColumnId") == r.p("columnId") &&
                (r.p("moduleId") == null || it.s("ModuleId") == r.p("moduleId")) &&
                (r.p("rowId") == null || it.s("RowId").isNullOrEmpty() || it.s("RowId") == r.p("rowId"))
        }.reversed().sortedByDescending { it.s("CreateTime") }
        ok(list)
    }

    post("Question/ReplyQuestion") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val record = state.record(r.p("DataId")) ?: return@post fail("访视不存在")
        if (record.i("EditStatus") == 3) return@post fail("该访视已锁定，不能修改")
        val moduleId = r.p("ModuleId") ?: return@post fail("模块为空")
        val changes = collectFields(r.jsonField("ChangeDataJson") ?: parseJson(r.p("ChangeDataJson")))
        val q = state.questions.firstOrNull { it.s("Id") == r.p("Id") && it.i("QuestionStatus") == 0 }
        if (changes.isEmpty() && q == null) return@post fail("请填写修改内容或回复说明")
        // The app sends this description URL-encoded (on top of the form encoding).
        val description = r.p("Description")?.let { runCatching { URLDecoder.decode(it, "UTF-8") }.getOrDefault(it) }
        val changed = applyFields(state, record, moduleId, changes, user.s("userId"), description = description,
            changeType = r.p("ChangeType")?.toIntOrNull() ?: 0)
        val module = state.moduleFor(record, moduleId)
        changed.forEach { if (state.columnStatus(module, it, r.p("RowId")) == 5) state.setColumnStatus(module, it, r.p("RowId"), 1) }
        module.addProperty("Passed", 0)
        if (q != null) answer(state, record, q, user.s("userId"), description, r.p("IsRefuse") == "1" || r.p("IsRefuse") == "true", q.s("ColumnId") in changed)
        ok(null, "保存成功")
    }

    post("Question/ReplyQuestion4Multiple") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val record = state.record(r.p("DataId")) ?: return@post fail("访视不存在")
        if (record.i("EditStatus") == 3) return@post fail("该访视已锁定，不能修改")
        val moduleId = r.p("ModuleId") ?: return@post fail("模块为空")
        val changes = collectFields(parseJson(r.p("ChangeDataJson")))
        val answers = listOf("CRA", "DM").mapNotNull { who ->
            val q = state.questions.firstOrNull { it.s("Id") == r.p("QuestionId4$who") && it.i("QuestionStatus") == 0 } ?: return@mapNotNull null
            Triple(q, r.p("Description4$who"), r.p("IsRefuse4$who") == "1" || r.p("IsRefuse4$who") == "true")
        }
        if (changes.isEmpty() && answers.isEmpty()) return@post fail("请填写修改内容或回复说明")
        val changed = applyFields(state, record, moduleId, changes, user.s("userId"), description = answers.firstOrNull()?.second,
            changeType = if (answers.isEmpty()) 2 else 3)
        val module = state.moduleFor(record, moduleId)
        changed.forEach { if (state.columnStatus(module, it, r.p("RowId")) == 5) state.setColumnStatus(module, it, r.p("RowId"), 1) }
        module.addProperty("Passed", 0)
        answers.forEach { (q, text, refused) -> answer(state, record, q, user.s("userId"), text, refused, q.s("ColumnId") in changed) }
        ok(null, "保存成功")
    }

    post("Task/SubmitQuestionORCancelQuestionORPass") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val userId = user.s("userId")
        val record = state.record(r.p("DataId")) ?: return@post fail("访视不存在")
        if (record.i("EditStatus") == 3) return@post fail("该访视已锁定，不能修改")
        val moduleId = r.p("ModuleId") ?: return@post fail("模块为空")
        val module = state.moduleOf(record, moduleId)
        if (module == null || module.i("Status") == 404) return@post fail("该模块尚未提交")
        val columnId = r.p("ColumnId") ?: return@post fail("字段为空")
        val rowId = r.p("RowId")
        val description = r.p("Description")?.let { runCatching { URLDecoder.decode(it, "UTF-8") }.getOrDefault(it) }
        val open = state.questions.filter {
            it.s("DataId") == record.s("DataId") && it.s("ModuleId") == moduleId && it.s("ColumnId") == columnId &&
                (rowId == null || it.s("RowId").isNullOrEmpty() || it.s("RowId") == rowId) && it.i("QuestionStatus") in 0..1
        }
        when (r.int("OperationType")) {
            1 -> {
                if (open.any { it.i("QuestionStatus") == 0 }) return@post fail("该字段有未回复的质疑，不能通过")
                open.forEach { it.addProperty("QuestionStatus", 2); it.addProperty("UpdateTime", state.now()) }
                state.setColumnStatus(module, columnId, rowId, 5)
                historyEntry(state, record, moduleId, columnId, rowId, 1, description, userId)
                ok(null, "操作成功")
            }
            2 -> {
                val text = description ?: return@post fail("请填写质疑描述")
                val typeValue = r.p("QuestionType") ?: return@post fail("请选择质疑类型")
                val typeName = state.project(record.s("ProjectId"))?.o("menu")?.a("CRAQuestionType")?.objs()
                    ?.firstOrNull { it.s("Value") == typeValue }?.s("Text") ?: typeValue
                val roleName = state.roleName(userId, record.s("ProjectId"))
                val dm = roleName == "DM"
                val q = obj(
                    "Id" to state.newId("Q"), "ProjectId" to record.s("ProjectId"), "DataId" to record.s("DataId"),
                    "PatientId" to record.s("PatientId"), "VisitId" to record.s("VisitId"), "ModuleId" to moduleId,
                    "ColumnId" to columnId, "RowId" to rowId.orEmpty(), "QuestionType" to (typeValue.toIntOrNull() ?: 0),
                    "QuestionTypeStr" to typeName, "QuestionDes" to text, "CreateUser" to userId, "CreateRole" to roleName,
                    "RoleType" to if (dm) 2 else 1, "QuestionStatus" to 0, "CreateTime" to state.now(), "PdPvType" to r.p("PdPvType")
                )
                state.questions.add(q)
                state.setColumnStatus(module, columnId, rowId, if (dm) 6 else 2)
                module.addProperty("Passed", 0)
                historyEntry(state, record, moduleId, columnId, rowId, 2, text, userId, q)
                val patient = state.patient(record.s("PatientId"))
                val site = (state.projectUsers(record.s("ProjectId"), "CRC", "CRCleader").map { it.s("userId") } + record.s("CreateUser")).distinct()
                site.forEach {
                    state.notify(it, record.s("ProjectId"), "新的质疑",
                        "受试者${patient?.s("PatientNumber")} ${state.module(moduleId)?.s("menuName")} ${state.fieldDef(moduleId, columnId)?.s("ColumnName")} 有新的质疑，请及时回复。", 1)
                }
                ok(null, "质疑已提交")
            }
            3 -> {
                val q = state.questions.firstOrNull { it.s("Id") == r.p("Id") } ?: open.firstOrNull { it.i("QuestionStatus") == 0 }
                    ?: return@post fail("没有可取消的质疑")
                q.addProperty("QuestionStatus", 3)
                q.addProperty("UpdateTime", state.now())
                state.setColumnStatus(module, columnId, q.s("RowId"), 1)
                historyEntry(state, record, moduleId, columnId, q.s("RowId"), 3, description, userId, q)
                ok(null, "质疑已取消")
            }
            else -> fail("未知的操作类型")
        }
    }

    post("Task/PassAll") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val record = state.record(r.p("dataId")) ?: return@post fail("访视不存在")
        val moduleId = r.p("moduleId") ?: return@post fail("模块为空")
        val module = state.moduleOf(record, moduleId)
        if (module == null || module.i("Status") == 404) return@post fail("该模块尚未提交")
        if (state.openQuestions { it.s("DataId") == record.s("DataId") && it.s("ModuleId") == moduleId }.isNotEmpty()) {
            return@post fail("该模块存在未回复的质疑，不能通过")
        }
        state.passModule(moduleId, module)
        state.questions.filter { it.s("DataId") == record.s("DataId") && it.s("ModuleId") == moduleId && it.i("QuestionStatus") == 1 }
            .forEach { it.addProperty("QuestionStatus", 2) }
        state.logOperation(record.s("DataId"), user.s("userId"), "模块通过", state.module(moduleId)?.s("menuName"))
        ok(null, "通过成功")
    }

    post("Task/VisitPassAll") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val record = state.record(r.p("dataId")) ?: return@post fail("访视不存在")
        if (record.i("DataStatus") != 2) return@post fail("只有已提交的访视可以通过")
        if (state.openQuestions { it.s("DataId") == record.s("DataId") }.isNotEmpty()) return@post fail("该访视存在未回复的质疑，不能通过")
        record.child("Modules").entrySet().forEach { (moduleId, m) ->
            val module = m.asJsonObject
            if (module.i("Status") != 404) state.passModule(moduleId, module)
        }
        state.questions.filter { it.s("DataId") == record.s("DataId") && it.i("QuestionStatus") == 1 }.forEach { it.addProperty("QuestionStatus", 2) }
        record.addProperty("DataStatus", 3)
        record.addProperty("EditStatus", 3)
        state.logOperation(record.s("DataId"), user.s("userId"), "访视通过")
        ok(null, "通过成功!")
    }

    post("Task/SendBackToNotSubmited") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val record = state.record(r.p("dataId")) ?: return@post fail("访视不存在")
        val reason = r.p("backReason") ?: return@post fail("请填写退回原因")
        if (record.i("DataStatus") != 2) return@post fail("只有已提交的访视可以退回")
        record.addProperty("DataStatus", 1)
        record.addProperty("BackReason", reason)
        record.child("Modules").entrySet().forEach { (_, m) ->
            val module = m.asJsonObject
            module.addProperty("Status", 404)
            module.addProperty("Passed", 0)
            module.add("ColumnStatus", JsonObject())
        }
        state.logOperation(record.s("DataId"), user.s("userId"), "退回", reason)
        val patient = state.patient(record.s("PatientId"))
        state.notify(record.s("CreateUser"), record.s("ProjectId"), "访视被退回",
            "受试者${patient?.s("PatientNumber")} ${state.visit(record.s("ProjectId"), record.s("VisitId"))?.s("VisitName")} 被退回：$reason", 2)
        ok(null, "退回成功")
    }

    get("Question/QuestionList") { r ->
        if (r.hasUnknownUser(state)) return@get loggedOut()
        val qStatus = r.p("QStatus")
        val superRole = r.p("superRoleType")
        val list = state.questions.filter { q ->
            q.s("ProjectId") == r.p("projectId") && q.i("QuestionStatus") != 3 &&
                when (qStatus) { "1" -> q.i("QuestionStatus") == 0; "2" -> q.i("QuestionStatus") == 1; else -> true } &&
                (superRole == null || q.i("RoleType").toString() == superRole) &&
                (r.p("visitId") == null || q.s("VisitId") == r.p("visitId")) &&
                (r.p("hosId") == null || state.patient(q.s("PatientId"))?.s("HosId") == r.p("hosId")) &&
                (r.p("textValue") == null || searchPatient(state.patient(q.s("PatientId")), r.p("textValue")))
        }.sortedByDescending { it.s("CreateTime") }
        ok(list.mapNotNull { questionRow(state, it) }.page(r.int("pageIndex", 1), r.int("pageSize", 10)))
    }

    get("api/task/GetTaskList") { r ->
        val user = r.caller(state) ?: return@get loggedOut()
        val projectId = r.p("projectId")
        val role = state.roleName(user.s("userId"), projectId)
        val patients = state.patients.filter { it.s("ProjectId") == projectId }
        val records = state.records.filter { it.s("ProjectId") == projectId }
        val open = state.openQuestions { it.s("ProjectId") == projectId }
        fun item(type: Int, title: String, count: Int) =
            obj("TaskType" to type, "Title" to title, "SecondaryTitle" to "共${count}条", "IdentifierValue" to count.toString(), "IconUrl" to "")
        val items = when {
            state.isMonitor(role) -> listOf(
                item(1, "质疑管理", state.questions.count { it.s("ProjectId") == projectId && it.i("QuestionStatus") in 0..1 }),
                item(2, "待监查访视", records.count { it.i("DataStatus") == 2 })
            )
            role == "PI" -> listOf(
                item(9, "报告完善", records.count { it.i("DataStatus") >= 2 && it.i("PerfectInfo") != 1 }),
                item(5, "待回复质疑", open.size)
            )
            else -> listOf(
                item(4, "未提交访视", records.count { it.i("DataStatus") < 2 && it.i("Lost") != 1 }),
                item(5, "待回复质疑", open.size),
                item(3, "有疑问图片", patients.sumOf { state.doubtImages(it.s("PatientId")).size }),
                item(6, "待随访", patients.count { remindType(state, it) == 1 }),
                item(7, "随访期", patients.count { remindType(state, it) == 2 }),
                item(8, "逾期访视", patients.count { remindType(state, it) == 3 })
            )
        }
        val unread = state.messages.count { it.s("UserId") == user.s("userId") && it.i("IsRead") == 0 }
        ok(obj("MessageFlag" to if (unread > 0) 1 else 0, "TaskData" to items))
    }

    get("task/GetTaskDetailList") { r ->
        if (r.hasUnknownUser(state)) return@get loggedOut()
        val projectId = r.p("projectId")
        val wanted: (JsonObject) -> Boolean = when (r.p("DataType")) {
            "3" -> { rec -> rec.i("DataStatus") == 2 }
            "0" -> { rec -> rec.i("DataStatus") < 2 && rec.i("Lost") != 1 }
            "4" -> { rec -> rec.i("DataStatus") >= 2 && rec.i("PerfectInfo") != 1 }
            "5" -> { rec -> rec.i("DataStatus") >= 2 && rec.i("PerfectInfo") == 1 }
            else -> { _ -> true }
        }
        val rows = state.records.filter { it.s("ProjectId") == projectId && wanted(it) }
            .filter { searchPatient(state.patient(it.s("PatientId")), r.p("SearchValue")) }
            .sortedByDescending { it.s("VisitDate") }
            .mapNotNull { rec -> state.patient(rec.s("PatientId"))?.let { state.patientRow(it, rec) } }
        ok(obj("TaskDetailData" to rows.page(r.int("PageIndex", 1), r.int("PageSize", 10))))
    }

    get("VisitRemind/VisitRemindList") { r ->
        if (r.hasUnknownUser(state)) return@get loggedOut()
        val type = r.p("RemindType")?.toIntOrNull() ?: 0
        val group = r.p("GroupValue")
        val rows = state.patients.filter { it.s("ProjectId") == r.p("projectId") }
            .filter { group == null || state.project(it.s("ProjectId"))?.a("groups")?.objs()?.none { g -> g.s("GroupId") == group } == true || it.s("GroupId") == group }
            .filter { searchPatient(it, r.p("TextValue")) && (type == 0 || remindType(state, it) == type) }
            .sortedBy { state.nextVisit(it)?.second ?: LocalDate.MAX }
            .map { state.patientRow(it).put("Days", remindDays(state, it)) }
        ok(rows.page(r.int("pageIndex", 1), r.int("pageSize", 10)))
    }

    get("Task/TaskList") { r ->
        if (r.hasUnknownUser(state)) return@get loggedOut()
        val status = r.p("visitstatus")?.toIntOrNull()
        // 4 is the task board's type 4 (visits not yet submitted), which the monitor push opens; other
        // values are a record's DataStatus, -1 all.
        val wanted: (JsonObject) -> Boolean = when (status) {
            null, -1 -> { _ -> true }
            4 -> { rec -> rec.i("DataStatus") < 2 && rec.i("Lost") != 1 }
            else -> { rec -> rec.i("DataStatus") == status }
        }
        val rows = state.records.filter { it.s("ProjectId") == r.p("projectId") && wanted(it) }
            .filter { searchPatient(state.patient(it.s("PatientId")), r.p("TextValue")) }
            .sortedByDescending { it.s("VisitDate") }
            .map { rec ->
                val p = state.patient(rec.s("PatientId"))
                // Times as MonitorCenterAdapter reads them, "date time" (a record's visit date has no time of its own).
                val visitTime = rec.s("VisitDate")?.let { "$it 00:00:00" }
                obj(
                    "Hos_ID" to p?.s("HosId"), "Hos_Name" to state.hospital(p?.s("HosId"))?.s("Name"),
                    "Patient_Number" to p?.s("PatientNumber"), "Patient_Id" to rec.s("PatientId"),
                    "Visit_Name" to state.visit(rec.s("ProjectId"), rec.s("VisitId"))?.s("VisitName"),
                    "Last_Task_Time" to (rec.s("SubmitTime") ?: visitTime), "Data_ID" to rec.s("DataId"),
                    "Project_Id" to rec.s("ProjectId"), "Visit_Date" to visitTime, "Visit_ID" to rec.s("VisitId"),
                    "Mongo_ID" to "m-${rec.s("DataId")}", "Data_Status" to rec.i("DataStatus")
                )
            }
        ok(rows.page(r.int("pageIndex", 1), r.int("pageSize", 10)))
    }
}
