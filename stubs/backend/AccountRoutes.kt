/*
 * Stand-in for the app's backend server (not part of the app): account endpoints — password and
 * SMS login, SMS codes, password change and reset, login info, menu, project list, push id and tokens.
 */
package backend

import com.google.gson.JsonObject
import java.security.SecureRandom

private val random = SecureRandom()

internal const val LOGGED_OUT = 10

/**
 * The calling user named by the request's userId (any case). A userId that names no account means
 * the session is gone: the caller answers result 10, which sends the app back to login.
 */
internal fun Request.caller(state: BackendState): JsonObject? = state.user(p("userId") ?: p("loginUserId") ?: p("creatUserId"))

internal fun Request.hasUnknownUser(state: BackendState): Boolean {
    val id = p("userId") ?: p("loginUserId") ?: p("creatUserId") ?: return false
    return state.user(id) == null
}

internal fun loggedOut(): Reply = fail("登录已失效，请重新登录", LOGGED_OUT)

/** Issues a 6-digit code for a mobile number; the code also goes to the server's console. */
private fun issueCode(state: BackendState, mobile: String): String {
    val code = (100000 + random.nextInt(900000)).toString()
    state.smsCodes[mobile] = code
    println("[backend] SMS code for $mobile: $code")
    return code
}

/** Checks and uses up the code issued to a mobile number. */
private fun takeCode(state: BackendState, mobile: String?, code: String?): Boolean {
    if (mobile == null || code == null) return false
    if (state.smsCodes[mobile] != code) return false
    state.smsCodes.remove(mobile)
    return true
}

private fun loginReply(state: BackendState, user: JsonObject, clientId: String?): Reply {
    if (!clientId.isNullOrEmpty()) state.pushIds[user.s("userId")!!] = clientId
    val projects = state.userProjects(user)
    return ok(state.userProfile(user, projects), "登录成功")
}

internal fun Router.accountRoutes(state: BackendState) {

    post("user/login") { r ->
        val name = r.p("loginName") ?: return@post fail("请输入账号")
        val user = state.users.firstOrNull { it.s("loginName").equals(name, true) || it.s("mobile") == name }
            ?: return@post fail("账号不存在")
        if (user.s("password") != r.p("password")) return@post fail("账号或密码错误")
        loginReply(state, user, r.p("clientId"))
    }

    post("SMS/SendSMS") { r ->
        val mobile = r.p("mobile") ?: return@post fail("请输入手机号")
        if (state.users.none { it.s("mobile") == mobile }) return@post fail("该手机号未注册")
        issueCode(state, mobile)
        ok("", "验证码已发送")
    }

    post("sms/SendSMSGeneral") { r ->
        val mobile = r.p("mobile") ?: return@post fail("请输入手机号")
        issueCode(state, mobile)
        ok(null, "验证码已发送")
    }

    post("SMS/CheckSMS") { r ->
        val mobile = r.p("mobile")
        val user = state.users.firstOrNull { it.s("mobile") == mobile } ?: return@post fail("该手机号未注册")
        if (!takeCode(state, mobile, r.p("code"))) return@post fail("验证码错误或已过期")
        loginReply(state, user, r.p("clientId"))
    }

    post("sms/CheckSMSGeneral") { r ->
        if (!takeCode(state, r.p("mobile"), r.p("code"))) return@post fail("验证码错误或已过期")
        state.verifiedMobiles.add(r.p("mobile")!!)
        ok(null, "验证成功")
    }

    post("SMS/CheckSMS2ReSetKey") { r ->
        val user = state.users.firstOrNull { it.s("loginName").equals(r.p("account"), true) }
            ?: return@post fail("账号不存在")
        if (user.s("mobile") != r.p("mobile")) return@post fail("手机号与账号不匹配")
        if (!takeCode(state, r.p("mobile"), r.p("code"))) return@post fail("验证码错误或已过期")
        val key = state.newId("RK") + random.nextInt(100000)
        state.resetKeys[key] = user.s("userId")!!
        ok(obj("resetKey" to key), "验证成功")
    }

    post("User/ReSetPassword") { r ->
        val userId = state.resetKeys[r.p("resetKey")] ?: return@post fail("重置凭证无效，请重新获取验证码")
        val password = r.p("newPassword") ?: return@post fail("请输入新密码")
        if (password.length !in 6..16) return@post fail("密码长度为6-16位")
        state.user(userId)!!.addProperty("password", password)
        state.resetKeys.remove(r.p("resetKey"))
        ok(null, "密码重置成功")
    }

    post("User/SetPassword") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        if (user.s("password") != r.p("oldPassword")) return@post fail("原密码错误")
        val password = r.p("newPassword") ?: return@post fail("请输入新密码")
        if (password.length !in 6..16) return@post fail("密码长度为6-16位")
        user.addProperty("password", password)
        ok(null, "密码修改成功")
    }

    get("user/GetLoginInfo") { r ->
        val user = r.caller(state) ?: return@get loggedOut()
        val projectId = r.p("projectId")
        val projects = if (projectId == null) state.userProjects(user) else {
            if (state.role(user, projectId) == null) return@get fail("您不是该项目的成员")
            listOfNotNull(state.project(projectId))
        }
        ok(state.userProfile(user, projects))
    }

    get("User/GetMenu") { r ->
        val user = r.caller(state) ?: return@get loggedOut()
        val project = state.project(r.p("projectId")) ?: return@get fail("项目不存在")
        if (state.role(user, project.s("id")) == null) return@get fail("您不是该项目的成员")
        ok(state.appConfig(project))
    }

    get("User/GetProject") { r ->
        val user = r.caller(state) ?: return@get loggedOut()
        val own = state.userProjects(user).map { p ->
            obj(
                "ProjectId" to p.s("id"),
                "ProjectName" to p.s("projectName"),
                "ProjectLogo" to listOfNotNull(p.s("logo")?.takeIf { it.isNotEmpty() }?.let { obj("Url" to state.url(it)) })
            )
        }
        ok(listOf(obj("OwnProject" to own, "ProjectDomainName" to state.baseUrl)))
    }

    post("User/SetPushConfig") { r ->
        val user = r.caller(state) ?: return@post loggedOut()
        val clientId = r.p("clientId") ?: return@post fail("clientId为空")
        state.pushIds[user.s("userId")!!] = clientId
        ok(null, "设置成功")
    }

    // Follow service token (projectType 4).
    get("api/User/GetToken") { r ->
        val user = r.caller(state) ?: return@get loggedOut()
        if (state.role(user, r.p("ProjectId")) == null) return@get fail("您不是该项目的成员")
        ok("tk-${user.s("userId")}-${r.p("ProjectId")}-${state.newId("")}")
    }

    // Web dashboard token (client credentials).
    post("token/grant") { r ->
        if (r.p("grant_type") != "client_credentials" || r.p("client_id") == null) {
            return@post fail("invalid_client", 401)
        }
        ok(obj("access_token" to "web-${state.newId("")}", "token_type" to "Bearer", "expires_in" to 7200), "OK")
    }
}
