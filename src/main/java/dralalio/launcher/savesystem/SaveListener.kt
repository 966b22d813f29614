package dralalio.launcher.savesystem

/**
 * A part of the launcher that can hold back saving while it is busy (while a screen changes, say).
 */
interface SaveListener {
    fun isSaveBlocked(): Boolean
}
