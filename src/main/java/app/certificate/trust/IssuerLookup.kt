/*
 * A fun interface for finding a certificate's issuer, so a lambda can also serve as the lookup.
 */
package app.certificate.trust

import java.security.cert.X509Certificate

internal fun interface IssuerLookup {
    fun findIssuer(cert: X509Certificate): X509Certificate?
}
