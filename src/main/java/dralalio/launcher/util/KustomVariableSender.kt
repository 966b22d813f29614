package dralalio.launcher.util

import android.content.Context
import android.content.Intent
import unnamed.ScreenType

/**
 * Publishes the visible launcher screen to Kustom as the "screen" variable.
 */
object KustomVariableSender {

    private val screenVarIntent = Intent("org.kustom.action.SEND_VAR")
        .putExtra("org.kustom.action.EXT_NAME", "niagara-launcher")
        .putExtra("org.kustom.action.VAR_NAME", "screen")

    fun screenChanged(context: Context, v: ScreenType?) {
        val screenVar = when (v) {
            ScreenType.HOME -> 0
            ScreenType.ALL -> 1
            null -> -1
            else -> 2
        }
        val intent = screenVarIntent
            .putExtra("org.kustom.action.VAR_VALUE", screenVar)
        context.sendBroadcast(intent)
    }
}

/** The same sender, under the name its callers import. */
typealias KustomHelper = KustomVariableSender
