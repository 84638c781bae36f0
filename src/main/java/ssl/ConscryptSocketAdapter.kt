/*
 * Drives TLS extensions through the Conscrypt API, acting only on sockets Conscrypt created; other
 * sockets get no configuration and report no protocol. configureTls enables session tickets and
 * offers ALPN names, and getSelectedProtocol reads the negotiated one back. The companion factory
 * lets LazySocketAdapter build an instance when a Conscrypt socket first appears.
 */
package ssl

import okhttp3.Protocol
import okhttp3.internal.platform.ConscryptPlatform
import okhttp3.internal.platform.Platform
import javax.net.ssl.SSLSocket
import org.conscrypt.Conscrypt

/**
 *
 * 采用Conscrypt提供程序实现TLS扩展
 *
 */
class ConscryptSocketAdapter : SocketAdapter{

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return if(isSupported(sslSocket)) Conscrypt.getApplicationProtocol(sslSocket) else null
    }

    override fun isSupported(sslSocket: SSLSocket): Boolean {
        return  Conscrypt.isConscrypt(sslSocket)
    }

    override fun isPlatformAvailable(): Boolean {
        return ConscryptPlatform.isSupported
    }



    override fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        if(isSupported(sslSocket)){
            Conscrypt.setUseSessionTickets(sslSocket,true)
            // Platform.alpnProtocolNames turns OkHttp protocols into ALPN strings, e.g. [HTTP_2,
            // HTTP_1_1] becomes h2 and http/1.1.
            val names = Platform.alpnProtocolNames(protocols).toTypedArray()
            Conscrypt.setApplicationProtocols(sslSocket,names)
        }
    }



    companion object {

        private val factory: LazySocketAdapter.SocketAdapterFactory  = object: LazySocketAdapter.SocketAdapterFactory {
            override fun isSupported(sslSocket: SSLSocket): Boolean {
                // Also requires ConscryptPlatform support, which the instance isSupported does not
                // check.
                return ConscryptPlatform.isSupported && Conscrypt.isConscrypt(sslSocket)
            }

            override fun create(sslSocket: SSLSocket): SocketAdapter {
                return ConscryptSocketAdapter()
            }
        }

        fun getFactory(): LazySocketAdapter.SocketAdapterFactory {
            return factory
        }

    }


}
