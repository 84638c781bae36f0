/*
 * Stand-in for the app's backend server (not part of the app): visit and module endpoints — read
 * a visit, save a module (and enrol a new subject), commit, copy, lose, sign, repeatable visits,
 * operation log, form configuration, show/hide rules, calculated fields, ranges, drop-downs and
 * the study-drug calls.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode

/** The outermost objects carrying a field id (FieldID, any case) in a change JSON. */
internal fun collectFields(e: JsonElement?, out: MutableList<JsonObject> = ArrayList()): MutableList<JsonObject> {
    when {
        e == null || e.isJsonNull -> {}
        e.isJsonPrimitive && e.asJsonPrimitive.isString -> parseJson(e.asString)?.takeIf { !it.isJsonPrimitive }?.let { collectFields(it, out) }
        e.isJsonArray -> e.asJsonArray.forEach { collectFields(it, out) }
        e.isJsonObject -> {
            val o = e.asJsonObject
            if (o.keySet().any { it.equals("FieldID", true) }) out.add(o)
            else o.entrySet().forEach { collectFields(it.value, out) }
        }
    }
    return out
}

private fun JsonObject.anyCase(vararg keys: String): JsonElement? {
    for (k in keys) entrySet().firstOrNull { it.key.equals(k, true) }?.let { if (!it.value.isJsonNull) return it.value }
    return null
}

private fun JsonElement?.text(): String? = when {
    this == null || isJsonNull -> null
    isJsonPrimitive -> asString
    else -> toString()
}

/** A sent field value in the stored form: FieldID, InputValue, InputKey, CurrentUnit, InputImg, table rows, audio. */
internal fun normalizeField(o: JsonObject): JsonObject {
    val out = obj(
        "FieldID" to o.anyCase("FieldID").text(),
        "InputValue" to (o.anyCase("InputValue", "FieldValue", "Value").text() ?: ""),
        "InputKey" to (o.anyCase("InputKey").text() ?: ""),
        "CurrentUnit" to o.anyCase("CurrentUnit", "FieldUnit", "Unit").text(),
        "InputImg" to (o.anyCase("InputImg").text() ?: "")
    )
    o.anyCase("InputTableValue")?.takeIf { it.isJsonArray }?.let { rows ->
        out.add("InputTableValue", arr(rows.asJsonArray.filter { it.isJsonObject }.map { row ->
            val r = row.asJsonObject
            obj(
                "rowid" to (r.anyCase("rowid", "RowId").text() ?: java.util.UUID.randomUUID().toString()),
                "title" to r.anyCase("title").text(),
                "RowStatus" to (r.anyCase("RowStatus")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0),
                "FieldCollection" to collectFields(r.anyCase("FieldCollection")).map { f -> normalizeField(f) }
            )
        }))
    }
    o.anyCase("InputAudio")?.takeIf { it.isJsonArray }?.let { out.add("InputAudio", it.deepCopy()) }
    return out
}

/** The display text of a stored value (table fields: their row count). */
internal fun valueText(f: JsonObject?): String {
    if (f == null) return ""
    val rows = f.get("InputTableValue")?.takeIf { it.isJsonArray }?.asJsonArray
    if (rows != null && rows.size() > 0) return "${rows.size()}行"
    val unit = f.s("CurrentUnit").orEmpty()
    // Choice fields hold the option code in InputValue and its text in InputKey.
    val v = f.s("InputKey").orEmpty().ifEmpty { f.s("InputValue").orEmpty() }.ifEmpty { f.s("InputImg").orEmpty() }
    return if (v.isEmpty()) "" else v + unit
}

internal fun hasValue(f: JsonObject?): Boolean = valueText(f).isNotEmpty()

/**
 * Writes sent field values into a module of a record. With mergeRows, table rows are merged by
 * rowid (else replaced). When the module is already submitted, each change is recorded in the
 * field's history (HistoryType 4; changeType 2 修改, 3 回复质疑, 4 补填; 0 picks 2 or 4 by the old
 * value). Answers the ids of the fields that changed.
 */
