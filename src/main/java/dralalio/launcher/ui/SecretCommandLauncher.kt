/*
 * Acts as a suspend function that runs the target's updateWidgetSize call on the IO dispatcher and
 * suspends the caller until that call returns.
 */
package dralalio.launcher.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.SecretCommandTarget

internal class SecretCommandLauncher(
    private val widget: SecretCommandTarget
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) {
            widget.updateWidgetSize()
        }
    }
}
