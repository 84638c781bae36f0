/*
 * Stand-in for the app's backend server (not part of the app): messages and the unread badge,
 * file upload and serving, visit and module photos (quick photos, autosave, delete, questioned
 * photos, upload history), feedback, the e-signature service, the app version record and the
 * mapping of recognised (OCR) text onto form fields.
 */
package backend

import com.google.gson.JsonObject
import java.security.SecureRandom

private val signRandom = SecureRandom()

private fun contentType(name: String): String = when (name.substringAfterLast('.', "").lowercase()) {
    "png" -> "image/png"
    "jpg", "jpeg" -> "image/jpeg"
    "gif" -> "image/gif"
    "webp" -> "image/webp"
    "mp4" -> "video/mp4"
    "mp3" -> "audio/mpeg"
    "aac", "m4a" -> "audio/aac"
    "amr" -> "audio/amr"
    "html" -> "text/html; charset=utf-8"
    "txt", "log" -> "text/plain; charset=utf-8"
    else -> "application/octet-stream"
}

/** Finds an image by id in any record: (record, moduleId, module, image). */
private fun findImage(state: BackendState, imgId: String?): Triple<JsonObject, String, JsonObject>? {
    for (rec in state.records) for ((moduleId, m) in rec.child("Modules").entrySet()) {
        if (m.asJsonObject.a("Images").objs().any { it.s("ImgId") == imgId }) return Triple(rec, moduleId, m.asJsonObject)
    }
    return null
}

private fun logImages(state: BackendState, record: JsonObject, moduleId: String?, userId: String?, operation: String,
                      color: String, urls: List<String>, remark: String? = null) {
    state.imageLogs.add(obj(
        "DataId" to record.s("DataId"), "ModuleId" to moduleId, "UploadTime" to state.now(),
        "UploadUser" to state.user(userId)?.s("realName"), "UploadRole" to state.roleName(userId, record.s("ProjectId")),
        "QuestionType" to "", "Operation" to operation, "OperationRemark" to remark.orEmpty(), "OperationColor" to color,
        "ImgContents" to urls.map { u -> obj("ImgName" to u.substringAfterLast('/'), "ImgUrl" to state.url(u), "ImgId" to "", "ImgStatus" to 0) }
    ))
}

/** Values found in recognised text for a module's fields, by their titles: [{FieldId, FieldValue, FieldUnit}]. */
private fun mapText(state: BackendState, moduleId: String?, text: String, only: String? = null): List<JsonObject> {
    val defs = state.allFieldDefs(moduleId).flatMap { listOf(it) + it.a("Children").objs() }
        .filter { only == null || it.s("FieldID") == only || it.s("FieldName") == only }
    return defs.mapNotNull { def ->
        val title = def.s("ColumnName")?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
        val m = Regex(Regex.escape(title) + """\s*[:：]?\s*([^\s,，;；]+)""").find(text) ?: return@mapNotNull null
        val raw = m.groupValues[1]
        val number = Regex("""^-?\d+(\.\d+)?""").find(raw)?.value
        val unit = if (number != null) raw.removePrefix(number).ifEmpty { null } else null
        obj("FieldId" to def.s("FieldID"), "FieldValue" to (number ?: raw), "FieldUnit" to unit, "ColumnName" to title)
    }
}

