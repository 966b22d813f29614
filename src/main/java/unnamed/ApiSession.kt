package unnamed

import dralalio.launcher.util.ServerConnectionException
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The session the launcher's API calls run in: it reads the sign-in token from [signInToken] and sends
 * requests with OkHttp. Failures come back as [ServerConnectionException]s, retryable for network errors and server
 * errors (5xx, 429).
 */
class ApiSession(
    private val signInToken: () -> String?,
    private val client: OkHttpClient = OkHttpClient()
) {
    /** The sign-in token sent as the bearer token, or null while there is none. */
    val authToken: String?
        get() = signInToken()

    /**
     * Sends [request] on the calling thread and hands the body of a successful response to [parse].
     */
    fun <T> execute(request: Request, parse: (String) -> T?): T? {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw ServerConnectionException(isRetryable = true, cause = e)
        }
        response.use {
            if (!it.isSuccessful) {
                throw ServerConnectionException(
                    isRetryable = it.code >= 500 || it.code == 429,
                    message = "HTTP ${it.code} for ${request.url.encodedPath}"
                )
            }
            val body = try {
                it.body?.string()
            } catch (e: IOException) {
                throw ServerConnectionException(isRetryable = true, cause = e)
            } ?: throw ServerConnectionException(isRetryable = true, message = "Empty response body")
            return parse(body)
        }
    }
}
