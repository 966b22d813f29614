/*
 * Short forms for sending a throwable, with an optional message and context, to the error
 * reporter.
 */
package dralalio.launcher.util

import android.content.Context
import unnamed.ErrorReporter

fun reportError(throwable: Throwable, msg: String? = null) = throwable.reportError(msg)

fun Throwable.reportErrorWithContext(context: Context? = null, msg: String? = null) =
        ErrorReporter.reportExceptionWithContext(context, this, msg)

fun reportErrorWithContext(throwable: Throwable) = throwable.reportErrorWithContext()