internal fun Router.miscRoutes(state: BackendState) {

    get("files/{name}") { r ->
        val name = r.p("name") ?: return@get Reply.text(404, "not found")
        val bytes = state.files[name] ?: return@get Reply.text(404, "not found")
        Reply(200, contentType(name), bytes)
    }

    post("upload/UploadFile") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val file = r.filePart() ?: return@post fail("未收到文件")
        if (file.bytes.isEmpty()) return@post fail("文件为空")
        val url = state.storeFile(file.fileName, file.bytes)
        state.uploadLogs.add(obj("userId" to user.s("userId"), "projectId" to r.p("projectId"), "url" to url, "time" to state.now()))
        ok(obj("fileId" to url), "上传成功")
    }

    // ------------------------------------------------------------ messages

    get("Message/List") { r ->
        val user = r.caller(state) ?: return@get loggedOut()
        val read = r.p("haveRead")
        val list = state.messages.filter {
            it.s("UserId") == user.s("userId") && (r.p("projectId") == null || it.s("ProjectId") == r.p("projectId")) &&
                (read == null || it.i("IsRead").toString() == read)
        }.sortedByDescending { it.s("SendTime") }
        ok(list.page(r.int("pageIndex", 1), r.int("pageSize", 10)).map { it.copy().apply { remove("UserId"); remove("ProjectId") } })
    }

    post("Message/SetRead") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val msg = state.messages.firstOrNull { it.s("Id") == r.p("id") && it.s("UserId") == user.s("userId") } ?: return@post fail("消息不存在")
        msg.addProperty("IsRead", 1)
        ok(null, "操作成功")
    }

    post("Message/SetAllRead") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        state.messages.filter { it.s("UserId") == user.s("userId") && (r.p("projectId") == null || it.s("ProjectId") == r.p("projectId")) }
            .forEach { it.addProperty("IsRead", 1) }
        ok(null, "全部已读")
    }

    get("DemandProcess/api/Project/UserHasUnRead") { r ->
        val user = state.user(r.p("loginUserId")) ?: return@get loggedOut()
        ok(state.messages.count {
            it.s("UserId") == user.s("userId") && (r.p("Projectid") == null || it.s("ProjectId") == r.p("Projectid")) && it.i("IsRead") == 0
        })
    }

    // ------------------------------------------------------------ photos

    get("VisitImg/GetVisitImg") { r ->
        if (r.hasUnknownUser(state)) return@get loggedOut()
        val record = state.recordFor(r.p("patientId"), r.p("visitId"))
        ok(record?.a("QuickImgs")?.strings().orEmpty().map { state.url(it) })
    }

    post("VisitImg/SvaeVisitImg") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val urls = r.p("imgUrls").csv()
        if (urls.isEmpty()) return@post fail("请先拍照")
        val projectId = r.p("projectId") ?: state.patient(r.p("patientId"))?.s("ProjectId")
        val record = state.record(r.p("dataId")) ?: state.recordFor(r.p("patientId"), r.p("visitId"))
            ?: state.newRecord(projectId, r.p("patientId") ?: return@post fail("受试者为空"), r.p("visitId"), user.s("userId"))
        record.add("QuickImgs", arr(urls))
        logImages(state, record, null, user.s("userId"), "快速拍照", "#2196F3", urls)
        ok(null, "保存成功")
    }

    post("VisitImg/SaveSubImgLog") { r ->
        if (r.hasUnknownUser(state)) return@post loggedOut()
        state.uploadLogs.add(obj(
            "userId" to r.p("creatUserId"), "patientId" to r.p("patientId"), "visitId" to r.p("visitId"), "moduleId" to r.p("moduleId"),
            "dataId" to r.p("dataId"), "type" to r.int("subLogType"), "url" to r.p("imgUrl"), "time" to state.now()
        ))
        ok(null, "操作成功")
    }

    post("VisitImg/AddImg") { r ->
        val user = state.user(r.p("creatUserId")) ?: return@post loggedOut()
        val record = state.record(r.p("dataId")) ?: return@post fail("访视不存在")
        val moduleId = r.p("moduleId") ?: return@post fail("模块为空")
        val urls = r.p("imgUrls").csv()
        if (urls.isEmpty()) return@post fail("没有图片")
        val module = state.moduleFor(record, moduleId)
        setImages(state, module, module.a("Images").objs().mapNotNull { it.s("Img_Url") } + urls)
        logImages(state, record, moduleId, user.s("userId"), "上传", "#4CAF50", urls)
        ok(null, "上传成功")
    }

    post("VisitImg/DeleteImgs") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val record = state.record(r.p("dataId")) ?: return@post fail("访视不存在")
        val module = state.moduleOf(record, r.p("moduleId")) ?: return@post fail("模块不存在")
        val urls = r.p("imgUrl").csv().map { state.url(it) }
        val images = module.a("Images")
        val removed = images.objs().filter { state.url(it.s("Img_Url")) in urls }
        if (removed.isEmpty()) return@post fail("图片不存在")
        removed.forEach { images.remove(it) }
        logImages(state, record, r.p("moduleId"), user.s("userId"), "删除", "#F44336", removed.mapNotNull { it.s("Img_Url") })
        ok(null, "删除成功")
    }

    post("VisitImg/ReplaceDoubtImgs") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val (record, moduleId, module) = findImage(state, r.p("oldImgId")) ?: return@post fail("原图片不存在")
        val remark = r.p("remark") ?: return@post fail("请填写说明")
        val urls = r.p("newImgUrls").csv()
        val notImage = r.p("isNotImgRecord") == "1"
        if (urls.isEmpty() && !notImage) return@post fail("请上传新图片")
        val images = module.a("Images")
        val old = images.objs().first { it.s("ImgId") == r.p("oldImgId") }
        images.remove(old)
        urls.forEach { u ->
            images.add(obj("ImgId" to state.newId("IMG"), "Img_Url" to u, "ApproveStatus" to 0, "Approve_Type" to 0, "ApproveTypeStr" to "", "Remark" to remark))
        }
        logImages(state, record, moduleId, user.s("userId"), if (notImage) "补充图片" else "替换图片", "#FF9800", urls, remark)
        val patient = state.patient(record.s("PatientId"))
        state.projectUsers(record.s("ProjectId"), "CRA", "PM").forEach {
            state.notify(it.s("userId"), record.s("ProjectId"), "疑问图片已处理", "受试者${patient?.s("PatientNumber")} 的疑问图片已重新上传：$remark", 1)
        }
        ok(null, "提交成功")
    }

    get("VisitImg/GetVisitImgHistorys") { r ->
        val list = state.imageLogs.filter { it.s("DataId") == r.p("dataId") && (r.p("moduleId") == null || it.s("ModuleId") == r.p("moduleId")) }
        ok(list.reversed().map { log ->
            log.copy().apply {
                remove("DataId"); remove("ModuleId")
                a("ImgContents").objs().forEach { it.put("ImgUrl", state.url(it.s("ImgUrl"))) }
            }
        })
    }

    get("VisitImg/GetModuleVisitImg") { r ->
        if (r.hasUnknownUser(state)) return@get loggedOut()
        val record = state.record(r.p("dataId")) ?: return@get fail("访视不存在")
        val images = state.moduleOf(record, r.p("moduleId"))?.a("Images")?.objs().orEmpty()
        ok(images.map { state.imageView(it, r.p("moduleId"), record.s("PatientId")) })
    }

    // ------------------------------------------------------------ feedback

    get("api/logs/FeedBack/GetFeedBackTypeList") { _ ->
        ok(obj("Data" to state.feedbackTypes))
    }

    post("api/logs/FeedBack/Saves") { r ->
        val text = r.p("feedback") ?: return@post fail("请填写反馈内容")
        val type = r.p("feedbackType") ?: return@post fail("请选择反馈类型")
        if (type !in state.feedbackTypes) return@post fail("反馈类型不存在")
        state.feedback.add(obj(
            "id" to state.newId("FB"), "projectId" to r.p("projectId"), "projectName" to r.p("projectName"), "feedback" to text,
            "feedbackType" to type, "loginName" to r.p("feedbackLoginName"), "userName" to r.p("feedbackUserName"),
            "images" to r.jsonField("images"), "time" to state.now()
        ))
        ok(null, "提交成功")
    }

    post("api/logs/FeedBack/LogStreamSaves") { r ->
        val file = r.filePart() ?: return@post fail("未收到日志文件")
        val url = state.storeFile(file.fileName ?: "log.txt", file.bytes)
        state.uploadLogs.add(obj("appName" to r.p("appName"), "version" to r.p("version"), "url" to url, "time" to state.now()))
        ok(url, "上传成功")
    }

    // ------------------------------------------------------------ e-signature service

    post("signservices/Sign/Register") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val mobile = user.s("mobile").orEmpty()
        if (!state.verifiedMobiles.remove(mobile)) return@post fail("请先完成短信验证")
        val key = "SK" + java.lang.Long.toHexString(signRandom.nextLong())
        state.signKeys[user.s("userId")!!] = "$key|${state.today()}"
        ok(key, "获取成功")
    }

    post("signservices/Sign/Sign") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val stored = state.signKeys[user.s("userId")]
        if (stored == null || stored != "${r.p("Key")}|${state.today()}") return@post fail("签名密钥已过期", 0)
        val image = r.p("SignImg") ?: return@post fail("签名图片为空", 2)
        val id = state.newId("SG")
        state.signatures.add(obj(
            "id" to id, "userId" to user.s("userId"), "dataId" to r.p("DataId"), "sign_Data" to r.p("Data"),
            "sign_Img_Url" to state.url(image), "sign_Real_Name" to (r.p("RealName") ?: user.s("realName")),
            "sign_User_Name" to (r.p("UserName") ?: user.s("loginName")), "sign_Time" to state.now()
        ))
        ok(id, "签名成功")
    }

    get("signservices/Sign/GetSignature") { r ->
        val sig = state.signatures.firstOrNull { it.s("id") == r.p("id") } ?: return@get fail("签名不存在")
        ok(sig.pick("sign_Data", "sign_Img_Url", "sign_Real_Name", "sign_Time", "sign_User_Name"))
    }

    // ------------------------------------------------------------ app version

    get("DemandProcess/api/Project/GetProjectVersion") { r ->
        val wanted = r.p("versionNumber")
        if (wanted == null || wanted != state.appVersion.s("version")) return@get fail("未找到该版本信息")
        ok(state.appVersion)
    }

    // ------------------------------------------------------------ recognised text onto fields

    post("Ocr/OCR_Result") { r ->
        if (r.hasUnknownUser(state)) return@post loggedOut()
        val text = r.p("result") ?: return@post fail("识别结果为空")
        val values = mapText(state, r.p("moduleId"), text, r.p("columnId"))
        if (values.isEmpty()) fail("未匹配到可填写的字段") else ok(values)
    }

    post("OCR/OCR_MainKey") { r ->
        if (r.hasUnknownUser(state)) return@post loggedOut()
        val text = r.p("result") ?: return@post fail("识别结果为空")
        val values = mapText(state, r.p("moduleId"), text, r.p("oriMapName") ?: r.p("columnId"))
        if (values.isEmpty()) fail("未匹配到可填写的字段") else ok(values.first().s("FieldValue"))
    }

    post("Ocr/OCRScaleResult") { r ->
        if (r.hasUnknownUser(state)) return@post loggedOut()
        val text = r.p("result") ?: return@post fail("识别结果为空")
        val scores = Regex("""(\d+(\.\d+)?)\s*分""").findAll(text).map { it.groupValues[1].toDouble() }.toList()
        if (scores.isEmpty()) fail("未识别到评分") else ok(scores.sum().let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() })
    }

    post("Ocr/OCRTableResult") { r ->
        if (r.hasUnknownUser(state)) return@post loggedOut()
        val text = r.p("result")
        val values = if (text == null) emptyList() else mapText(state, r.p("moduleId"), text)
        if (values.isEmpty()) fail("未识别到表格内容") else ok(values.map { it.pick("FieldId", "FieldValue", "FieldUnit") })
    }
}
