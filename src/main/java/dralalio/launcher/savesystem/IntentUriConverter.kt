/*
 * Serializes an Intent to its URI string and throws EntityException if that string contains a
 * newline.
 */
package dralalio.launcher.savesystem

import android.content.Intent

internal object IntentUriConverter: (Intent) -> String {

    override fun invoke(intent: Intent): String {
        return intent.toUri(0).also {
            if (it.contains("\n")) throw EntityException("intent contains separator")
        }
    }

}
