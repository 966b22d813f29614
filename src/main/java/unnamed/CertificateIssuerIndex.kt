/*
 * Implements OkHttp's TrustRootIndex over a fixed set of certificates. The constructor groups them
 * by subject principal. Lookup takes a certificate's issuer principal, fetches the group whose
 * subject matches, and returns the first member whose public key verifies the certificate's
 * signature.
 */
package unnamed

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal
import okhttp3.internal.tls.TrustRootIndex

class CertificateIssuerIndex(
    vararg certificates: X509Certificate,
) : TrustRootIndex {
    private val certsBySubject: MutableMap<X500Principal, MutableSet<X509Certificate>> = mutableMapOf()

    init {
        // Index certificates by subject.
        for (certificate in certificates) {
            // Certificates that share a subject go into the same set.
            certsBySubject.getOrPut(certificate.subjectX500Principal) { mutableSetOf() }.add(certificate)
        }
    }

    override fun findByIssuerAndSignature(certificate: X509Certificate): X509Certificate? {
        val subject = certificate.issuerX500Principal
        // Returns null without any signature check when no certificate has this subject.
        val certsWithSubject = certsBySubject[subject] ?: return null

        for (issuerCert in certsWithSubject) {
            // Check that the certificate was signed by the public key.
            val verified =
                try {
                    certificate.verify(issuerCert.publicKey)
                    true
                } catch (e: Exception) {
                    false
                }

            if (verified) {
                return issuerCert
            }
        }

        return null
    }

    /**
     * Compares the maps, so indexes built from the same certificates in a different order are
     * equal.
     */
    override fun equals(other: Any?) =
        other === this ||
            (other is CertificateIssuerIndex && other.certsBySubject == certsBySubject)

    override fun hashCode() = certsBySubject.hashCode()
}
