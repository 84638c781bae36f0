/*
 * Contract for adapters that configure TLS on individual sockets; isSupportedFactory and
 * getTrustManager default to false and null, so implementers need only the four abstract methods.
 */
package ssl

import okhttp3.Protocol
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * SSL设置接口
 * 提供Ssl设置的接口方法
 */
interface SocketAdapter{
    /**
     *
     *是否支持该SSLSocketFactory
     */
    fun isSupportedFactory(sslSocketFactory: SSLSocketFactory):Boolean {
        return false
    }
    /**
     * 返回下一个协议或者空
     */
    fun getSelectedProtocol(sslSocket: SSLSocket):String?

    /**
     *
     * 配置TLS扩展
     */
    fun configureTls(sslSocket: SSLSocket, hostname:String?, protocols: List<Protocol>)

    /**
     * Declares IllegalAccessException so Java callers must handle it, though the default returns
     * null.
     */
    @Throws(IllegalAccessException::class)
    fun getTrustManager(sslSocketFactory: SSLSocketFactory):X509TrustManager? {
        return null
    }
    /**
     * 可用判断
     */
    fun isPlatformAvailable():Boolean

    /**
     * 判断是否支持该socket
     */
    fun isSupported(sslSocket: SSLSocket):Boolean
}