internal fun applyFields(
    state: BackendState, record: JsonObject, moduleId: String, sent: List<JsonObject>, userId: String?,
    mergeRows: Boolean = false, description: String? = null, changeType: Int = 0
): List<String> {
    val module = state.moduleFor(record, moduleId)
    val stored = module.a("Fields")
    val changed = ArrayList<String>()
    for (raw in sent) {
        val f = normalizeField(raw)
        val id = f.s("FieldID") ?: continue
        val old = stored.objs().firstOrNull { it.s("FieldID") == id }
        if (mergeRows && old != null && f.get("InputTableValue") != null) {
            val rows = old.a("InputTableValue")
            for (row in f.a("InputTableValue").objs()) {
                val same = rows.objs().indexOfFirst { it.s("rowid") == row.s("rowid") }
                if (same >= 0) rows.set(same, row) else rows.add(row)
            }
            f.add("InputTableValue", rows.deepCopy())
        }
        val before = valueText(old)
        if (old != null) stored.remove(old)
        stored.add(f)
        if (before == valueText(f) && old != null) continue
        changed.add(id)
        if (module.i("Status") != 404) {
            val def = state.fieldDef(moduleId, id)
            state.history.add(obj(
                "Id" to state.newId("HS"), "ProjectId" to record.s("ProjectId"), "DataId" to record.s("DataId"),
                "VisitId" to record.s("VisitId"), "ModuleId" to moduleId, "ColumnId" to id, "RowId" to "",
                "ColumnName" to def?.s("ColumnName"), "HistoryType" to 4,
                "ChangeType" to if (changeType != 0) changeType else if (before.isEmpty()) 4 else 2, "IsModify" to 1,
                "OldValue" to before, "NewValue" to valueText(f), "QuestionType" to 0, "QuestionStr" to "",
                "Description" to description.orEmpty(), "OperatorName" to state.user(userId)?.s("realName"),
                "RoleName" to state.roleName(userId, record.s("ProjectId")), "ColumnInputType" to (def?.i("FieldInputType") ?: 0),
                "CreateTime" to state.now()
            ))
        }
    }
    return changed
}

/** Names of required fields of a module that hold no value. */
internal fun missingRequired(state: BackendState, record: JsonObject, moduleId: String): List<String> {
    val stored = state.moduleOf(record, moduleId)?.a("Fields")?.objs().orEmpty()
    return state.module(moduleId)?.a("fields")?.objs().orEmpty()
        .filter { it.i("IsRequired") == 1 && it.i("FieldInputType") != 23 }
        .filter { def -> !hasValue(stored.firstOrNull { it.s("FieldID") == def.s("FieldID") }) }
        .mapNotNull { it.s("ColumnName") }
}

/** Replaces a module's images by the given URLs, keeping the state of those already there. */
internal fun setImages(state: BackendState, module: JsonObject, urls: List<String>) {
    val old = module.a("Images").objs()
    val images = JsonArray()
    for (u in urls) {
        val existing = old.firstOrNull { state.url(it.s("Img_Url")) == state.url(u) }
        images.add(existing ?: obj(
            "ImgId" to state.newId("IMG"), "Img_Url" to u, "ApproveStatus" to 0, "Approve_Type" to 0,
            "ApproveTypeStr" to "", "Remark" to ""
        ))
    }
    module.add("Images", images)
}

/** Evaluates + - * / ( ) over numbers and field ids; null when a value is missing. */
internal fun evaluate(formula: String, values: Map<String, Double>): Double? {
    val tokens = Regex("""\d+(\.\d+)?|[A-Za-z_][A-Za-z0-9_]*|[-+*/()]""").findAll(formula).map { it.value }.toList()
    var pos = 0
    fun expr(): Double? {
        fun factor(): Double? {
            val t = tokens.getOrNull(pos++) ?: return null
            return when {
                t == "(" -> expr().also { pos++ }
                t == "-" -> factor()?.let { -it }
                t[0].isDigit() -> t.toDouble()
                else -> values[t]
            }
        }
        fun term(): Double? {
            var v = factor() ?: return null
            while (tokens.getOrNull(pos) == "*" || tokens.getOrNull(pos) == "/") {
                val op = tokens[pos++]
                val r = factor() ?: return null
                v = if (op == "*") v * r else if (r == 0.0) return null else v / r
            }
            return v
        }
        var v = term() ?: return null
        while (tokens.getOrNull(pos) == "+" || tokens.getOrNull(pos) == "-") {
            val op = tokens[pos++]
            val r = term() ?: return null
            v = if (op == "+") v + r else v - r
        }
        return v
    }
    return expr()
}

