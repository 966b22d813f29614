/*
 * Hosts the launcher's settings: a preference list backed by the settings object's shared adapter,
 * a collapsing toolbar titled after the current sub-screen, and a home-icon preview shown only on
 * the looks screen. onCreate sets the theme before super, wires the views, then observes three
 * streams. Clicked keys open dialogs or home-screen screens and often finish the activity; changed
 * appearance keys redraw the preview; events start upgrade and location flows. The preview waits
 * for iconPackInfo, which is loaded off the main thread. Font-picker and location results come
 * back through onActivityResult and onRequestPermissionsResult.
 */
package dralalio.launcher.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.transition.TransitionManager
import android.view.ContextThemeWrapper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.icon.BitmapIcon
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.util.DialogHelper
import dralalio.launcher.util.LauncherInfo
import dralalio.launcher.util.LocationUtil
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.resolveColor
import dralalio.launcher.util.resolveFloat
import dralalio.launcher.util.resolveResourceId
import dralalio.launcher.weather.WeatherProvider

import de.Maxr1998.modernpreferences.PreferencesAdapter

import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.rishabhharit.roundedimageview.RoundedImageView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.ActionListener
import unnamed.ActionType
import unnamed.ActionDispatcher
import unnamed.DialogSource
import unnamed.ShortcutInfo2
import unnamed.DarkThemeHelper
import unnamed.DesktopAppItem
import unnamed.setHideLabel
import unnamed.HomeSectionFactory
import unnamed.MediaPreviewScreen
import unnamed.NewYearAction
import unnamed.PreferenceScreenBuilders
import unnamed.ShortcutPreviewScreen
import unnamed.TextIconItem
import unnamed.TileAdapter
import unnamed.PrimaryWidgetPreviewScreen

/**
 * The adapter reports moves between preference screens through onScreenChanged. The listener is
 * registered in onCreate and cleared in onDestroy.
 */
