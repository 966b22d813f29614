/*
 * Exception carrying a numeric code and ErrorInfo. Code 0 counts as ok, and codes 2, 3, 4 and 7
 * count as retryable.
 */
package dralalio.launcher.util

import unnamed.ErrorInfo

class PVException(
    val code: Int,
    val info: ErrorInfo,
    cause: Throwable?
) : Exception(
    "Error code $code" + (cause?.message?.let { ": $it" } ?: ": No message attached."),
    cause
) {

    private val retryable = code == 7
            || code == 4
            || code == 2
            || code == 3

    private val ok = code == 0

    fun isOk() = ok

    fun isRetryable() = retryable
}
