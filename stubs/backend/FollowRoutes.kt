/*
 * Stand-in for the app's backend server (not part of the app): the follow-up service used by
 * follow-up projects (projectType 4; requests marked header_follow) — patient list, patient
 * header, page structure, visits, key indicators, case photos, indicator charts and the real-time
 * data check. Its JSON keys are camelCase, as the app's follow-up models read them.
 */
package backend

import com.google.gson.JsonObject
import java.time.LocalDate

/**
 * The follow-up projects a request is about: the one named in the token that api/User/GetToken
 * issued (tk-<userId>-<projectId>-…), if a header carries it; else every follow-up project.
 */
private fun followProjects(state: BackendState, r: Request): List<String> {
    for (value in r.headers.values) {
        val token = Regex("""tk-([^-\s]+)-([^-\s]+)-""").find(value) ?: continue
        return listOf(token.groupValues[2])
    }
    return state.projects.filter { it.i("projectType") == 4 }.mapNotNull { it.s("id") }
}

private fun followPatient(state: BackendState, p: JsonObject): JsonObject {
    val dates = state.recordsOf(p.s("PatientId")).mapNotNull { it.s("VisitDate") }.sorted()
    return obj(
        "patientId" to p.s("PatientId"), "patientNumber" to p.s("PatientNumber"), "patientName" to p.s("PatientName"),
        "diseaseType" to p.s("DiseaseType"), "gender" to p.i("Gender"), "patientIdCard" to p.s("IdCard"),
        "ageDes" to "${state.ageOf(p)}岁", "firstVisitDate" to dates.firstOrNull(), "lastVisitDate" to dates.lastOrNull()
    )
}

private fun result(data: Any?): JsonObject = obj("resultData" to data)

/** Numeric fields of a module for indicators and charts. */
private fun numericFields(state: BackendState, moduleId: String?): List<JsonObject> =
    state.allFieldDefs(moduleId).filter { it.i("FieldInputType") in listOf(21, 25, 27, 38, 45, 46, 47) || it.i("ColumnType") in listOf(1, 2) }

