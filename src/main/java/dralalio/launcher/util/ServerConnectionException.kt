/*
 * Server connection failure carrying a retryable flag; its default message quotes the cause's
 * message or a placeholder.
 */
package dralalio.launcher.util

@Suppress("MemberVisibilityCanBePrivate")
open class ServerConnectionException(
        val isRetryable: Boolean,
        cause: Throwable? = null,
        message: String = "Server connection exception: " +
                (cause?.message ?: "no cause message")
) : Exception(message, cause)
