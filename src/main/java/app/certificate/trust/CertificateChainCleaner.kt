/*
 * Defines cleaning a peer's certificate chain for a hostname and builds cleaners backed by a
 * CaCertIndex of trusted CA certificates.
 */
package app.certificate.trust

import java.security.cert.Certificate
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

abstract class CertificateChainCleaner {
    /**
     * Implementations report a chain they cannot accept by throwing this exception.
     */
    @Throws(SSLPeerUnverifiedException::class)
    abstract fun clean(
        chain: List<Certificate>,
        hostname: String,
    ): List<Certificate>

    companion object {
        // The trust manager's accepted issuers become the CA set, and an empty array gives an
        // index in which no lookup succeeds.
        fun fromTrustManager(trustManager: X509TrustManager): CertificateChainCleaner =
            fromCertificates(*trustManager.acceptedIssuers)

        fun fromCertificates(vararg caCerts: X509Certificate): CertificateChainCleaner {
            val index = CaCertIndex(*caCerts)
            return CaCertChainCleaner(index)
        }
    }
}
