package unnamed

import java.security.GeneralSecurityException
import java.security.PublicKey
import java.security.Signature

/**
 * Checks the signatures of the backend's tokens (RS256: SHA-256 with RSA over the token's header and
 * payload, see [dralalio.launcher.util.verifyJwt]).
 */
object SignatureVerifier {

    /** Who a token must be issued to ([did], the device id) and the key its signature must verify with. */
    interface Verifier {
        val did: String
        val publicKey: PublicKey
    }

    fun verifySignature(publicKey: PublicKey, data: ByteArray, signature: ByteArray): Boolean =
        try {
            Signature.getInstance("SHA256withRSA").run {
                initVerify(publicKey)
                update(data)
                verify(signature)
            }
        } catch (e: GeneralSecurityException) {
            false
        }
}
