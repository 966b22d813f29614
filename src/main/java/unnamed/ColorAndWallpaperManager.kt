/*
 * Keeps the launcher's wallpaper-derived colour scheme and its light and dark theme choices, all
 * backed by the launcher preferences. The constructor reads the black-theme flag, applies the
 * AppCompat night mode and works out the dark-text flag. Later, updateWallpaperColors rebuilds the
 * scheme from the current wallpaper drawable on the launcher scope, then stores it with the
 * wallpaper id. Assigning theme feeds live data for observers. Two dialogs let the user change the
 * dark background and dark text modes, mapping list positions to stored values through integer
 * array resources, and other methods wrap WallpaperManager calls such as offsets, taps and opening
 * a picker.
 */
package unnamed

import android.app.Activity
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.IBinder
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.MutableLiveData
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import dralalio.launcher.R
import dralalio.launcher.core.CoreScope
import dralalio.launcher.core.Disposable
import dralalio.launcher.core.activityController
import dralalio.launcher.util.AppInfoUtils
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.VersionChecks
import dralalio.launcher.util.ViewHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")
open class ColorAndWallpaperManager(
    val launcher: CoreScope
) : Disposable {
    private val context = launcher.context
    internal val prefs = launcher.preferences
    private val wallpaperManager: WallpaperManager
    /**
     * What observers see; it changes only through postThemeChange, which skips values equal to the
     * current one.
     */
    private val themeLiveData = MutableLiveData<WallpaperColorScheme>()
    /**
     * The starting value comes straight from prefs, or a default, without running the setter, so
     * nothing is posted at construction.
     */
    var theme: WallpaperColorScheme =
        WallpaperColorScheme.loadFromPrefs(prefs) ?: WallpaperColorScheme.defaultFor(context)
        set(value) {
            // Observers get the new scheme only when live data is empty or still holds the old
            // field. Example: if the field is A and live data is A, setting B posts B; if
            // postThemeChange(C) already put C there, setting B leaves C in place.
            val update = themeLiveData.value.let { it == null || it == field }
            field = value
            wallpaperLiveData.value = value
            if (update) {
                postThemeChange(value)
            }
        }

    /**
     * Hook with an empty body here; dispose calls it.
     */
    protected open fun onWallpaperUpdated() {}

    private fun getWallpaperId(): Int = prefs.getInt("dralalio.launcher.key.WALLPAPER_ID", -1)

    private fun readDarkTextPref(): Boolean {
        return prefs.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", false)
    }

    /**
     * Below API 24 there is no admin restriction to query, so setting is treated as allowed.
     */
    private fun isWallpaperSetAllowed(): Boolean {
        return if (VersionChecks.sdkAtLeast24) {
            wallpaperManager.isSetWallpaperAllowed
        } else {
            true
        }
    }

    private fun readDarkBackgroundPref(): Boolean {
        return prefs.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", false)
    }

    /**
     * Declared before the init block, so readBlackThemeSetting in init overwrites this default
     * rather than being overwritten by it.
     */
    private var useBlackTheme = true

    private fun applyNightMode() {
        // Mode 0 forces night when the stored dark-background hint is set, otherwise follows the
        // system on API 28+ and stays light below it; 1 is light and 2 is dark. Any other stored
        // value throws.
        val nightMode = when (darkBackgroundMode) {
            0 -> {
                if (readDarkBackgroundPref()) {
                    AppCompatDelegate.MODE_NIGHT_YES
                } else if (VersionChecks.sdkAtLeast28) {
                    AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                } else {
                    AppCompatDelegate.MODE_NIGHT_NO
                }
            }
            2 -> AppCompatDelegate.MODE_NIGHT_YES
            1 -> AppCompatDelegate.MODE_NIGHT_NO
            else -> throw SwitchCaseException(darkBackgroundMode)
        }
        AppCompatDelegate.setDefaultNightMode(nightMode)
    }

    /**
     * Declared before init for the same reason as useBlackTheme, since init sets it through
     * updateDarkTextFlag.
     */
    var isDarkText = false
        private set

    init {
        // Must be assigned first, because later members and calls read wallpaperManager.
        wallpaperManager = WallpaperManager.getInstance(context)
        launcher.addListener(this)
        readBlackThemeSetting()
        applyNightMode()
        updateDarkTextFlag()
    }

    fun updateWallpaperColors(forceUpdate: Boolean) {
        // The id is read on the calling thread before the coroutine starts, so the comparison uses
        // the id as it was at call time.
        val wallpaperId = getWallpaperId()
        launcher.launch {
            val savedTheme = WallpaperColorScheme.loadFromPrefs(prefs)
            // Recomputes when nothing is stored, when forced, or when the stored scheme came from
            // another wallpaper, for example a stored id 3 against a current id 5.
            if (savedTheme == null || forceUpdate || savedTheme.wallpaperId != wallpaperId) {
                val newTheme = WallpaperColorScheme.fromWallpaper(
                    wallpaperId = wallpaperId,
                    wallpaper = wallpaperManager.drawable,
                    appContext = context
                )
                theme = newTheme
                // The scheme and the id are written together so the next call finds them matching
                // and skips the work.
                newTheme.storeToPrefs(prefs)
                prefs.edit()
                    .putInt("dralalio.launcher.key.WALLPAPER_ID", wallpaperId)
                    .apply()
            }
        }
    }

    fun suggestWallpaperDimensions() {
        launcher.launch(Dispatchers.IO) {
            val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val point = Point()
            // getRealSize gives the full display size, including areas taken by system bars.
            manager.defaultDisplay.getRealSize(point)
            try {
                wallpaperManager.suggestDesiredDimensions(point.x, point.y)
            } catch (e: Exception) {
                // A failed suggestion is only logged, since the wallpaper works without it.
                ExceptionLogger.log(e)
            }
        }
    }

    fun getThemeLiveData(): MutableLiveData<WallpaperColorScheme> {
        return themeLiveData
    }

    fun getThemeRes(): Int {
        return if (useBlackTheme) {
            R.style.SettingsTheme_Black
        } else {
            R.style.SettingsTheme
        }
    }

    fun getDetailsThemeRes(): Int {
        return if (useBlackTheme) {
            R.style.DetailsTheme_Black
        } else {
            R.style.DetailsTheme
        }
    }

    /**
     * Four styles, chosen first by the black-theme flag and then by the dark-text flag.
     */
    fun getHomeThemeRes(): Int {
        return if (useBlackTheme) {
            if (isDarkText) {
                R.style.BaseHomeTheme_Extras_Colors_DarkText_Black
            } else {
                R.style.BaseHomeTheme_Extras_Colors_Black
            }
        } else {
            if (isDarkText) {
                R.style.BaseHomeTheme_Extras_Colors_DarkText
            } else {
                R.style.BaseHomeTheme_Extras_Colors
            }
        }
    }

    fun postThemeChange(theme: WallpaperColorScheme) {
        if (themeLiveData.value != theme) {
            themeLiveData.value = theme
        }
    }

    /**
     * Gets every value assigned to theme, even when themeLiveData is left unchanged.
     */
    private val wallpaperLiveData = MutableLiveData<WallpaperColorScheme>()

    /** The id of the wallpaper the stored colours were taken from. */
    val savedWallpaperId: Int
        get() = getWallpaperId()

    /** The wallpaper's hint for a dark background, as last stored. */
    val isDarkBackground: Boolean
        get() = readDarkBackgroundPref()

    /** The wallpaper's hint for dark text, as last stored. */
    val isDarkTextEnabled: Boolean
        get() = readDarkTextPref()

    fun getContext(): Context = context

    /** Applies the dark background setting again, see [applyNightMode]. */
    fun refreshTheme() = applyNightMode()

    /** Takes [theme] as the wallpaper's colours. */
    fun applyTheme(theme: WallpaperColorScheme) {
        this.theme = theme
    }

    /**
     * Teardown only runs the onWallpaperUpdated hook; listener removal is not done here.
     */
    override fun dispose() {
        onWallpaperUpdated()
    }

    fun getWallpaperManager(): WallpaperManager {
        return wallpaperManager
    }

    open fun reloadWallpaper() {
        updateWallpaperColors(false)
    }

    /**
     * An offset of 0.5 on both axes centres the wallpaper; any exception from the call is ignored.
     */
    fun centerWallpaperOffsets(binder: IBinder?) {
        try {
            wallpaperManager.setWallpaperOffsets(binder, 0.5f, 0.5f)
        } catch (e: Exception) {
        }
    }

    /** A tap on the home screen at [point] goes to the wallpaper, see [sendWallpaperTap]. */
    fun onWallpaperTap(binder: IBinder?, point: Point) = sendWallpaperTap(binder, point)

    /**
     * Sends a tap command at the point with a z of 0 and no extras.
     */
    fun sendWallpaperTap(binder: IBinder?, point: Point) {
        wallpaperManager.sendWallpaperCommand(
            binder,
            WallpaperManager.COMMAND_TAP,
            point.x,
            point.y,
            0,
            null
        )
    }

    /**
     * Stored value 0, 1 or 2, read fresh on each access; applyNightMode throws on anything else.
     */
    val darkBackgroundMode: Int
        get() = prefs.getInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", 0)

    /**
     * Stored value 0, 1 or 2, read fresh on each access; updateDarkTextFlag throws on anything
     * else.
     */
    val darkTextMode: Int
        get() = prefs.getInt("dralalio.launcher.key.DARK_TEXT_MODE", 0)

    fun readBlackThemeSetting() {
        useBlackTheme = prefs.getBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", false)
    }

    fun openBackgroundDialog(activity: Activity) {
        val oldMode = darkBackgroundMode
        // The dialog shows list positions, so the stored value is turned into a position; a value
        // missing from the array gives -1.
        val index: Int = indexOfValue(oldMode, R.array.background_theme_mode_value)
        val b = MaterialDialog(activity)
        b.title(R.string.pref_background_color_mode)

        if (VersionChecks.sdkAtLeast29) {
            val txt = activity.getString(R.string.background_color_several)
            b.message(null, activity.getString(R.string.background_color_several_summary, txt))
        }

        // The label array depends on the API level, while positions are always mapped back through
        // the same value array.
        val arrayRes = if (VersionChecks.sdkAtLeast29) {
            R.array.background_theme_mode_string_q
        } else if (VersionChecks.sdkAtLeast28) {
            R.array.background_theme_mode_string_p
        } else {
            R.array.background_theme_mode_string
        }

        b.listItemsSingleChoice(
            arrayRes,
            null,
            null,
            index
        ) { _, mode, _ ->
            val newMode = getArrayInt(mode, R.array.background_theme_mode_value)
            // Choosing the current mode again writes nothing and leaves the night mode as it is.
            if (oldMode != newMode) {
                val f = prefs.edit().putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", newMode)
                f.apply()
                // Runs after the write because applyNightMode reads the mode from prefs.
                applyNightMode()
            }
        }
        b.show()
    }

    fun showDarkTextDialog(activity: Activity) {
        val oldMode = darkTextMode
        val index: Int = indexOfValue(oldMode, R.array.text_theme_mode_value)
        val b = MaterialDialog(activity)
        b.title(R.string.pref_on_wallpaper_color_mode)
        b.listItemsSingleChoice(
            R.array.text_theme_mode_string,
            null,
            null,
            index
        ) { _, mode, _ ->
            val oldDarkText = isDarkText
            val newMode =
                getArrayInt(mode, R.array.text_theme_mode_value)
            if (oldMode != newMode) {
                // Gets the new mode directly, because prefs still hold the old mode at this point.
                updateDarkTextFlag(newMode)
                val p = prefs.edit().putInt("dralalio.launcher.key.DARK_TEXT_MODE", newMode)
                p.apply()
                // Activities are rebuilt only if the effective flag flips. Example: going from
                // mode 0 with no dark-text hint to mode 1 keeps the flag false, so nothing is
                // recreated.
                if (oldDarkText != isDarkText) {
                    // The home theme depends on the text color, so the screens are rebuilt
                    launcher.activityController.recreateActivities()
                }
            }
        }
        b.show()
    }

    fun openWallpaperPicker(activity: Activity) {
        if (!isWallpaperSetAllowed()) {
            Toast.makeText(context, R.string.msg_disabled_by_admin, Toast.LENGTH_SHORT).show()
            return
        }
        var intent = Intent(Intent.ACTION_SET_WALLPAPER)
            .putExtra("com.android.launcher3.WALLPAPER_OFFSET", if (ViewHelper.isRtl) 1 else 0)
        val wallpaperPickerPackage = context.getString(R.string.wallpaper_picker_package)
        // The intent is tied to the configured picker only when the resource names a package that
        // is installed; otherwise any handler may answer.
        if (!TextUtils.isEmpty(wallpaperPickerPackage)
            && AppInfoUtils.isPackageInstalled(
                context.packageManager,
                wallpaperPickerPackage
            )
        ) {
            intent.setPackage(wallpaperPickerPackage)
        }
        // Source bounds cover the whole display, starting at 0,0.
        intent.setSourceBounds(computeScreenRect(activity))
        val cropModeAnimation: ActivityOptionsCompat? = ActivityOptionsCompat.makeCustomAnimation(
            context,
            R.anim.slide_in_bottom,
            R.anim.slide_out_top
        )
        val activityOptions = cropModeAnimation?.toBundle()
        try {
            // The start goes through context rather than the activity, so NEW_TASK is added.
            context.startActivity(
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                activityOptions
            )
        } catch (e: ActivityNotFoundException) {
            try {
                // Try and make the chooser use something that will work
                intent.setPackage(null)
                context.startActivity(
                    Intent.createChooser(
                        intent,
                        context.getString(R.string.wallpaper_button_text)
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), activityOptions
                )
            } catch (e1: ActivityNotFoundException) {
                // With no handler at all, the user sees a message and the intent is logged.
                Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show()
                Logger.error("No activity found to handle %s", intent.toString())
            }
        }
    }

    /**
     * arrayRes and keyArray must be parallel, since the position found in keyArray is used to read
     * arrayRes. The typed array is recycled after the read.
     */
    fun getArrayString(value: Int, arrayRes: Int, keyArray: Int): String? {
        val array = context.resources.obtainTypedArray(arrayRes)
        val string = array.getString(
            indexOfValue(
                value,
                keyArray
            )
        )
        array.recycle()
        return string
    }

    fun getArrayInt(arrayValue: Int, keyArray: Int): Int {
        // Maps a list position to its stored value; the position must fall inside the array.
        return context.resources.getIntArray(keyArray)[arrayValue]
    }

    /**
     * Returns the position of the first match, or -1 when no element matches. Example: with values
     * 0, 1, 2 and a value of 2, the result is 2.
     */
    fun indexOfValue(value: Int, keyArray: Int): Int {
        var result = -1
        val array = context.resources.getIntArray(keyArray)
        for ((index, elem) in array.withIndex()) {
            if (elem == value) {
                result = index
                break
            }
        }
        return result
    }

    /**
     * By default it uses the stored mode; the dialog passes the new mode before saving it. Mode 0
     * follows the stored wallpaper hint, 1 forces light text and 2 forces dark text.
     */
    internal fun updateDarkTextFlag(option: Int = darkTextMode) {
        isDarkText = when (option) {
            0 -> readDarkTextPref()
            1 -> false
            2 -> true
            else -> throw SwitchCaseException(option)
        }
    }

    companion object {
        fun create(launcher: CoreScope): ColorAndWallpaperManager {
            // API 27 and above get the ColorAndWallpaperManagerQ subclass; older versions get this
            // base class.
            return if (VersionChecks.sdkAtLeast27) {
                ColorAndWallpaperManagerQ(launcher)
            } else {
                ColorAndWallpaperManager(launcher)
            }
        }

        /**
         * getMetrics may report a smaller area than getRealSize, since it can leave out system
         * decorations.
         */
        private fun computeScreenRect(activity: Activity): Rect {
            val m = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(m)
            return Rect(0, 0, m.widthPixels, m.heightPixels)
        }

        fun isDarkUiMode(context: Context): Boolean {
            // Only the night bits of uiMode are compared, so other mode bits do not affect the
            // result.
            return (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }
    }
}