/** The form configuration of a module as the add/edit screen loads it (Config/ColumnConfig). */
private fun columnConfig(state: BackendState, moduleId: String, record: JsonObject?): JsonObject {
    val module = state.module(moduleId)!!
    val fields = module.a("fields")
    return obj(
        "ModuleId" to moduleId, "ModuleName" to module.s("menuName"), "TableId" to moduleId, "TableName" to module.s("menuName"),
        "DataId" to record?.s("DataId"), "Version" to "1.0", "Status" to state.moduleStatus(record?.let { state.moduleOf(it, moduleId) }),
        "Content" to gson.toJson(obj("fields" to fields)), "Fields" to fields,
        // The visit-select options (app.visit.OptionItem list); the saved values reach the screen in its intent.
        "ExtraData" to JsonArray()
    )
}

internal fun Router.visitRoutes(state: BackendState) {

    get("Visit/GetVisitName") { r ->
        val record = state.record(r.p("dataId")) ?: return@get fail("访视不存在")
        ok(obj("visitName" to state.visit(record.s("ProjectId"), record.s("VisitId"))?.s("VisitName")))
    }

    get("Visit/GetVisitData") { r ->
        val user = r.caller(state) ?: return@get loggedOut()
        val record = state.record(r.p("dataId")) ?: return@get fail("访视不存在")
        val role = r.p("roleName") ?: state.roleName(user.s("userId"), record.s("ProjectId"))
        ok(state.medicalRecord(record, role))
    }

    get("Visit/GetPatientVisitModule") { r ->
        val user = r.caller(state) ?: return@get loggedOut()
        val visit = state.visit(r.p("projectId"), r.p("visitId")) ?: return@get fail("访视不存在")
        val monitor = state.isMonitor(state.roleName(user.s("userId"), r.p("projectId")))
        val record = state.recordFor(r.p("patientId"), r.p("visitId"))
        val open = record == null || record.i("DataStatus") < 2
        Reply.json(envelope(1, "操作成功", obj(
            "IsShowLostBtn" to if (!monitor && open && record?.i("Lost") != 1) 1 else 0,
            "IsShowSubmit" to if (!monitor && open) 1 else 0,
            "ShowMenuIdsList" to visit.a("Modules").strings().map { "${visit.s("VisitId")}-$it" }
        )))
    }

    post("Visit/Save") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val userId = user.s("userId")
        val projectId = r.p("projectId") ?: state.record(r.p("dataId"))?.s("ProjectId") ?: return@post fail("项目为空")
        val moduleId = r.p("moduleId") ?: return@post fail("模块为空")
        if (state.module(moduleId) == null) return@post fail("模块不存在")
        val sent = collectFields(r.jsonField("dataJson") ?: parseJson(r.p("dataJson")))
        var patient = state.patient(r.p("patientId"))
        if (patient == null) {
            // A save without a subject enrols one from the form's mapped fields.
            val byName = sent.map { normalizeField(it) }.associateBy { state.fieldDef(moduleId, it.s("FieldID"))?.s("FieldName")?.lowercase() }
            val name = byName["name"]?.s("InputValue")?.takeIf { it.isNotEmpty() } ?: return@post fail("请填写姓名")
            val hosId = r.p("hosId") ?: state.project(projectId)?.a("hospitalIds")?.strings()?.firstOrNull()
            val hospital = state.hospital(hosId)
            val count = state.patients.count { it.s("ProjectId") == projectId && it.s("HosId") == hosId }
            val sex = byName["sex"]
            patient = obj(
                "PatientId" to state.newId("PT"), "ProjectId" to projectId,
                "PatientNumber" to "${hospital?.s("Number") ?: "00"}-${(count + 1).toString().padStart(3, '0')}",
                "PatientName" to name, "PatientShortName" to nameInitials(name),
                "Gender" to when { sex?.s("InputValue") == "1" || sex?.s("InputKey") == "男" -> 1; sex?.s("InputValue") == "2" || sex?.s("InputKey") == "女" -> 2; else -> 0 },
                "Birthday" to byName["birthday"]?.s("InputValue"), "Mobile" to byName["mobile"]?.s("InputValue"),
                "IdCard" to byName["id card"]?.s("InputValue"), "HosId" to hosId, "DeptId" to user.s("departmentId"), "DoctorId" to "",
                "GroupId" to "", "IsInGroup" to 0, "CureStatus" to "1", "TreatStatus" to "1", "RandomNumber" to "",
                "IsRandom" to if (state.project(projectId)?.a("groups")?.size() ?: 0 > 0) 1 else 0,
                "DiseaseType" to "", "StartDate" to state.today(), "CreateTime" to state.now(), "CreateUser" to userId
            )
            state.patients.add(patient)
        }
        val patientId = patient.s("PatientId")
        val visitId = r.p("visitId") ?: state.record(r.p("dataId"))?.s("VisitId") ?: return@post fail("访视为空")
        val visit = state.visit(projectId, visitId)
        val repeatable = visit?.i("VisitType") == 10 || visit?.i("ElseVisit") == 1
        val record = state.record(r.p("dataId"))
            ?: (if (repeatable) null else state.recordFor(patientId, visitId))
            ?: state.newRecord(projectId, patientId, visitId, userId)
        if (record.i("EditStatus") == 3 || record.i("Lost") == 1) return@post fail("该访视已锁定，不能修改")
        val module = state.moduleFor(record, moduleId)
        // A form is committed by Visit/ModuleSave; a photo module (IsSaveData -1) is done when saved.
        val commit = r.int("IsSaveData", 0) == -1
        applyFields(state, record, moduleId, sent, userId)
        r.p("img")?.let { setImages(state, module, it.csv()) }
        r.p("rangeJson")?.let { record.add("RangeJson", parseJson(it) ?: toJson(it)) }
        if (commit && r.p("judgeRequire") == "1") {
            val missing = missingRequired(state, record, moduleId)
            if (missing.isNotEmpty()) {
                return@post fail("请填写必填项：${missing.joinToString("、")}", 0, obj(
                    "DataId" to record.s("DataId"), "PatientId" to patientId,
                    "ValidationData" to missing.map { n -> obj("FieldId" to n, "ErrMsg" to "$n 为必填项") }
                ))
            }
        }
        if (commit && module.i("Status") == 404) module.addProperty("Status", 1)
        if (record.i("DataStatus") == 0) record.addProperty("DataStatus", 1)
        state.logOperation(record.s("DataId"), userId, if (commit) "提交模块" else "保存", state.module(moduleId)?.s("menuName"))
        // Randomising is asked after a save of the module where the project randomises (its group random button) only.
        val randomises = state.allFieldDefs(moduleId).any { it.o("RandomButton")?.i("BtnType") == 2 }
        ok(obj(
            "DataId" to record.s("DataId"), "PatientId" to patientId, "PatientName" to patient.s("PatientName"),
            "PatientNumber" to patient.s("PatientNumber"), "HosId" to patient.s("HosId"), "IsNotScreen" to 0, "IsRepeatScreen" to 0,
            "IsRandom" to if (randomises) patient.i("IsRandom") else 0, "Icon" to "", "ValidationData" to JsonArray(), "CRCDVPData" to JsonArray(),
            "AppSkipVisitData" to JsonArray(), "IsHasVisitDataRange" to 0, "MongoId" to "m-${record.s("DataId")}"
        ), if (commit) "提交成功" else "保存成功")
    }

    post("Visit/ModuleSave") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val record = state.record(r.p("dataId")) ?: return@post fail("请先保存模块数据")
        val moduleId = r.p("moduleId") ?: return@post fail("模块为空")
        val module = state.moduleOf(record, moduleId) ?: return@post fail("请先保存模块数据")
        if (record.i("EditStatus") == 3 || record.i("Lost") == 1) return@post fail("该访视已锁定，不能修改")
        val missing = missingRequired(state, record, moduleId)
        if (missing.isNotEmpty()) return@post fail("请填写必填项：${missing.joinToString("、")}")
        if (module.i("Status") == 404) module.addProperty("Status", 1)
        state.logOperation(record.s("DataId"), user.s("userId"), "提交模块", state.module(moduleId)?.s("menuName"))
        ok(null, "提交成功")
    }

    get("Visit/InitColumnShowHide") { r ->
        val moduleId = r.p("moduleId") ?: return@get fail("模块为空")
        val record = state.record(r.p("dataId"))
        val saved = record?.let { state.moduleOf(it, moduleId) }?.a("Fields")?.objs().orEmpty()
        val show = ArrayList<String>()
        val hide = ArrayList<String>()
        for (parent in state.allFieldDefs(moduleId).filter { it.a("ChildColumns").size() > 0 }) {
            val value = saved.firstOrNull { it.s("FieldID") == parent.s("FieldID") }
            val chosen = value?.s("InputValue").csv() + value?.s("InputKey").csv()
            for (child in parent.a("ChildColumns").objs()) {
                if (child.s("ParentValue").csv().any { it in chosen }) show.add(child.s("FieldID").orEmpty()) else hide.add(child.s("FieldID").orEmpty())
            }
        }
        // Random and dispense buttons (RandomButton: BtnType 2 group, 1 drug number, 3 dispense); randomising is offered once.
        val randomized = !state.patient(r.p("patientId"))?.s("RandomNumber").isNullOrEmpty()
        val buttons = state.allFieldDefs(moduleId).mapNotNull { def ->
            val button = def.o("RandomButton") ?: return@mapNotNull null
            val done = button.i("BtnType") == 2 && randomized
            obj("FieldId" to def.s("FieldID"), "BtnType" to button.i("BtnType"), "BtnText" to if (done) "" else button.s("BtnText"))
        }
        Reply.json(envelope(1, "操作成功", listOf(
            obj("Key" to "show", "ColList" to show.map { obj("ColumnId" to it) }),
            obj("Key" to "hide", "ColList" to hide.map { obj("ColumnId" to it) })
        )).put("extra", obj("BtnList" to buttons)))
    }

    post("Visit/ModuleInitFillInValue") { r ->
        val moduleId = r.p("moduleId") ?: return@post fail("模块为空")
        val patient = state.patient(r.p("patientId")) ?: return@post ok(JsonArray())
        val record = state.record(r.p("dataId"))
        val saved = record?.let { state.moduleOf(it, moduleId) }?.a("Fields")?.objs().orEmpty()
        // Empty fields the server knows the value of: the subject's details and the visit date.
        val known = mapOf(
            "name" to patient.s("PatientName"), "birthday" to patient.s("Birthday"), "mobile" to patient.s("Mobile"),
            "id card" to patient.s("IdCard"), "visitdate" to (record?.s("VisitDate") ?: state.today())
        )
        ok(state.allFieldDefs(moduleId).mapNotNull { def ->
            val value = known[def.s("FieldName")]?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            if (hasValue(saved.firstOrNull { it.s("FieldID") == def.s("FieldID") })) return@mapNotNull null
            obj("FieldId" to def.s("FieldID"), "FieldValue" to value, "FieldUnit" to null)
        })
    }

    get("api/visit/CommitVisit") { r ->
        val user = r.caller(state) ?: return@get loggedOut()
        val record = state.record(r.p("dataId")) ?: return@get fail("请先录入访视数据")
        if (record.i("DataStatus") >= 2) return@get fail("该访视已提交")
        val visit = state.visit(record.s("ProjectId"), record.s("VisitId"))
        val problems = ArrayList<String>()
        for (moduleId in visit?.a("Modules")?.strings().orEmpty()) {
            val def = state.module(moduleId) ?: continue
            val m = state.moduleOf(record, moduleId)
            val empty = m == null || (m.a("Fields").size() == 0 && m.a("Images").size() == 0)
            if (empty) {
                if (def.i("isRequired") == 1) problems.add("${def.s("menuName")}：未填写")
                continue
            }
            missingRequired(state, record, moduleId).takeIf { it.isNotEmpty() && def.s("activeName") != "photo" }
                ?.let { problems.add("${def.s("menuName")}：${it.joinToString("、")} 未填写") }
        }
        if (problems.isNotEmpty()) return@get fail(problems.joinToString("\n"), 2)
        record.addProperty("DataStatus", 2)
        record.addProperty("SubmitTime", state.now())
        record.child("Modules").entrySet().forEach { (_, m) ->
            val module = m.asJsonObject
            if (module.i("Status") == 404) module.addProperty("Status", 1)
        }
        state.logOperation(record.s("DataId"), user.s("userId"), "提交访视")
        val patient = state.patient(record.s("PatientId"))
        state.projectUsers(record.s("ProjectId"), "CRA", "PM").forEach {
            state.notify(it.s("userId"), record.s("ProjectId"), "访视已提交",
                "受试者${patient?.s("PatientNumber")} ${visit?.s("VisitName")} 已提交，请监查。", 2)
        }
        ok(null, "提交成功")
    }

    get("Visit/PerfectReportInfo") { r ->
        val user = r.caller(state) ?: return@get loggedOut()
        val record = state.record(r.p("dataId")) ?: return@get fail("访视不存在")
        if (record.i("PerfectInfo") == 1) return@get fail("报告已完善")
        record.addProperty("PerfectInfo", 1)
        state.logOperation(record.s("DataId"), user.s("userId"), "已完善报告")
        ok(null, "已确认完善报告")
    }

    post("Visit/CopyVisitData") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val patientId = r.p("patientId") ?: return@post fail("受试者为空")
        val projectId = r.p("projectId") ?: state.patient(patientId)?.s("ProjectId")
        val visitId = r.p("visitId") ?: return@post fail("访视为空")
        val plan = state.visitPlan(projectId)
        val index = plan.indexOfFirst { it.s("VisitId") == visitId }
        val previous = plan.take(maxOf(index, 0)).reversed().firstNotNullOfOrNull { state.recordFor(patientId, it.s("VisitId")) }
            ?: return@post fail("没有可复制的上次访视数据")
        val target = state.record(r.p("dataId")) ?: state.recordFor(patientId, visitId)
            ?: state.newRecord(projectId, patientId, visitId, user.s("userId"))
        if (target.i("DataStatus") >= 2) return@post fail("访视已提交，不能复制")
        val modules = state.visit(projectId, visitId)?.a("Modules")?.strings().orEmpty()
        var copied = 0
        for ((moduleId, m) in previous.child("Modules").entrySet()) {
            if (moduleId !in modules || state.module(moduleId)?.s("activeName") == "photo") continue
            val mine = state.moduleFor(target, moduleId)
            if (mine.i("Status") != 404) continue
            mine.add("Fields", m.asJsonObject.a("Fields").deepCopy())
            copied++
        }
        if (copied == 0) return@post fail("上次访视没有可复制的模块")
        if (target.i("DataStatus") == 0) target.addProperty("DataStatus", 1)
        state.logOperation(target.s("DataId"), user.s("userId"), "复制数据", "自${state.visit(projectId, previous.s("VisitId"))?.s("VisitName")}")
        ok(obj("DataId" to target.s("DataId")), "复制成功")
    }

    post("api/visit/LossVisit") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val patientId = r.p("patientId") ?: state.record(r.p("dataId"))?.s("PatientId") ?: return@post fail("受试者为空")
        val patient = state.patient(patientId) ?: return@post fail("受试者不存在")
        val projectId = r.p("projectId") ?: patient.s("ProjectId")
        val reason = r.p("lostFollow")
        if (reason.isNullOrEmpty() && state.project(projectId)?.o("menu")?.i("LFReasonMust") == 1) return@post fail("请填写失访原因")
        val visitId = r.p("visitId") ?: state.record(r.p("dataId"))?.s("VisitId") ?: return@post fail("访视为空")
        val record = state.record(r.p("dataId")) ?: state.recordFor(patientId, visitId)
            ?: state.newRecord(projectId, patientId, visitId, user.s("userId"))
        if (record.i("DataStatus") >= 2) return@post fail("该访视已提交，不能标记失访")
        record.addProperty("Lost", 1)
        record.addProperty("LostReason", reason.orEmpty())
        state.logOperation(record.s("DataId"), user.s("userId"), "失访", reason)
        ok(null, "操作成功")
    }

    post("Visit/Sign") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val record = state.record(r.p("dataId")) ?: return@post fail("访视不存在")
        val signature = state.signatures.firstOrNull { it.s("id") == r.p("signId") } ?: return@post fail("签名不存在")
        if (signature.s("userId") != user.s("userId")) return@post fail("签名与当前用户不符")
        record.addProperty("SignatureId", signature.s("id"))
        state.logOperation(record.s("DataId"), user.s("userId"), "签名")
        ok(null, "签名成功")
    }

    get("visit/GetSkipVisitList") { r ->
        if (r.hasUnknownUser(state)) return@get loggedOut()
        val visitId = r.p("visitId")
        val list = state.recordsOf(r.p("patientId")).filter { it.s("VisitId") == visitId }.sortedByDescending { it.s("VisitDate") }
        val page = list.page(r.int("pageIndex", 1), r.int("pageSize", 10))
        val name = state.visit(r.p("projectId"), visitId)?.s("VisitName")
        val groups = if (page.isEmpty()) emptyList() else listOf(obj("VisitName" to name, "DataJson" to page.map { state.visitTable(it) }))
        ok(obj("SkipVisitData" to groups, "TotalCount" to list.size))
    }

    get("visit/GetOperationLog") { r ->
        if (r.hasUnknownUser(state)) return@get loggedOut()
        val list = state.operations.filter { it.s("dataId") == r.p("dataId") }.reversed()
        ok(obj("List" to list.map { obj("Name" to it.s("name"), "Type" to it.s("type"), "Remark" to it.s("remark"), "DateTime" to it.s("dateTime")) }))
    }

    post("Visit/DeleteVisit") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val record = state.record(r.p("id")) ?: return@post fail("记录不存在")
        if (record.i("DataStatus") >= 2) return@post fail("已提交的记录不能删除")
        if (state.isMonitor(state.roleName(user.s("userId"), record.s("ProjectId")))) return@post fail("无删除权限")
        state.records.remove(record)
        state.questions.removeAll { it.s("DataId") == record.s("DataId") }
        ok(null, "删除成功")
    }

    get("Config/ColumnConfig") { r ->
        if (r.hasUnknownUser(state)) return@get loggedOut()
        val moduleId = r.p("id") ?: r.p("moduleId") ?: return@get fail("模块为空")
        if (state.module(moduleId) == null) return@get fail("模块不存在")
        ok(columnConfig(state, moduleId, state.record(r.p("dataId"))))
    }

    get("Config/DropDown") { r ->
        // The app's drop-down field (ChSearchCheckBox) sends its ColumnName as columnId.
        val def = state.fieldDef(null, r.p("columnId"))
            ?: state.modules.flatMap { state.allFieldDefs(it.s("moduleId")) }.firstOrNull { it.s("ColumnName") == r.p("columnId") }
            ?: return@get fail("字段不存在")
        // A drop-down field's options come only from here (DropDownOptions), not with its form.
        ok(obj("Option" to (def.get("DropDownOptions") ?: def.a("Options"))))
    }

    get("Config/DrugConfig") { r ->
        if (state.project(r.p("projectId")) == null) return@get fail("项目不存在")
        ok(state.drugs)
    }

    get("Config/MedicineCodeSelect") { r ->
        val options = state.drugs.objs().flatMap { it.a("DrugNameList").strings() }
            .map { obj("SelectData" to it, "SelectValue" to it) }
        // The app gives these options to the module's select fields (ChRadioButton.setOptionsData): those with none of their own.
        val list = state.allFieldDefs(r.p("moduleId")).filter { it.i("FieldInputType") in listOf(1, 3) && !it.has("Options") }
            .map { obj("FieldId" to it.s("FieldID"), "SelectData" to options) }
        ok(obj("MedRecycleList" to list))
    }

    post("Visit/NewMultiShowHide") { r ->
        val current = state.fieldDef(r.p("moduleId"), r.p("CurrentColumnId")) ?: return@post ok(obj("show" to "", "hide" to ""))
        val sent = parseJson(r.p("linkfields"))
        val selected = HashSet<String>()
        if (sent != null && !sent.isJsonPrimitive) {
            collectFields(sent).map { normalizeField(it) }.forEach { f ->
                selected.addAll(f.s("InputKey").csv()); selected.addAll(f.s("InputValue").csv())
            }
            if (sent.isJsonArray) sent.asJsonArray.filter { it.isJsonPrimitive }.forEach { selected.add(it.asString) }
        } else if (r.p("linkfields").orEmpty().contains("LinkField(")) { // a radio's WallId link sends its list as printed: [LinkField(tableId=…, fieldId=…, value=…)]
            Regex("""value=([^,)]*)""").findAll(r.p("linkfields")!!).forEach { selected.addAll(it.groupValues[1].csv()) }
        } else selected.addAll(r.p("linkfields").csv())
        val show = ArrayList<String>()
        val hide = ArrayList<String>()
        for (child in current.a("ChildColumns").objs()) {
            val when_ = child.s("ParentValue").csv()
            if (when_.any { it in selected }) show.add(child.s("FieldID").orEmpty()) else hide.add(child.s("FieldID").orEmpty())
        }
        ok(obj("show" to show.joinToString(","), "hide" to hide.joinToString(",")))
    }

    post("Visit/PageCalculate") { r ->
        val moduleId = r.p("moduleId") ?: return@post fail("模块为空")
        val values = HashMap<String, Double>()
        state.record(r.p("dataId"))?.let { state.moduleOf(it, moduleId) }?.a("Fields")?.objs()?.forEach { f ->
            f.s("InputValue")?.toDoubleOrNull()?.let { values[f.s("FieldID")!!] = it }
        }
        collectFields(parseJson(r.p("calculatecolids"))).map { normalizeField(it) }.forEach { f ->
            f.s("InputValue")?.toDoubleOrNull()?.let { values[f.s("FieldID")!!] = it }
        }
        val result = state.allFieldDefs(moduleId).filter { !it.s("Formula").isNullOrEmpty() }.mapNotNull { def ->
            val v = evaluate(def.s("Formula")!!, values) ?: return@mapNotNull null
            val digits = def.s("Accuracy")?.toIntOrNull() ?: 2
            obj(
                "FieldId" to def.s("FieldID"),
                "FieldValue" to BigDecimal(v).setScale(digits, RoundingMode.HALF_UP).toPlainString(),
                "FieldUnit" to def.a("UnitOptions").objs().firstOrNull()?.s("UnitName")
            )
        }
        ok(result)
    }

    get("Visit/LoadRangeAndCondition") { r ->
        val moduleId = r.p("moduleId") ?: return@get fail("模块为空")
        ok(obj(
            "Triggers" to state.allFieldDefs(moduleId).mapNotNull { it.s("RangeTrigger") }.distinct(),
            "Ranges" to rangeItems(state, moduleId)
        ))
    }

    post("Visit/GetRange2") { r ->
        val moduleId = r.p("ModuleId") ?: return@post fail("模块为空")
        ok(rangeItems(state, moduleId))
    }

    get("Visit/GetConditionCols") { r ->
        val trigger = r.p("triggerColId")
        ok(state.allFieldDefs(r.p("moduleId")).filter { it.s("RangeTrigger") == trigger }.mapNotNull { it.s("FieldID") })
    }

    // A module's show/hide groups (app.common2.ColumnGroup) and button settings (extra: app.visit.ButtonListData); the seed's forms have none.
    get("Visit/InitColumnShowHide") { _ ->
        Reply.json(envelope(1, "操作成功", JsonArray()).put("extra", obj("BtnList" to JsonArray())))
    }

    // Values the server fills into a module when it is opened (app.common2.FieldValueItem); the seed has no such rules.
    post("Visit/ModuleInitFillInValue") { _ -> ok(JsonArray()) }

    post("Module/AddColumnTbRow") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val record = state.record(r.p("dataId")) ?: return@post fail("访视不存在")
        val moduleId = r.p("moduleId") ?: return@post fail("模块为空")
        if (record.i("EditStatus") == 3) return@post fail("该访视已锁定，不能修改")
        val sent = collectFields(r.jsonField("ChangeDataJson") ?: parseJson(r.p("ChangeDataJson")))
        if (sent.isEmpty()) return@post fail("请至少填写一项")
        applyFields(state, record, moduleId, sent, user.s("userId"), mergeRows = true, description = "表格新增/修改行", changeType = 2)
        ok(null, "保存成功")
    }

    // Study drug: dispense (random code), list undispensed codes, record them as dispensed.
    post("Medicine/Random") { r ->
        if (r.hasUnknownUser(state)) return@post loggedOut()
        val patient = state.patient(r.p("patientId")) ?: return@post fail("受试者不存在")
        val code = "MED-" + state.newId("")
        patient.a("Untreated").add(code)
        ok(obj("ShowBtn" to 1, "FieldValue" to code, "ResultData" to patient.a("Untreated")), "随机成功!")
    }

    post("Medicine/GetUntreated") { r ->
        val patient = state.patient(r.p("patientId")) ?: return@post fail("受试者不存在")
        val codes = patient.a("Untreated")
        ok(obj("ShowBtn" to if (codes.size() > 0) 1 else 0, "FieldValue" to codes.strings().joinToString(","), "ResultData" to codes))
    }

    post("Medicine/SaveUntreated") { r ->
        if (r.hasUnknownUser(state)) return@post loggedOut()
        val patient = state.patient(r.p("patientId")) ?: return@post fail("受试者不存在")
        val chosen = r.p("medicineCodes").csv()
        if (chosen.isEmpty()) return@post fail("请选择药物编号")
        val left = patient.a("Untreated").strings().filter { it !in chosen }
        patient.add("Untreated", arr(left))
        patient.a("Treated").apply { chosen.forEach { add(it) } }
        ok(obj("ShowBtn" to if (left.isNotEmpty()) 1 else 0, "FieldValue" to chosen.joinToString(","), "ResultData" to left), "保存成功")
    }
}

/** Range rules (RangeConfig.RangeItem) of a module's numeric fields. */
internal fun rangeItems(state: BackendState, moduleId: String?): List<JsonObject> =
    state.allFieldDefs(moduleId).filter { !it.s("MinValue").isNullOrEmpty() || !it.s("MaxValue").isNullOrEmpty() || !it.s("MinWarnValue").isNullOrEmpty() }
        .map { def ->
            obj(
                "Id" to def.s("FieldID"),
                // The app refuses values beyond Min/Max_Value and warns beyond the warn values.
                "Min_Value" to def.s("MinValue"), "Max_Value" to def.s("MaxValue"),
                "Min_NormalValue" to def.s("MinWarnValue"), "Max_NormalValue" to def.s("MaxWarnValue"),
                "Mode" to "-1", "Min_WarnValue" to def.s("MinWarnValue"), "Max_WarnValue" to def.s("MaxWarnValue")
            )
        }
