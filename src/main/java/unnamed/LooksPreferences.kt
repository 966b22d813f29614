/*
 * Builds the looks settings screen and handles what the user does on it. addLooksScreen creates
 * every preference, keeps four of them in fields and sets this object as the click and seek
 * listener for most rows. onClick passes most keys on through settings.categoryKeys, while onSeek
 * saves the icon size and publishes the key on changedKeys. The update*Summary methods read those
 * fields with !!, so they can only run after addLooksScreen has assigned them.
 */
package unnamed

import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.settings.LauncherSettings
import dralalio.launcher.util.SingleLiveEvent
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.UrlLauncher
import dralalio.launcher.util.VersionChecks
import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferencesAdapter
import de.Maxr1998.modernpreferences.preferences.SeekBarPreference
import de.Maxr1998.modernpreferences.preferences.SwitchPreference
import de.Maxr1998.modernpreferences.preferences.CollapsePreference
import de.Maxr1998.modernpreferences.preferences.CategoryHeader

class LooksPreferences(private val settings: LauncherSettings) : Preference.OnClickListener, SeekBarPreference.OnSeekListener
{

	private val launcher: AppComponent = settings.launcher
	// Holds keys whose change this class handles itself. Only the icon size and hide labels
	// branches post here; the other branches post to settings.categoryKeys.
	private val changedKeys: SingleLiveEvent<String> = SingleLiveEvent<String>()
	// These four stay null until addLooksScreen assigns them, and the summary updaters dereference
	// them with !!.
	private var fontPref: Preference? = null
	private var backgroundColorModePref: Preference? = null
	private var iconPackPref: Preference? = null
	private var onWallpaperColorModePref: Preference? = null

	fun updateFontSummary() {
		// Each updater sets the summary and then calls notifyChanged, so the row that is already
		// shown gets redrawn with the new text.
		fontPref!!.setSummary(launcher.appPreferences.getFontName())
		fontPref!!.notifyChanged()
	}

	fun updateBackgroundColorSummary() {
		val colorManager: ColorManager = launcher.colorManager
		// The label array depends on the API level: Q and above uses the _q strings, P uses the _p
		// strings and older versions use the base array. The same value array serves all three.
		backgroundColorModePref!!.setSummary(colorManager.getArrayString(
				colorManager.darkBackgroundMode,
				if (VersionChecks.isAtLeastQ) R.array.background_theme_mode_string_q
				else if (VersionChecks.isAtLeastP) R.array.background_theme_mode_string_p
				else R.array.background_theme_mode_string,
				R.array.background_theme_mode_value
		))
		backgroundColorModePref!!.notifyChanged()
	}

	fun updateIconPackSummary() {
		iconPackPref!!.setSummary(launcher.iconPack.name)
		iconPackPref!!.notifyChanged()
	}

	fun updateTextThemeSummary() {
		val colorManager: ColorManager = launcher.colorManager
		// The text theme labels use a single array, whatever the API level.
		onWallpaperColorModePref!!.setSummary(colorManager.getArrayString(colorManager.darkTextMode,
				R.array.text_theme_mode_string, R.array.text_theme_mode_value))
		onWallpaperColorModePref!!.notifyChanged()
	}

	fun getChangedKeys(): SingleLiveEvent<String> {
		return changedKeys
	}

	// Every handled branch returns false, and any key not listed here throws SwitchCaseException.
	// A new row that sets this listener needs its own branch.
	override fun onClick(pref: Preference, screen: PreferencesAdapter.ViewHolder): Boolean {
		when (pref.key) {
			"key_change_font" -> {
				// The font key is posted only inside settings.runIfProUnlocked. The other keys are
				// posted without that wrapper.
				settings.runIfProUnlocked { settings.categoryKeys.setPendingValue(pref.key) }
				return false
			}
			"key_background_color_mode" -> {
				settings.categoryKeys.setPendingValue(pref.key)
				return false
			}
			"key_icon_pack" -> {
				settings.categoryKeys.setPendingValue(pref.key)
				return false
			}
			"key_on_wallpaper_color_mode" -> {
				settings.categoryKeys.setPendingValue(pref.key)
				return false
			}
			"dralalio.launcher.key.USE_BLACK_AS_DARK_THEME" -> {
				// The colour manager rereads the black theme setting before the key is posted, so
				// whatever acts on the key sees the new value.
				launcher.colorManager.readBlackThemeSetting()
				settings.categoryKeys.setPendingValue("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME")
				return false
			}
			"dralalio.launcher.key.HIDE_DESKTOP_LABELS" -> {
				// This branch posts to changedKeys, not to categoryKeys as the branches around it
				// do.
				launcher.configLoader.config.hideLabels = true
				changedKeys.setPendingValue("dralalio.launcher.key.HIDE_DESKTOP_LABELS")
				return false
			}
			"key_change_wallpaper" -> {
				launcher.analytics.logEvent("menu_open_wallpaper")
				settings.categoryKeys.setPendingValue("key_change_wallpaper")
				return false
			}
			"key_wallpaper_folder" -> {
				val urlLauncher = UrlLauncher.instance
				// The clicked row's view is passed to the URL launcher along with the context and
				// the link resource.
				urlLauncher.openFromResource(settings.launcher.context,
						R.string.wallpaper_collection_link, screen.view)
				launcher.analytics.logEvent("pref_wp_folder")
				return false
			}
			else -> {
				throw SwitchCaseException(pref.key)
			}
		}
	}

