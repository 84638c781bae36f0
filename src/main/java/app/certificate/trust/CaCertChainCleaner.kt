/*
 * Walks issuer links up from the leaf certificate, trying a trusted CA at each step before the
 * server's remaining certificates. The chain is returned as soon as it reaches a self-signed
 * trusted CA. A trusted CA that is not self-signed lets the walk go on; if no further signer is
 * then found, the chain built so far is accepted.
 */
package app.certificate.trust

import java.security.GeneralSecurityException
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * Builds the trusted chain from the server's certificates: starting at the first, each next link
 * is the certificate that signed the previous one, taken from the server's list or, at the end,
 * from the trusted CAs of [issuerLookup]. Fails unless the chain ends at a trusted CA.
 */
internal class CaCertChainCleaner(
    private val issuerLookup: IssuerLookup,
) : CertificateChainCleaner() {

    @Throws(SSLPeerUnverifiedException::class)
    override fun clean(
        chain: List<Certificate>,
        hostname: String,
    ): List<Certificate> {
        // These are the server certificates not yet placed in the chain; each is removed once it
        // becomes a link, so it is used at most once.
        val queue: ArrayDeque<Certificate> = ArrayDeque(chain)
        val result = mutableListOf<Certificate>()
        result.add(queue.removeFirst())
        var foundTrustedCertificate = false

        followIssuerChain@
        for (c in 0 until MAX_SIGNERS) {
            val toVerify = result[result.size - 1] as X509Certificate

            // A trusted CA that signed the last certificate ends the chain (or continues it when
            // it is not self-signed).
            val trustedCert = issuerLookup.findIssuer(toVerify)
            if (trustedCert != null) {
                // When the leaf is itself the trusted certificate it is already the only entry, so
                // it is not added twice.
                if (result.size > 1 || toVerify != trustedCert) {
                    result.add(trustedCert)
                }
                // A self-signed trusted CA ends the chain. result.size - 2 is the number of
                // intermediates below it: 1 for leaf, intermediate, CA, and -1 when the leaf alone
                // is trusted.
                if (verifySignature(trustedCert, trustedCert, result.size - 2)) {
                    return result
                }
                foundTrustedCertificate = true
                continue
            }

            // Otherwise the signer is looked for among the certificates the server sent.
            val i = queue.iterator()
            while (i.hasNext()) {
                val signingCert = i.next() as X509Certificate
                // The signer must allow result.size - 1 certificates below it besides the leaf;
                // for the leaf's own signer this is 0.
                if (verifySignature(toVerify, signingCert, result.size - 1)) {
                    i.remove()
                    result.add(signingCert)
                    continue@followIssuerChain
                }
            }

            if (foundTrustedCertificate) {
                return result
            }

            throw SSLPeerUnverifiedException(
                "Failed to find a trusted cert that signed $toVerify",
            )
        }

        // This is reached only after MAX_SIGNERS links without the chain ending.
        throw SSLPeerUnverifiedException("Certificate chain too long: $result")
    }

    /** Whether [signingCert] signed [toVerify], and may sign a chain of [minIntermediates] below it. */
    private fun verifySignature(
        toVerify: X509Certificate,
        signingCert: X509Certificate,
        minIntermediates: Int,
    ): Boolean {
        if (toVerify.issuerDN != signingCert.subjectDN) {
            return false
        }
        // basicConstraints is -1 for a certificate that is not a CA, so such a certificate never
        // passes, even with minIntermediates 0.
        if (signingCert.basicConstraints < minIntermediates) {
            return false
        }
        return try {
            toVerify.verify(signingCert.publicKey)
            true
        } catch (verifyFailed: GeneralSecurityException) {
            false
        }
    }

    override fun hashCode(): Int = issuerLookup.hashCode()

    override fun equals(other: Any?): Boolean =
        other === this || (other is CaCertChainCleaner && other.issuerLookup == issuerLookup)

    companion object {
        private const val MAX_SIGNERS = 9
    }
}