class SettingsActivity : AppCompatActivity(),
        PreferencesAdapter.OnScreenChangeListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var previewHolder: ViewGroup
    private lateinit var previewContainer: FrameLayout
    private lateinit var previewBackground: RoundedImageView
    private lateinit var collapsingToolbar: CollapsingToolbarLayout

    private lateinit var titleText: String
    /**
     * This is set first thing in onCreate and dereferenced with !! everywhere after, so no member
     * that uses it may run before onCreate.
     */
    private var appComponent: AppComponent? = null
    /**
     * This is the launcher's own app entry, used as the preview item. It stays null until the
     * lookup at the end of onCreate finishes, and also when no row is found; updatePreview does
     * nothing while it is null.
     */
    private var iconPackInfo: ShortcutInfo2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val app = LauncherApplication.getAppComponent(this)
        appComponent = app
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // views use it.
        setTheme(app.colorManager
                .getThemeRes())
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)

        appBarLayout = findViewById(R.id.settings_appbar)
        collapsingToolbar = findViewById(R.id.settings_collapsing_toolbar)
        recyclerView = findViewById(R.id.settings_recycler)
        // The adapter belongs to the settings object, which this activity releases in onDestroy.
        // The same instance is fetched again below to register the listener.
        recyclerView.adapter = appComponent!!.getSettings()
                .screen
        recyclerView.layoutAnimation = AnimationUtils.loadLayoutAnimation(
                this, R.anim.settings_layout_fall_down)

        previewContainer = findViewById(R.id.hsi_preview_container)
        previewBackground = findViewById(R.id.hsi_preview_background)
        previewHolder = previewContainer.findViewById(R.id.hsi_preview)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val title = title.toString()
        // Free users see the title joined with the free-version name through the divided_text
        // format, while pro users see the plain title. onScreenChanged falls back to this text.
        titleText = if (!appComponent!!.purchaseManager().status().isPro()) {
            getString(R.string.divided_text, title, getText(R.string.free_version_name))
        } else {
            title
        }

        val logo: ImageView = findViewById(R.id.settings_logo)
        appBarLayout.addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { _: AppBarLayout?, offset: Int ->
                val alpha = 1.0f + offset * 1.6f / appBarLayout.height
                // The offset is 0 when fully expanded and grows negative as the bar collapses. For
                // example, with a height of 500 and an offset of -250, alpha = 1 - 0.8 = 0.2, and
                // the logo is drawn at 0.04.
                logo.alpha = Math.max(0f, alpha * alpha)
            })

        val listAdapter = appComponent!!.getSettings().screen
        listAdapter.setListener(this)

        // React to click events on the items
        appComponent!!.getSettings().categoryKeys
                .observe(this, Observer { key ->
                    when (key) {
                        "key_on_wallpaper_color_mode" -> appComponent!!.colorManager
                                .showDarkTextDialog(this)
                        "KEY_MOVE_HOME" -> {
                            finish()
                            appComponent!!.homeController
                                    .resetToHome()
                            // The activity is finishing and home is reset first. The home section
                            // is then dispatched half a second later through a Handler bound to
                            // this thread's looper.
                            Handler().postDelayed({
                                val home = HomeSectionFactory(appComponent!!)
                                appComponent!!.actionDispatcher
                                        .dispatch(home)
                            }, 500)
                        }
                        "KEY_EDIT_MEDIA" -> {
                            // Media editing is pro-only. Free users are sent to the purchase
                            // screen and stay in settings, while pro users get the media preview
                            // screen on home and settings close.
                            if (!appComponent!!.purchaseManager()
                                            .status().isPro()) {
                                PurchaseProActivity.start(appComponent!!, this)
                            } else {
                                val mediaScreen = MediaPreviewScreen(appComponent!!)
                                appComponent!!.homeController.showScreen(mediaScreen)
                                finish()
                            }
                        }
                        "key_custom_category" -> {
                            // Left out: nothing in this tree makes a custom category (see README)
                            // appComponent!!.categoryManager()
                            //         .createCustomCategory()
                            appComponent!!.homeController
                                    .resetToHome()
                            finish()
                        }
                        "key_change_wallpaper" -> appComponent!!.colorManager
                                .openWallpaperPicker(this)
                        "key_add_shortcut" -> {
                            val shortcutPreviewScreen = ShortcutPreviewScreen(appComponent!!)
                            appComponent!!.homeController.showScreen(shortcutPreviewScreen)
                            finish()
                        }
                        "dralalio.launcher.key.GOOGLE_BUTTON" -> {
                            // This dialog only informs: OK dismisses it and no preference changes.
                            val adb = MaterialDialog(this)
                            adb.title(R.string.pref_google_button)
                            adb.message(R.string.dialog_google_button_text)
                            adb.positiveButton(android.R.string.ok) { it.dismiss() }
                            adb.show()
                        }
                        "key_change_font" -> {
                            val adb = MaterialDialog(this)
                            adb.title(R.string.pref_font)
                            // The fallback entry (index 1) is pre-checked when a custom font is
                            // installed, and the default (index 0) otherwise. With
                            // waitForPositiveButton off, a tap runs the callback at once, which
                            // dismisses the dialog itself.
                            adb.listItemsSingleChoice(items = listOf(
                                    getString(R.string.font_name_default),
                                    getString(R.string.font_name_fallback)),
                                    initialSelection = if (appComponent!!.appPreferences.hasCustomFont()) 1 else 0,
                                    waitForPositiveButton = false) { dialog, index, _ ->
                                if (index == 0) {
                                    // Picking the default resets the font, refreshes appearance
                                    // and recreates the launcher UI only when a custom font is
                                    // set. The preview is redrawn either way.
                                    if (appComponent!!.appPreferences.hasCustomFont()) {
                                        appComponent!!.appPreferences.resetFont()
                                        appComponent!!.getSettings()
                                                .refreshAppearance()
                                        appComponent!!.launcherUi()
                                                .requestRecreate()
                                    }
                                    updatePreview()
                                } else {
                                    // Picking the other entry opens a file picker whose result
                                    // arrives in onActivityResult under REQUEST_CODE_FONT. The
                                    // toast names the accepted file types.
                                    startActivityForResult(
                                            appComponent!!.appPreferences
                                                    .createPickIntent(), REQUEST_CODE_FONT)
                                    Toast.makeText(this, R.string.font_file_types, Toast.LENGTH_LONG)
                                            .show()
                                }
                                dialog.dismiss()
                            }
                            adb.negativeButton(android.R.string.cancel)
                            adb.show()
                        }
                        "key_widgets" -> if (PrimaryWidgetPreviewScreen.open(appComponent!!)) {
                            finish()
                        }
                        "key_hidden_apps" -> {
                            finish()
                            appComponent!!.homeController
                                    .openHiddenApps()
                            appComponent!!.analytics
                                    .logEvent("menu_open_hidden_apps")
                        }
                        "key_analytics" -> appComponent!!.analytics
                                .showOptOutDialog(this)
                        "key_new_year" -> {
                            // Unlike the move-home case, the action is dispatched right after the
                            // reset, with no delay.
                            finish()
                            appComponent!!.homeController
                                    .resetToHome()
                            appComponent!!.actionDispatcher
                                    .dispatch(NewYearAction(appComponent!!))
                        }
                        "key_mail" -> DialogHelper.sendFeedbackMail(appComponent!!, this)
                        "key_icon_pack" -> {
                            val handler = appComponent!!.iconPacks()
                            handler.showChooser(this, appComponent!!)
                        }
                        "key_temperature_units" -> {
                            val prefs = appComponent!!.preferences
                            // currentMetric is 1 when metric units are on. The xor turns it into a
                            // list index where 0 means metric, so the current setting is
                            // preselected; for example, metric on gives 1 xor 1 = 0.
                            val currentMetric = if (WeatherProvider.isMetricUnits(prefs)) 1 else 0
                            val newMetric = currentMetric xor 1
                            val adb = MaterialDialog(this)
                            adb.title(R.string.pref_weather_units)
                            adb.listItemsSingleChoice(R.array.use_metric, initialSelection = newMetric) { _, i, _ ->
                                val newValue = i == 0
                                // The preference is written only when the picked value differs.
                                // Picking index 0 while metric is already on (currentMetric 1)
                                // writes nothing.
                                if (currentMetric != if (newValue) 1 else 0) {
                                    prefs.edit().putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", newValue).apply()
                                }
                            }
                            adb.show()
                        }
                        "dralalio.launcher.key.USE_BLACK_AS_DARK_THEME" -> if (DarkThemeHelper.isDarkThemeActive(this)) {
                            appComponent!!.launcherUi().requestRecreate()
                            recreate()
                        }
                        "key_background_color_mode" -> appComponent!!.colorManager
                                .openBackgroundDialog(this)
                    }
                })

        // Update the preview when preferences change
        appComponent!!.getSettings().appearancePreference.getChangedKeys()
                .observe(this, Observer { key ->
                    if (key != null && key == "dralalio.launcher.key.ICON_PACK_PACKAGE") {
                        val info = iconPackInfo
                        if (info != null) {
                            // lifecycleScope cancels this work when the activity is destroyed. The
                            // icon is loaded on the IO dispatcher, and setIcon and updatePreview
                            // run back on the main thread.
                            lifecycleScope.launch {
                                val iconBytes = withContext(Dispatchers.IO) {
                                    val activityInfo = appComponent!!.activityResolver()
                                            .resolve(info.componentKey())
                                    var bytes: ByteArray? = null
                                    // If the component no longer resolves, or the loader returns
                                    // null, bytes stay null and the item's icon is set to null.
                                    if (activityInfo != null) {
                                        val iconPackIcon = appComponent!!.iconLoader().iconPackIcon()
                                        val encoded = appComponent!!.iconLoader().loadIcon(
                                                appComponent!!, activityInfo, iconPackIcon, null, false)
                                        if (encoded != null) {
                                            bytes = encoded.bytes()
                                        }
                                    }
                                    bytes
                                }
                                info.setIcon(
                                        iconBytes?.let { BitmapIcon.fromBytes(it) })
                                updatePreview()
                            }
                        }
                    } else {
                        updatePreview()
                    }
                })

        // React to events
        appComponent!!.getSettings()
                .events.observe(this, Observer { event ->
                    when (event) {
                        ActionType.LAUNCH_PRO_UPGRADE -> PurchaseProActivity.start(appComponent!!, this)
                        ActionType.LAUNCHER_LOCATION_PERMISSION_REQUEST -> LocationUtil
                                .requestLocationPermission(this)
                        ActionType.OPEN_LOCATION_CHOOSER -> {
                            val location = appComponent!!.shortcutManager
                                    .weatherController
                            // When there is no weather controller, nothing is shown.
                            location?.showLocationDialog(this)
                        }
                        else -> throw SwitchCaseException(event!!.ordinal)
                    }
                })

        // Look up the launcher's own app entry to show it in the preview
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // This finds the database id of this launcher's own component for the current
                // user's serial. The id is then resolved to an app entry.
                val iconPackPackage = appComponent!!.database
                        .appDao().findAppId(
                                LauncherInfo.componentName().packageName,
                                LauncherInfo.componentName()
                                        .className,
                                appComponent!!.userManager.myUserSerial())
                // The entry stays null when the database has no row for the launcher, which leaves
                // the preview empty.
                iconPackInfo = iconPackPackage?.let {
                    appComponent!!.apps()
                            .getById(it.toInt())
                }
            }
            // This runs on the main thread once withContext returns, drawing the first preview
            // after the entry is known.
            updatePreview()
        }
    }

    /** Shows [source]'s dialog over the home screen, which builds it from the graph's dialog state. */
    private fun ActionDispatcher.dispatch(source: DialogSource) = appComponent!!.gestures.post(source)

    override fun finish() {
        super.finish()
        // The exit animation is set right after finish so it replaces the default transition.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom)
    }

    override fun onDestroy() {
        // The adapter's listener is cleared first, then the settings object is released, and
        // finally the RecyclerView's adapter is detached before super.
        appComponent!!.getSettings()
                .screen.setListener(null)
        // Built anew when opened again, the settings show what changed meanwhile (the home widget's action)
        appComponent!!.releaseSettings()
        recyclerView.adapter = null
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The up arrow reuses back handling, so it first walks back through nested
                // preference screens.
                onBackPressed()
                true
            }
            else -> false
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, including returns from the purchase screen or other apps. Each
        // time, the settings' weather data and the purchase status are refreshed.
        appComponent!!.getSettings()
                .updateWeather()
        appComponent!!.purchaseManager().refreshPurchases()
    }

    private fun updatePreview() {
        // The early return skips all drawing until the launcher's app entry is loaded.
        val iconPackInfo = iconPackInfo ?: return

        val theme = appComponent!!.colorManager.getHomeThemeRes()
        // Colours and drawables are resolved against the home screen's theme rather than this
        // activity's, so the preview follows the home look.
        val contextWrapper = ContextThemeWrapper(this, theme)

        val background = getDrawable(
                contextWrapper.resolveResourceId(R.attr.previewBackgroundDrawable))
        previewBackground.setImageDrawable(background)

        // A new item view and listener are built on every call, inside previewHolder.
        val iconBinder = TileActionListener()
        val previewItem = TextIconItem(appComponent!!, iconBinder, previewHolder)
        val previewView = previewItem.view as ViewGroup
        // Layout changes made to the item's view from here on are animated on the next frame.
        TransitionManager.beginDelayedTransition(previewView)

        val item = DesktopAppItem(
                appComponent!!, 0, -1,
                0, iconPackInfo)
        // Labels are hidden when the hide-desktop-labels preference is on; the preference defaults
        // to false.
        item.setHideLabel(appComponent!!.preferences
                .getBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", false))
        item.bind(previewItem)

        val text = previewItem.label()
        text.setTextColor(
                contextWrapper.resolveColor(R.attr.onWallpaperColor))

        // The label's shadow radius, x and y offsets and colour all come from the home theme's
        // attributes.
        text.setShadowLayer(
                contextWrapper.resolveFloat(android.R.attr.shadowRadius),
                contextWrapper.resolveFloat(android.R.attr.shadowDx),
                contextWrapper.resolveFloat(android.R.attr.shadowDy),
                contextWrapper.resolveColor(R.attr.shadowColorOnWallpaper))
        // The label uses the current typeface, so a font change shows here after updatePreview.
        text.typeface = appComponent!!.appPreferences.getTypeface()
    }

    override fun onScreenChanged(listItem: PreferenceScreenBuilders, summaryUpdateOnly: Boolean) {
        appBarLayout.post {
            // The title is chosen in order: the string resource when titleRes is not -1, else a
            // non-empty literal title, else titleText. Posting runs this later on the UI thread.
            if (listItem.titleRes() != -1) {
                collapsingToolbar.title = getString(listItem.titleRes())
            } else if (listItem.title().isNotEmpty()) {
                collapsingToolbar.title = listItem.title()
            } else {
                collapsingToolbar.title = titleText
            }
        }

        val listAdapter = appComponent!!.getSettings()
                .screen
        // The adapter restores the scroll position it holds for the screen now shown.
        listAdapter.restoreScrollPosition(recyclerView)

        previewContainer.visibility =
                if (listItem.key() == "key_screen_looks") View.VISIBLE else View.GONE
    }

    override fun onBackPressed() {
        // navigateBack returns true when the adapter moved to a parent screen. Only when it does
        // not does the activity close and home reset.
        if (appComponent!!.getSettings()
                        .screen.navigateBack()) {
            // The adapter handled the back navigation
            return
        }
        super.onBackPressed()
        appComponent!!.homeController
                .resetToHome()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val locationUtil = LocationUtil
        // All permission results are forwarded to LocationUtil, along with the request code.
        locationUtil.onRequestPermissionsResult(this, appComponent!!, requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Location-settings results go to LocationUtil, font results are handled here, and other
        // codes reach only super.
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            val locationUtil = LocationUtil
            locationUtil.onActivityResult(appComponent!!, this, requestCode, resultCode, data)
        } else if (requestCode == REQUEST_CODE_FONT) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing Intent or Uri counts as failure, as does installFont returning false.
                val success = data?.data?.let {
                    appComponent!!.appPreferences.installFont(it)
                } ?: false

                if (success) {
                    // On success, appearance is refreshed and the launcher UI recreated, as in the
                    // reset path of the font dialog.
                    appComponent!!.getSettings()
                            .refreshAppearance()
                    appComponent!!.launcherUi()
                            .requestRecreate()
                } else {
                    // On failure, the current font stays in place and only an error toast is
                    // shown.
                    Toast.makeText(this, R.string.error_font_invalid, Toast.LENGTH_SHORT).show()
                }

                // Update the preview so it shows the current font.
                updatePreview()
            }
        }
    }

    /**
     * This serves as the preview item's listener in updatePreview.
     */
    internal class TileActionListener : ActionListener {
        // Each callback forwards to the interface's default for the other one.
        override fun onBind(holder: TileAdapter.TileViewHolder, view: View) {
            super.onRebind(holder, view)
        }

        override fun onRebind(holder: TileAdapter.TileViewHolder, view: View) {
            super.onBind(holder, view)
        }
    }

    internal class BootManager {
        private object DialogHandler: (MaterialDialog) -> Unit {
            override fun invoke(builder: MaterialDialog) {
                // Intentionally does nothing.
            }
        }
    }

    companion object {
        /**
         * These request codes are matched in onActivityResult and must differ from each other and
         * from codes used elsewhere in this activity.
         */
        private const val REQUEST_CODE_LOCATION_SETTINGS = 5403
        private const val REQUEST_CODE_FONT = 5404
    }
}
