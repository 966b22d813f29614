/*
 * Keeps one user-chosen font file in app-private storage, its display name in shared preferences,
 * and a cached Typeface parsed from that file. The constructor parses the file once. installFont
 * and resetFont change the file and the name together. They then either reparse the cache or, on
 * API level 28 only, restart the app through LauncherUtil. Readers get the cached Typeface, with
 * Typeface.DEFAULT as the fallback.
 */
package dralalio.launcher.util

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.Uri
import android.provider.OpenableColumns
import dralalio.launcher.R
import java.io.File

class CustomFontManager(
    private val context: Context,
    private val preferences: SharedPreferences
) {

    companion object {
        private const val PREF_FONT_NAME = "dralalio.launcher.key.CUSTOM_FONT_NAME"
    }

    /**
     * Null when no font file exists or it fails to parse; it is refreshed only by reloadTypeface.
     */
    private var typeface: Typeface? = null

    init {
        reloadTypeface()
    }

    private fun reloadTypeface() {
        typeface = loadTypeface(fontFile())
    }

    private fun loadTypeface(file: File): Typeface? {
        if (!file.exists()) return null

        return try {
            // A parse that yields the platform default counts as failure, so an unusable file
            // reads the same as a missing one.
            Typeface.createFromFile(file).takeIf { it != Typeface.DEFAULT }
        } catch (e: RuntimeException) {
            null
        }
    }

    private fun fontFile() = File(context.filesDir, "launcher_font.ttf")

    /**
     * True only for API level 28: at least 28 but not at least 29.
     */
    private fun shouldCommitSynchronously() = VersionChecks.sdkAtLeast28 && !VersionChecks.sdkAtLeast29

    fun getTypeface(): Typeface? {
        return typeface
    }

    fun getTypefaceOrDefault(): Typeface {
        return typeface ?: Typeface.DEFAULT
    }

    fun createPickIntent(): Intent {
        return Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("*/*")
    }

    fun getFontName(): String {
        // A saved empty name falls through to the fallback string. For example, a file chosen as
        // ".ttf" is stored as "".
        val name = preferences.getString(PREF_FONT_NAME, null) ?: context.getString(R.string.font_name_default)
        return name.ifEmpty { context.getString(R.string.font_name_fallback) }
    }

    fun hasCustomFont(): Boolean {
        // Based on the preference key alone, not on whether the font file exists or parses.
        return preferences.getString(PREF_FONT_NAME, null) != null
    }

    fun installFont(uri: Uri): Boolean {
        // the font is copied to a temporary file and validated before it replaces the current one
        val fileInfo = queryFileInfo(uri) ?: return false
        // Size comes from the provider's SIZE column in bytes, so anything above 64,000,000 bytes
        // is refused before copying.
        if (fileInfo.size > 64e6) return false

        val fontTmp = File(context.filesDir, "launcher_font_tmp.ttf")
        // A null stream from the resolver hits the elvis and returns false before anything is
        // written.
        context.contentResolver.openInputStream(uri)?.use { stream ->
            fontTmp.outputStream().use { output ->
                stream.copyTo(output)
            }
        } ?: return false

        if (loadTypeface(fontTmp) == null) {
            fontTmp.delete()
            return false
        }

        val oldTypeface = fontFile()
        // The current file is renamed aside as a backup; if that rename fails, the backup is null
        // and no restore is attempted later.
        val oldTypefaceTmp = oldTypeface.takeIf { it.exists() }?.let {
            File(it.parent, "launcher_font_old.ttf").takeIf { tmp ->
                it.renameTo(tmp)
            }
        }

        // On failure the backup is moved back and the temporary copy removed, leaving the previous
        // font in place.
        if (!fontTmp.renameTo(oldTypeface)) {
            oldTypefaceTmp?.renameTo(oldTypeface)
            fontTmp.delete()
            return false
        }
        oldTypefaceTmp?.delete()

        val fontName = fileInfo.name.orEmpty()
        // The stored name is the display name minus its last extension, e.g. "My.Font.otf" becomes
        // "My.Font"; a missing or blank name is stored as empty.
        saveFontName(fontName.ifBlank { "" }.stripExtension())

        if (shouldCommitSynchronously()) {
            LauncherUtil.restartApp(context)
        } else {
            reloadTypeface()
        }

        return true
    }

    private fun saveFontName(name: String?) {
        preferences.edit()
            .putString(PREF_FONT_NAME, name)
            .apply {
                // This apply is Kotlin's scope function on the editor; inside it, commit writes
                // synchronously and apply writes in the background.
                if (shouldCommitSynchronously()) {
                    commit()
                } else {
                    apply()
                }
            }
    }

    private fun queryFileInfo(uri: Uri): FileInfo? {
        return try {
            // Only the first row is read; an empty cursor or a null query result gives null.
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    FileInfo(
                        cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)),
                        cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE))
                    )
                } else {
                    null
                }
            }
        } catch (e: SecurityException) {
            // Permission failures return null silently, while other errors are also passed to
            // reportError.
            null
        } catch (e: Exception) {
            reportError(e)
            null
        }
    }

    fun resetFont() {
        // Does nothing when no name is saved; putting null removes the key, so hasCustomFont then
        // returns false.
        if (preferences.getString(PREF_FONT_NAME, null) != null) {
            // a custom font is set
            saveFontName(null)
            fontFile().delete()
            if (shouldCommitSynchronously()) {
                LauncherUtil.restartApp(context)
            } else {
                reloadTypeface()
            }
        }
    }

    /**
     * Cuts at the last dot only.
     */
    private fun String.stripExtension(): String {
        return if (contains('.')) {
            substring(0, lastIndexOf('.'))
        } else {
            this
        }
    }

    class FileInfo(
        val name: String?,
        val size: Long
    )
}