	// Only the icon size key is handled, and it returns true. Any other seek bar that sets this
	// listener throws.
	override fun onSeek(pref: SeekBarPreference, screen: PreferencesAdapter.ViewHolder?, value: Int): Boolean {
		when (pref.key) {
			"dralalio.launcher.key.ICON_SIZE_TYPE" -> {
				// The value falls within the -1..6 range set in addLooksScreen.
				launcher.iconSizeStore.iconSize = value
				IconPackChangedEvent(launcher, IconPackChangedEvent.Target.APP_ICONS)
				changedKeys.setPendingValue("dralalio.launcher.key.ICON_SIZE_TYPE")
				launcher.analytics.logEvent("pref_icon_size")
				return true
			}
			else -> throw SwitchCaseException(pref.key)
		}
	}

	// Shows the raw slider value, so -1 appears as "-1". The companion keeps one shared instance.
	private class IconSizeFormatter : (Int) -> String {
		override fun invoke(value: Int): String {
			return value.toString()
		}

		companion object {
			val formatter = IconSizeFormatter()
		}
	}

	// The order matters here. The four summary-bearing rows are assigned to fields before the
	// update calls at the end, and the screen is built last so it contains every row and summary.
	fun addLooksScreen(parent: PreferenceScreenBuilder) {
		val screenBuilder = PreferenceScreenBuilder(parent, "key_screen_looks")
		screenBuilder.setTitle(R.string.pref_category_look)
		screenBuilder.setSummary(R.string.pref_category_look_summary)
		screenBuilder.setIcon(R.drawable.ic_outline_brush_24px)
		screenBuilder.setSearchable(false)

		// Icon pack
		val iconPackPref = Preference("key_icon_pack")
		iconPackPref.setTitle(R.string.pref_icon_pack)
		iconPackPref.setIcon(R.drawable.ic_outline_squircle_24dp)
		iconPackPref.setOnClickListener(this)
		screenBuilder.addPreference(iconPackPref)
		this.iconPackPref = iconPackPref
		val iconSize = SeekBarPreference("dralalio.launcher.key.ICON_SIZE_TYPE")
		iconSize.setTitle(R.string.pref_icon_size)
		iconSize.setIcon(R.drawable.ic_outline_scale_24dp)
		// With min -1 and max 6 the bar has eight steps. The starting value is read from
		// iconSizeStore each time the screen is built.
		iconSize.min = -1
		iconSize.max = 6
		iconSize.default = launcher.iconSizeStore.iconSize
		iconSize.formatter = IconSizeFormatter.formatter
		iconSize.seekListener = this
		screenBuilder.addPreference(iconSize)

		// Font picker
		val fontPref = Preference("key_change_font")
		fontPref.setTitle(R.string.pref_font)
		fontPref.setIcon(R.drawable.ic_outline_font_24dp)
		fontPref.setBadge(R.string.pro_badge)
		// The font summary is set here directly, so updateFontSummary is not called during the
		// build.
		fontPref.setSummary(launcher.appPreferences.getFontName())
		fontPref.setOnClickListener(this)
		screenBuilder.addPreference(fontPref)
		this.fontPref = fontPref

		// Background color picker
		val backgroundColorModePref = Preference("key_background_color_mode")
		backgroundColorModePref.setTitle(R.string.pref_background_color_mode)
		backgroundColorModePref.setIcon(R.drawable.ic_outline_dark_theme)
		backgroundColorModePref.setOnClickListener(this)
		screenBuilder.addPreference(backgroundColorModePref)
		this.backgroundColorModePref = backgroundColorModePref

		// Wallpaper changer
		val changeWallpaperPref = Preference("key_change_wallpaper")
		changeWallpaperPref.setTitle(R.string.wallpaper_button_text)
		changeWallpaperPref.setIcon(R.drawable.ic_outline_image_24px)
		changeWallpaperPref.setOnClickListener(this)
		screenBuilder.addPreference(changeWallpaperPref)

		// Advanced category
		val advancedCategory = CollapsePreference(screenBuilder, "advanced")
		screenBuilder.addPreference(advancedCategory)
		advancedCategory.setTitle(R.string.pref_advanced)
		val advancedScreenBuilder = CategoryHeader("key_category_looks_advanced")
		advancedScreenBuilder.setTitle(R.string.pref_advanced)
		// This header is added to the category but hidden.
		advancedScreenBuilder.setVisible(false)
		advancedCategory.addItem(advancedScreenBuilder)

		// Wallpaper folder
		val wallpaperFolderPref = Preference("key_wallpaper_folder")
		wallpaperFolderPref.setTitle(R.string.pref_wallpaper_collection)
		wallpaperFolderPref.setOnClickListener(this)
		advancedCategory.addItem(wallpaperFolderPref)

		// On wallpaper color picker
		val onWallpaperColorModePref = Preference("key_on_wallpaper_color_mode")
		onWallpaperColorModePref.setTitle(R.string.pref_on_wallpaper_color_mode)
		onWallpaperColorModePref.setOnClickListener(this)
		advancedCategory.addItem(onWallpaperColorModePref)
		this.onWallpaperColorModePref = onWallpaperColorModePref

		// Use black as dark theme
		val useBlackAsDarkModePref = SwitchPreference("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME")
		useBlackAsDarkModePref.setTitle(R.string.pref_use_black_as_dark_theme)
		useBlackAsDarkModePref.setSummary(R.string.pref_use_black_as_dark_theme_summary)
		useBlackAsDarkModePref.setOnClickListener(this)
		advancedCategory.addItem(useBlackAsDarkModePref)

		// Hide status bar
		val hideStatusBarPref = SwitchPreference("dralalio.launcher.key.HIDE_STATUS_BAR")
		hideStatusBarPref.setTitle(R.string.pref_hide_status_bar)
		hideStatusBarPref.setBadge(R.string.pro_badge)
		// Hide status bar, hide scrollbar and round icons report changes to settings through
		// checkedChangeListener, so onClick never sees them.
		hideStatusBarPref.checkedChangeListener = settings
		advancedCategory.addItem(hideStatusBarPref)

		// Hide scrollbar
		val hideScrollbarPref = SwitchPreference("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME")
		hideScrollbarPref.setTitle(R.string.pref_hide_scrollbar)
		hideScrollbarPref.setSummary(R.string.pref_hide_scrollbar_description)
		hideScrollbarPref.checkedChangeListener = settings
		advancedCategory.addItem(hideScrollbarPref)

		// Hide favorites labels
		val hideLabels = SwitchPreference("dralalio.launcher.key.HIDE_DESKTOP_LABELS")
		hideLabels.setTitle(R.string.pref_hide_favorites_labels)
		hideLabels.setSummary(R.string.pref_hide_favorites_labels_summary)
		hideLabels.setOnClickListener(this)
		advancedCategory.addItem(hideLabels)

		// Round icons
		val roundIcons = SwitchPreference("dralalio.launcher.key.USE_ROUND_ICONS")
		roundIcons.setTitle(R.string.pref_rounded_icons)
		roundIcons.setSummary(R.string.pref_rounded_icons_summary)
		// Round icons start checked when no value has been stored.
		roundIcons.defaultValue = true
		roundIcons.checkedChangeListener = settings
		advancedCategory.addItem(roundIcons)

		// The category's context is cleared only after all its items have been added.
		advancedCategory.clearContext()
		// These three summaries are filled in after their fields are set. Calling them earlier
		// would throw on the !! dereference.
		updateIconPackSummary()
		updateBackgroundColorSummary()
		updateTextThemeSummary()
		parent.addScreen(screenBuilder.build())
	}
}
