package dralalio.launcher.weather

import dralalio.launcher.util.ServerConnectionException

/**
 * Retries only on exceptions that are actually retryable; any other exception is rethrown.
 */
internal object ServerConnectionRetryPredicate : (Exception) -> Boolean {

    override fun invoke(exception: Exception): Boolean {
        if (exception is ServerConnectionException) {
            return exception.isRetryable
        }
        throw exception
    }
}
