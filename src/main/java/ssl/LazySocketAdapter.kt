/*
 * Defers building a SocketAdapter until a socket the factory accepts reaches configureTls or
 * getSelectedProtocol, then keeps that one delegate for every later call.
 */
package ssl

import okhttp3.Protocol
import javax.net.ssl.SSLSocket

/**
 * 实例化SocketAdapter实现的服务延时工具类
 *
 * 首次遇到工厂支持的socket时才通过工厂创建代理
 *
 */
class LazySocketAdapter(private val socketAdapterFactory: SocketAdapterFactory) : SocketAdapter {

    private var delegate: SocketAdapter? = null

    override fun isSupported(sslSocket: SSLSocket): Boolean {
        return socketAdapterFactory.isSupported(sslSocket)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // Null when the factory rejects the socket and no delegate exists yet.
        return selectDelegate(sslSocket)?.getSelectedProtocol(sslSocket)
    }


    override fun isPlatformAvailable(): Boolean {
        return true
    }


    /**
     * Synchronized so two first calls create a single delegate; once set, the factory is no longer
     * asked, so later sockets reuse it.
     */
    @Synchronized private  fun selectDelegate(sslSocket: SSLSocket): SocketAdapter? {
        if(delegate==null && socketAdapterFactory.isSupported(sslSocket)){
            delegate = socketAdapterFactory.create(sslSocket)
        }
        return delegate
    }

    override fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        selectDelegate(sslSocket)?.configureTls(sslSocket,hostname,protocols)
    }

    interface SocketAdapterFactory{
        fun isSupported(sslSocket: SSLSocket):Boolean
        fun create(sslSocket: SSLSocket):SocketAdapter
    }

}
