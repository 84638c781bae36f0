/*
 * Groups CA certificates by subject name to find issuers: a candidate must have the certificate's
 * issuer name, and the first whose public key verifies the signature is returned.
 */
package app.certificate.trust

import java.security.cert.X509Certificate

internal class CaCertIndex(
    vararg caCerts: X509Certificate,
) : IssuerLookup {
    /**
     * Keeping a set for each subject drops duplicate CAs, and it makes equals and hashCode ignore
     * the order the CAs were passed in.
     */
    private val caCertsByPrincipal =
        caCerts
            .groupBy { it.subjectX500Principal }
            .mapValues { it.value.toSet() }

    override fun findIssuer(cert: X509Certificate): X509Certificate? {
        val caCertsByPrincipal = this.caCertsByPrincipal[cert.issuerX500Principal]
        // The issuer is the first CA whose public key verifies the certificate's signature.
        return caCertsByPrincipal?.firstOrNull { ca ->
            try {
                cert.verify(ca.publicKey)
                true
            } catch (_: Exception) {
                false
            }
        }
    }

    override fun equals(other: Any?): Boolean =
        other === this ||
            (other is CaCertIndex && other.caCertsByPrincipal == caCertsByPrincipal)

    override fun hashCode(): Int = caCertsByPrincipal.hashCode()
}