internal fun Router.followRoutes(state: BackendState) {

    post("api/Patients") { r ->
        val projectIds = followProjects(state, r)
        val reserved = setOf("searchval", "pageindex", "pagesize", "sortval")
        var list = state.patients.filter { it.s("ProjectId") in projectIds }
            .filter { matches(r.p("SearchVal"), it.s("PatientName"), it.s("PatientNumber"), it.s("Mobile"), it.s("IdCard")) }
        val body = r.json?.takeIf { it.isJsonObject }?.asJsonObject
        body?.entrySet()?.filter { it.key.lowercase() !in reserved }?.forEach { (key, value) ->
            val wanted = if (value.isJsonArray) value.asJsonArray.strings() else listOfNotNull(value.takeIf { it.isJsonPrimitive }?.asString)
            if (wanted.isNotEmpty()) list = list.filter { p -> p.s(key) in wanted }
        }
        list = when (r.p("SortVal")) {
            "2" -> list.sortedBy { it.s("PatientNumber") }
            "3" -> list.sortedBy { it.s("PatientName") }
            else -> list.sortedByDescending { p -> state.recordsOf(p.s("PatientId")).mapNotNull { it.s("VisitDate") }.maxOrNull().orEmpty() }
        }
        ok(result(list.page(r.int("PageIndex", 1), r.int("PageSize", 10)).map { followPatient(state, it) }))
    }

    get("api/Patients/SearchType") { r ->
        ok(result(followProjects(state, r).flatMap { state.project(it)?.o("follow")?.a("searchTypes")?.objs().orEmpty() }))
    }

    get("api/Patients/PageStructure") { r ->
        val tabs = followProjects(state, r).firstNotNullOfOrNull { state.project(it)?.o("follow")?.a("tabs") }
        ok(obj("tabStructure" to tabs))
    }

    get("api/DropDown/PatientTime") { r ->
        val times = followProjects(state, r).firstNotNullOfOrNull { state.project(it)?.o("follow")?.a("times") }?.objs().orEmpty()
        ok(times.map { it.copy().put("isChecked", false) })
    }

    get("api/DropDown/PatientSort") { r ->
        ok(followProjects(state, r).firstNotNullOfOrNull { state.project(it)?.o("follow")?.a("sorts") })
    }

    get("api/Patients/{idPath}") { r ->
        val p = state.patient(r.p("idPath")) ?: return@get fail("患者不存在")
        val first = state.visitPlan(p.s("ProjectId")).firstOrNull()
        val record = first?.let { state.recordFor(p.s("PatientId"), it.s("VisitId")) }
        ok(obj(
            "patientId" to p.s("PatientId"), "patientName" to p.s("PatientName"), "patientPhone" to p.s("Mobile"),
            "visitId" to first?.s("VisitId"), "dataId" to record?.s("DataId"),
            "nextVisitDate" to state.nextVisit(p)?.second?.format(BackendState.DATE),
            "ageDes" to "${state.ageOf(p)}岁", "age" to state.ageOf(p).toString(), "gender" to p.i("Gender")
        ))
    }

    get("api/Visit/{id}") { r ->
        val p = state.patient(r.p("id")) ?: return@get fail("患者不存在")
        val rows = ArrayList<JsonObject>()
        for (v in state.visitPlan(p.s("ProjectId"))) {
            val records = state.recordsOf(p.s("PatientId")).filter { it.s("VisitId") == v.s("VisitId") }
            val list: List<JsonObject?> = if (v.i("ElseVisit") == 1) records + listOf(null) else listOf(records.firstOrNull())
            for (rec in list) {
                val planned = state.plannedDate(p, v)
                val window = v.i("Window").toLong()
                val late = rec == null && planned != null && v.i("ElseVisit") == 0 && planned.plusDays(window).isBefore(LocalDate.now())
                val badge = state.visitStatusBadge(rec)
                rows.add(obj(
                    "editStatus" to (rec?.i("EditStatus") ?: 0),
                    "elseVisit" to if (rec == null && v.i("ElseVisit") == 1) 1 else 0,
                    "visitId" to v.s("VisitId"), "visitName" to v.s("VisitName"),
                    "visitDateRange" to if (planned == null || v.i("ElseVisit") == 1) "" else
                        "${planned.minusDays(window).format(BackendState.DATE)}~${planned.plusDays(window).format(BackendState.DATE)}",
                    "visitDateColor" to if (late) "#F44336" else "#333333",
                    "visitDate" to (rec?.s("VisitDate") ?: planned?.takeIf { v.i("ElseVisit") == 0 }?.format(BackendState.DATE)),
                    "visitColor" to badge.s("StatusColor"), "dataId" to rec?.s("DataId"), "hosId" to p.s("HosId"),
                    "mongoId" to rec?.s("DataId")?.let { "m-$it" }, "visitType" to v.i("VisitType")
                ))
            }
        }
        val sorted = if (r.int("SortType") == 1) rows.sortedByDescending { it.s("visitDate").orEmpty() } else rows.sortedBy { it.s("visitDate").orEmpty() }
        ok(result(sorted))
    }

    get("api/Module") { r ->
        val p = state.patient(r.p("patientId")) ?: return@get fail("患者不存在")
        val ids = state.recordsOf(p.s("PatientId")).flatMap { rec ->
            rec.child("Modules").entrySet().filter { it.value.asJsonObject.a("Images").size() > 0 }.map { it.key }
        }.distinct()
        ok(ids.map { obj("moduleId" to it, "moduleName" to state.module(it)?.s("menuName")) })
    }

    get("api/Module/KeyIndicators/{id}") { r ->
        val p = state.patient(r.p("id")) ?: return@get fail("患者不存在")
        val moduleIds = state.project(p.s("ProjectId"))?.o("follow")?.a("indicatorModules")?.strings().orEmpty()
        val records = state.recordsOf(p.s("PatientId")).sortedByDescending { it.s("VisitDate") }
        val items = moduleIds.flatMap { moduleId ->
            numericFields(state, moduleId).mapNotNull { def ->
                val value = records.firstNotNullOfOrNull { rec ->
                    state.moduleOf(rec, moduleId)?.a("Fields")?.objs()?.firstOrNull { it.s("FieldID") == def.s("FieldID") && hasValue(it) }
                } ?: return@mapNotNull null
                val v = value.s("InputValue")?.toDoubleOrNull()
                // In KeyIndexAdapter's terms: 0 high, 1 low, any other value normal.
                val status = when {
                    v == null -> 2
                    def.s("MaxWarnValue")?.toDoubleOrNull()?.let { v > it } == true -> 0
                    def.s("MinWarnValue")?.toDoubleOrNull()?.let { v < it } == true -> 1
                    else -> 2
                }
                obj("checkItem" to def.s("ColumnName"), "result" to value.s("InputValue"),
                    "unit" to (value.s("CurrentUnit") ?: def.a("UnitOptions").objs().firstOrNull()?.s("UnitName")), "checkStatus" to status)
            }
        }
        ok(items)
    }

    get("api/Module/Image/{patientId}/{moduleId}") { r ->
        val moduleId = r.p("moduleId")
        val groups = state.recordsOf(r.p("patientId")).sortedByDescending { it.s("VisitDate") }.mapNotNull { rec ->
            val images = state.moduleOf(rec, moduleId)?.a("Images")?.objs().orEmpty()
            if (images.isEmpty()) null
            else obj("imageTime" to rec.s("VisitDate"), "imageDatas" to images.map { obj("imgUrl" to state.url(it.s("Img_Url"))) })
        }
        ok(result(groups))
    }

    get("api/Module/Chart") { r ->
        val ids = followProjects(state, r).flatMap { state.project(it)?.o("follow")?.a("indicatorModules")?.strings().orEmpty() }.distinct()
        ok(ids.map { obj("moduleId" to it, "moduleName" to state.module(it)?.s("menuName")) })
    }

    get("api/Module/Chart/{patientId}/{moduleId}") { r ->
        val moduleId = r.p("moduleId")
        val months = r.p("timeLimit")?.toLongOrNull() ?: 0
        val since = if (months > 0) LocalDate.now().minusMonths(months).format(BackendState.DATE) else ""
        val records = state.recordsOf(r.p("patientId")).filter { it.s("VisitDate").orEmpty() >= since }.sortedBy { it.s("VisitDate") }
        val columns = numericFields(state, moduleId).map { def ->
            obj("columnName" to def.s("ColumnName"), "columnData" to records.mapNotNull { rec ->
                val v = state.moduleOf(rec, moduleId)?.a("Fields")?.objs()?.firstOrNull { it.s("FieldID") == def.s("FieldID") && hasValue(it) }
                v?.let { obj("value" to it.s("InputValue"), "time" to rec.s("VisitDate")) }
            })
        }.filter { it.a("columnData").size() > 0 }
        ok(obj("resultData" to columns, "specialResultData" to emptyList<Any>()))
    }

    post("api/Dvp/InTimeDvp") { r ->
        val moduleId = r.p("moduleId")
        val cells = (r.jsonField("conditionFields")?.takeIf { it.isJsonArray }?.asJsonArray?.objs()).orEmpty()
        val messages = cells.mapNotNull { cell ->
            val id = cell.s("fieldId") ?: return@mapNotNull null
            val def = state.fieldDef(moduleId, id) ?: return@mapNotNull null
            val v = cell.s("value")?.toDoubleOrNull() ?: return@mapNotNull null
            val name = def.s("ColumnName")
            val min = def.s("MinValue")?.toDoubleOrNull()
            val max = def.s("MaxValue")?.toDoubleOrNull()
            val warnMin = def.s("MinWarnValue")?.toDoubleOrNull()
            val warnMax = def.s("MaxWarnValue")?.toDoubleOrNull()
            when {
                (min != null && v < min) || (max != null && v > max) ->
                    obj("id" to id, "promptType" to 2, "errMsg" to "${name}超出允许范围(${def.s("MinValue")}~${def.s("MaxValue")})", "colorAttr" to "#F44336")
                warnMax != null && v > warnMax -> obj("id" to id, "promptType" to 1, "errMsg" to "${name}偏高", "colorAttr" to "#FF9800")
                warnMin != null && v < warnMin -> obj("id" to id, "promptType" to 1, "errMsg" to "${name}偏低", "colorAttr" to "#FF9800")
                else -> null
            }
        }
        ok(obj("resultData" to messages))
    }
}
