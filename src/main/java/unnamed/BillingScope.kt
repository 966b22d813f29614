package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import android.util.Base64
import dralalio.launcher.util.SIException
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * What the purchase tokens are checked against: this device's id and the backend's public key. The key is
 * the setting [KEY_BACKEND_PUBLIC_KEY] (Base64 of the X.509 encoded RSA key); without it no token verifies.
 */
class BillingScope(private val context: Context, private val preferences: SharedPreferences) :
    SignatureVerifier.Verifier {

    override val did: String
        @SuppressLint("HardwareIds")
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    override val publicKey: PublicKey
        get() {
            val encoded = preferences.getString(KEY_BACKEND_PUBLIC_KEY, null)
                ?: throw SIException("No backend key set.")
            return try {
                KeyFactory.getInstance("RSA")
                    .generatePublic(X509EncodedKeySpec(Base64.decode(encoded, Base64.DEFAULT)))
            } catch (e: IllegalArgumentException) {
                throw SIException("Backend key is not Base64.", e)
            } catch (e: InvalidKeySpecException) {
                throw SIException("Backend key is not an RSA key.", e)
            }
        }

    companion object {
        const val KEY_BACKEND_PUBLIC_KEY = "dralalio.launcher.key.BACKEND_PUBLIC_KEY"
    }
}
