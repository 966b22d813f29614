package unnamed

import android.preference.PreferenceManager
import com.android.billingclient.api.Purchase
import com.auth0.android.jwt.JWT
import dralalio.launcher.settings.SettingsScreens
import dralalio.launcher.util.DIDException
import dralalio.launcher.util.SIException
import dralalio.launcher.util.verifyJwt
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the Pro status rests on: the stored purchase flags, the backend's tokens and their checks. */
@RunWith(RobolectricTestRunner::class)
class PurchaseRulesTest {

    private val graph = SettingsScreens.graph()
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    private val backendKeys = rsaKeys()

    private fun rsaKeys(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    private fun trustBackendKey(keys: KeyPair = backendKeys) {
        prefs.edit().putString(BillingScope.KEY_BACKEND_PUBLIC_KEY, Base64.getEncoder().encodeToString(keys.public.encoded)).commit()
    }

    private val did get() = BillingScope(context, prefs).did

    /** A token as the backend issues it: RS256 over header and payload. */
    private fun token(
        did: String = this.did,
        issuer: String = "launcher-backend",
        expiresIn: Long = 24 * 3600,
        keys: KeyPair = backendKeys,
    ): String {
        val now = System.currentTimeMillis() / 1000
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = JSONObject().put("alg", "RS256").put("typ", "JWT").toString()
        val payload = JSONObject().put("iss", issuer).put("did", did).put("iat", now).put("exp", now + expiresIn).toString()
        val signed = encoder.encodeToString(header.toByteArray()) + "." + encoder.encodeToString(payload.toByteArray())
        val signature = Signature.getInstance("SHA256withRSA").run {
            initSign(keys.private)
            update(signed.toByteArray())
            sign()
        }
        return signed + "." + encoder.encodeToString(signature)
    }

    private fun row(sku: String, purchaseToken: String, jwt: String, flags: Int) =
        PurchaseParams(sku, purchaseToken, 0L, "order-$purchaseToken", jwt, flags)

    @Test
    fun entitlementsFollowTheStoredFlagsAndTokens() {
        trustBackendKey()
        fun entitlements(vararg rows: PurchaseParams) =
            PurchaseQuery.calculateEntitlements(graph.purchaseModel, graph, rows.toList())

        // Owned with a valid token of the backend: Pro
        val verified = entitlements(row("pro_iap", "a", token(), 1 or 2 or 4))
        assertEquals(listOf("pro_iap"), verified.entitledIds)
        assertTrue(PurchaseModel.State(emptyList(), verified, true).isPro)

        // Owned without a token yet, or revoked by the store, or not owned: not Pro
        val unverified = entitlements(row("pro_sub", "b", "", 1), row("pro_iap", "c", token(), 1 or 2 or 16), row("pro_iap", "d", token(), 2))
        assertEquals(listOf("pro_sub"), unverified.entitledIds)
        assertEquals(emptyList<String>(), unverified.verifiedIds)
        assertTrue(PurchaseModel.State(emptyList(), unverified, true).hasSubscriptionPurchases)
        assertFalse(PurchaseModel.State(emptyList(), unverified, true).isPro)

        // A token expired past the leeway of an hour is no longer valid; within it, it still is
        assertEquals(emptyList<String>(), entitlements(row("pro_iap", "e", token(expiresIn = -7200), 3)).verifiedIds)
        assertEquals(listOf("pro_iap"), entitlements(row("pro_iap", "f", token(expiresIn = -1800), 3)).verifiedIds)

        // A token issued to another device or signed by another key fails
        val failed = entitlements(row("pro_iap", "g", token(did = "other-device"), 3), row("pro_sub", "h", token(keys = rsaKeys()), 3))
        assertEquals(listOf("pro_iap", "pro_sub"), failed.failedIds)
        assertFalse(PurchaseModel.State(emptyList(), failed, true).isPro)
    }

    @Test
    fun tokenVerificationRejectsWrongDeviceIssuerKeyAndSignature() {
        fun verify(token: String) = JWT(token).verifyJwt(BillingScope(context, prefs))
        fun assertRejected(kind: Class<out Exception>, token: String) {
            try {
                verify(token)
                fail("accepted: $token")
            } catch (e: Exception) {
                assertTrue("${e.javaClass} for $token", kind.isInstance(e))
            }
        }

        // Without the backend's key (or with one that is no RSA key) no token verifies
        assertRejected(SIException::class.java, token())
        prefs.edit().putString(BillingScope.KEY_BACKEND_PUBLIC_KEY, Base64.getEncoder().encodeToString(ByteArray(16))).commit()
        assertRejected(SIException::class.java, token())

        trustBackendKey()
        verify(token())
        assertRejected(DIDException::class.java, token(did = "other-device"))
        assertRejected(SIException::class.java, token(issuer = "someone-else"))
        assertRejected(SIException::class.java, token(keys = rsaKeys()))
        val (header, payload, signature) = token().split('.')
        val forged = Base64.getUrlEncoder().withoutPadding().encodeToString(
            String(Base64.getUrlDecoder().decode(payload)).replace("\"iat\"", "\"sku\":\"pro_sub\",\"iat\"").toByteArray())
        assertRejected(SIException::class.java, "$header.$forged.$signature")
    }

    /** The purchase model reads the table off the main thread and tells its listeners on it, as the app does. */
    @Test
    fun storeOwnershipDecidesWhatStaysActive() = runBlocking {
        trustBackendKey()
        val model = graph.purchaseModel
        suspend fun <T> io(block: () -> T) = withContext(Dispatchers.IO) { block() }
        io { model.purchaseStore.refreshPurchases(listOf(row("pro_iap", "kept", token(), 1 or 2 or 4))) }
        model.purchaseObserver()
        assertTrue(model.state.isPro)

        // The store no longer owns it (refunded): revoked, and Pro ends
        assertFalse(io { model.verifyPurchases(emptyList()) })
        assertEquals(1 or 2 or 4 or 16, io { model.purchaseStore.getPurchases() }.single().flags)
        model.purchaseObserver()
        assertFalse(model.state.isPro)

        // Owned again, and a new purchase: both active, the new one left to verify
        val owned = listOf("kept", "new").map { token ->
            Purchase(JSONObject().put("productId", "pro_iap").put("purchaseToken", token).toString(), "")
        }
        assertTrue(io { model.verifyPurchases(owned) })
        assertEquals(mapOf("kept" to (1 or 2 or 4), "new" to 1), io { model.purchaseStore.getPurchases() }.associate { it.index to it.flags })
    }
}
