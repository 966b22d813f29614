/*
 * Returns a string unchanged, or throws EntityException when it contains a newline.
 */
package dralalio.launcher.savesystem

internal object NoNewlineValidator: (String) -> String {

    override fun invoke(value: String): String {
        if (value.contains("\n")) throw EntityException("intent contains separator")
        return value
    }

}
