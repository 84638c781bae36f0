/*
 * Defines the hook that receives a route and a server response and returns a request to retry
 * with, or null to give up. It also exposes two shared instances: NONE, which always returns null,
 * and DEFAULT, which is a DefaultAuthenticator.
 */
package http

import authenticator.DefaultAuthenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import java.io.IOException

interface RequestAuthenticator {

    /**
     * 验证
     *
     * @param route 路由信息
     * @param response 服务器返回的响应信息
     */
    @Throws(IOException::class)
    fun authenticate(route: Route?, response: Response): Request?

    companion object {
        /**
         * 一个空验证器，[authenticate] 每次总是返回 null。
         */
        @JvmField
        val NONE: RequestAuthenticator = NoneAuthenticator()

        /**
         * 默认验证器
         */
        @JvmField
        val DEFAULT: RequestAuthenticator = DefaultAuthenticator()

        class NoneAuthenticator : RequestAuthenticator {
            override fun authenticate(route: Route?, response: Response): Request? {
                return null
            }
        }
    }

}
