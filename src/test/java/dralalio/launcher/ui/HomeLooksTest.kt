package dralalio.launcher.ui

import android.app.Activity
import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.android.billingclient.api.PlayStoreTestPurchases
import dralalio.launcher.R
import dralalio.launcher.scrollbar.ScrollbarView
import dralalio.launcher.server.BackendStandIn
import dralalio.launcher.settings.SettingsScreens
import dralalio.launcher.widget.HomeBoot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWallpaperManager
import unnamed.ClockItem

/** What the home screen shows follows the looks the user picks: the clock row's settings. */
@RunWith(RobolectricTestRunner::class)
class HomeLooksTest {

    /** Recreated with another theme, the home activity is the graph's new one; the colour of its clock row's time. */
    private fun timeColor(home: HomeBoot): Int {
        val activity = home.graph.gestures.activity!!
        // The decor is measured and laid out at 1080 by 1920 first, so the list has child views;
        // without this, getChildAt(0) could be null.
        HomeTestSupport.layOut(activity.window.decorView)
        // The first laid-out child is taken as the clock row; its header text view carries the
        // time.
        val row = HomeTestSupport.homeList(activity).getChildAt(0)
        return row.findViewById<TextView>(R.id.header_text_view).currentTextColor
    }

    @Test
    @Config(shadows = [ColoredWallpaperManager::class])
    fun lightWallpaperGivesDarkText_andTheTextColorSettingIsFollowed() {
        // With the ColoredWallpaperManager shadow, this all-white 64 by 64 bitmap is what
        // getWallpaperColors reads, so the wallpaper counts as light.
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication())
            .setBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) })
        val home = HomeBoot()
        // 0xDE000000 is black at alpha 0xDE (222 of 255). toInt() is needed because the literal is
        // a Long beyond Int's range. The assert fails if until gives false.
        assertTrue(home.until { timeColor(home) == 0xDE000000.toInt() })
        assertTrue(home.graph.gestures.activity!!.findViewById<ScrollbarView>(R.id.scrollbar_view).isOnWallpaperDark)

        // Settings, Looks, Advanced, Text color on wallpaper: Light
        val settings = SettingsScreens.open().get()
        SettingsScreens.tap(settings, R.string.pref_category_look)
        SettingsScreens.tap(settings, R.string.pref_advanced)
        SettingsScreens.tap(settings, R.string.pref_on_wallpaper_color_mode)
        // The setting opens a MaterialDialog. Its view is laid out so that its option rows exist
        // for viewWithText.
        val dialog = (ShadowDialog.getLatestDialog() as MaterialDialog).view
        HomeTestSupport.layOut(dialog)
        (HomeTestSupport.viewWithText(dialog, settings.resources.getStringArray(R.array.text_theme_mode_string)[1])!!.parent as View).performClick()
        assertTrue(home.until { timeColor(home) == Color.WHITE })
    }

    /** A Pro user picks a font file: the home is recreated and its rows' labels show the font. */
    @Test
    fun chosenFontShowsOnTheHomeRows() {
        val backend = BackendStandIn(listOf("pro_iap")).apply { start(); addPurchase("token-1", "pro_iap") }
        try {
            val home = HomeBoot()
            home.graph.preferences.edit().putString("dralalio.launcher.key.BACKEND_URL", backend.url())
                .putString("dralalio.launcher.key.BACKEND_PUBLIC_KEY", backend.publicKeyBase64()).commit()
            PlayStoreTestPurchases.own("pro_iap", "token-1")
            val file = Uri.parse("content://test.fonts/Serif.ttf")
            Robolectric.setupContentProvider(FontFiles::class.java, "test.fonts")
            // The resolver's shadow opens the same URI as a stream of the font bytes. FontFiles
            // only answers the name and size query.
            shadowOf(home.activity.contentResolver).registerInputStreamSupplier(file) { FontFiles.font().inputStream() }

            // Settings, Looks, Font: the custom font, a file picked
            val settings = SettingsScreens.open().get()
            // The font rows are tapped only once the purchase model reports Pro.
            assertTrue(SettingsScreens.idleUntil { home.graph.purchaseModel.state.isPro })
            SettingsScreens.tap(settings, R.string.pref_category_look)
            SettingsScreens.tap(settings, R.string.pref_font)
            val dialog = (ShadowDialog.getLatestDialog() as MaterialDialog).view
            HomeTestSupport.layOut(dialog)
            (HomeTestSupport.viewWithText(dialog, settings.getString(R.string.font_name_fallback))!!.parent as View).performClick()
            val pick = shadowOf(settings).nextStartedActivityForResult
            // The picker is answered as a user's pick would be: RESULT_OK, with the font's URI as
            // data.
            shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(file))

            // The Typeface loaded from preferences must exist, and the polled row's label must
            // compare equal (==) to it.
            val font = home.graph.appPreferences.getTypeface()
            assertNotNull(font)
            assertTrue(home.until {
                val activity = home.graph.gestures.activity!!
                HomeTestSupport.layOut(activity.window.decorView)
                HomeTestSupport.homeList(activity).getChildAt(0).findViewById<TextView>(R.id.header_text_view).typeface == font
            })
        } finally {
            // This runs even when an assert fails, so no purchase or open server outlives the
            // test.
            PlayStoreTestPurchases.clear()
            backend.close()
        }
    }

    @Test
    fun clockRowFollowsTheClockSettings() {
        val home = HomeBoot()
        // Idling the looper for one minute lets the clock tick at least once before its texts are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)) // the clock ticks
        // The row's texts are read afresh on each call, since each setting change rebuilds the
        // home.
        fun clock() = HomeTestSupport.texts(home.row(ClockItem::class.java)!!.itemView)
        val clock = home.graph.clock
        // The expected strings come from the graph's clock. The row's first text is the time, and
        // its second begins with the date.
        val (time, date) = clock.getTimeText().toString() to clock.getDateText().toString()
        assertEquals(time, clock().first())
        assertTrue(clock().toString(), clock()[1].startsWith(date))

        // Settings, Features, Home widget: each switch turned off
        val settings = SettingsScreens.open().get()
        SettingsScreens.tap(settings, R.string.pref_category_features)
        SettingsScreens.tap(settings, R.string.pref_category_home_widget)
        // Each tap turns one switch off, and settle lets the home rebuild before the row is read.
        SettingsScreens.tap(settings, R.string.pref_show_date)
        home.settle()
        assertFalse(clock().toString(), clock().any { date in it })
        SettingsScreens.tap(settings, R.string.pref_show_am_pm)
        home.settle()
        val hours = Regex("\\d{1,2}:\\d\\d") // the minute may have turned meanwhile
        // With AM/PM off, the first text must be only the time, e.g. "9:05" matches while "9:05
        // PM" does not.
        assertTrue(clock().toString(), clock().first().matches(hours))
        SettingsScreens.tap(settings, R.string.pref_show_clock)
        home.settle()
        // With the clock off, no text of the row holds a time.
        assertTrue(clock().toString(), clock().none { hours.containsMatchIn(it) })
    }
}

/** The platform's colours of the wallpaper set, with their hints (Robolectric's wallpaper manager gives none). */
@Implements(WallpaperManager::class)
class ColoredWallpaperManager : ShadowWallpaperManager() {
    /**
     * Null when no bitmap is set for which. Otherwise WallpaperColors.fromBitmap computes the
     * colours and hints from the pixels.
     */
    @Implementation
    protected fun getWallpaperColors(which: Int): WallpaperColors? = getBitmap(which)?.let { WallpaperColors.fromBitmap(it) }
}

/** A file picker's document: a font file (one Robolectric carries), with its name and size. */
class FontFiles : ContentProvider() {
    /**
     * Any query, whatever the URI or projection, gives one row: the name "Serif.ttf" and the
     * font's size in bytes.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf("Serif.ttf", font().size)) }

    /**
     * Returning true marks the provider as loaded; the write methods change nothing.
     */
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * The font is read from the system class path on each call; !! fails if the resource is
         * missing, and use closes the stream.
         */
        fun font(): ByteArray = ClassLoader.getSystemResourceAsStream("fonts/ArbutusSlab-Regular.ttf")!!.use { it.readBytes() }
    }
}
