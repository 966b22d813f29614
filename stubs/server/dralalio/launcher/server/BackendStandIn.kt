// Stand-in for the launcher's backend (https://launcher.example/api), for tries and tests only (test
// sources; the app build leaves stubs/server out). Hosted by OkHttp's MockWebServer, it answers from what it
// holds: the products it knows (check-sku) and the purchases registered with it (login, which hands out the
// purchase's token, an RS256 JWT issued by "launcher-backend" to the asking device).
//
// Point the app at it with the settings PurchaseModel.KEY_BACKEND_URL (= url()) and
// BillingScope.KEY_BACKEND_PUBLIC_KEY (= publicKeyBase64()).
package dralalio.launcher.server

import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class BackendStandIn(
    /** The product ids it knows. */
    knownSkus: Collection<String>,
) : AutoCloseable {

    private val skus = knownSkus.toSet()

    /** Purchase token to product id, of the purchases it knows. */
    private val purchases = ConcurrentHashMap<String, String>()

    private val keys: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    private val server = MockWebServer()

    /** The requests it answered, in order, as "METHOD path". */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += "${request.method} ${request.path}"
                if (request.method != "POST") return MockResponse().setResponseCode(405)
                val body = try {
                    Json.parseToJsonElement(request.body.readUtf8()).jsonObject
                } catch (e: IllegalArgumentException) {
                    return MockResponse().setResponseCode(400)
                }
                return when (request.path) {
                    "/api/check-sku" -> checkSku(body)
                    "/api/login" -> login(body)
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
    }

    fun start(port: Int = 0): BackendStandIn = apply { server.start(port) }

    /** The base URL to give the app. */
    fun url(): String = server.url("/").toString()

    /** The key the app checks the tokens with: Base64 of its X.509 encoding. */
    fun publicKeyBase64(): String = Base64.getEncoder().encodeToString(keys.public.encoded)

    /** Makes the purchase with [purchaseToken] of [sku] known, so that login hands out its token. */
    fun addPurchase(purchaseToken: String, sku: String) {
        purchases[purchaseToken] = sku
    }

    override fun close() = server.shutdown()

    private fun checkSku(body: JsonObject): MockResponse {
        val sku = body["sku"]?.jsonPrimitive?.content
        return if (sku != null && sku in skus) json(buildJsonObject { put("sku", sku) })
        else MockResponse().setResponseCode(404)
    }

    private fun login(body: JsonObject): MockResponse {
        val token = body["purchaseToken"]?.jsonPrimitive?.content
        val sku = body["sku"]?.jsonPrimitive?.content
        val deviceId = body["deviceId"]?.jsonPrimitive?.content
        if (token == null || sku == null || deviceId == null) return MockResponse().setResponseCode(400)
        if (purchases[token] != sku) {
            return json(buildJsonObject {
                put("signInToken", null as String?)
                put("err", "unknown purchase")
            })
        }
        return json(buildJsonObject { put("signInToken", signedToken(deviceId, sku)) })
    }

    private fun signedToken(deviceId: String, sku: String): String {
        val now = System.currentTimeMillis() / 1000
        val header = buildJsonObject {
            put("alg", "RS256")
            put("typ", "JWT")
        }
        val payload = buildJsonObject {
            put("iss", "launcher-backend")
            put("did", deviceId)
            put("sku", sku)
            put("iat", now)
            put("exp", now + 24 * 3600)
        }
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val signed = encoder.encodeToString(header.toString().toByteArray()) + "." +
                encoder.encodeToString(payload.toString().toByteArray())
        val signature = Signature.getInstance("SHA256withRSA").run {
            initSign(keys.private)
            update(signed.toByteArray())
            sign()
        }
        return signed + "." + encoder.encodeToString(signature)
    }

    private fun json(body: JsonObject) =
        MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())
}

/**
 * Runs the stand-in until it is stopped. Arguments: the port (8080 if none), then the products it knows
 * (the app's two if none) and the purchases it knows, each as TOKEN=SKU. It prints the two settings that
 * point the app at it.
 */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: 8080
    val (purchases, skus) = args.drop(1).partition { '=' in it }
    val server = BackendStandIn(skus.ifEmpty { listOf("pro_iap", "pro_sub") }).start(port)
    for (purchase in purchases) server.addPurchase(purchase.substringBefore('='), purchase.substringAfter('='))
    println("Backend stand-in at ${server.url()} knowing $skus")
    println("dralalio.launcher.key.BACKEND_URL=${server.url()}")
    println("dralalio.launcher.key.BACKEND_PUBLIC_KEY=${server.publicKeyBase64()}")
    Thread.currentThread().join()
}
