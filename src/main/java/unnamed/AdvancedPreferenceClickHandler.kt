/*
 * Builds the advanced section of the launcher settings and handles taps on its entries.
 * populatePreferences assembles a collapsible sub-screen of preferences, registers this handler as
 * the click listener for each plain entry, nests a licenses sub-screen and attaches the result to
 * the parent. onClick then dispatches on the tapped preference's key to open links, the system
 * app-details page, the home-app chooser or a restart, logging analytics events for some entries.
 * Every key given this listener needs a matching branch in onClick, because an unmatched key
 * throws.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferencesAdapter
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.settings.LauncherSettings
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.UrlLauncher

/**
 * Serves as both the builder of the advanced entries and their single shared click listener.
 */
class AdvancedPreferenceClickHandler(
   private val settings: LauncherSettings,
) : Preference.OnClickListener {
   /**
    * Holds the same object as settings.launcher, so both expressions below reach the same context
    * and analytics.
    */
   private val navigator: AppComponent = settings.launcher

   init {
      settings.events
   }

   override fun onClick(
      preference: Preference,
      holder: PreferencesAdapter.ViewHolder,
   ): Boolean {
      // Keys are the string ids assigned in populatePreferences; any key without a branch reaches
      // the else branch and throws SwitchCaseException.
      when (preference.key) {
         "key_analytics" -> settings.categoryKeys.setPendingValue(preference.key)
         "key_translations" -> {
            // holder.view is passed along with the context and string resource, so the call
            // receives the tapped row's view.
            UrlLauncher.openFromResource(
               settings.launcher.context,
               R.string.translations_link,
               holder.view,
            )
            // Logged after the link is opened, whereas the privacy and terms branches log first.
            navigator.analytics.logEvent("pref_translations")
         }
         "key_privacy_policy" -> {
            navigator.analytics.logEvent("pref_advanced")
            UrlLauncher.openInCustomTab(
               navigator.context,
               "https://homescreen.example/privacy",
            )
         }
         "key_terms_of_service" -> {
            navigator.analytics.logEvent("pref_advanced")
            UrlLauncher.openInCustomTab(
               navigator.context,
               "https://homescreen.example/tos",
            )
         }
         "key_app_info" -> {
            try {
               val intent = Intent(
                  Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
               )
               // NEW_TASK lets the activity start from a context that is not necessarily an
               // activity; with CLEAR_TASK any existing task for it is cleared, and TASK_ON_HOME
               // puts the home screen behind the new task.
               intent.addFlags(
                  Intent.FLAG_ACTIVITY_NEW_TASK
                          or Intent.FLAG_ACTIVITY_CLEAR_TASK
                          or Intent.FLAG_ACTIVITY_TASK_ON_HOME,
               )
               // A package-scheme URI built from the fixed package name selects which app's
               // details page the system opens.
               val uri: Uri = Uri.fromParts(
                  "package",
                  "dralalio.launcher",
                  null,
               )
               intent.data = uri
               settings.launcher.context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
               // If no activity handles the intent, the user sees an error and the exception
               // details are reported instead of crashing.
               ErrorReporter.showActivityNotAvailableError(settings.launcher.context)
               ErrorReporter.logExceptionDetails(e)
            }
            // Runs whether or not the details page could be opened.
            navigator.analytics.logEvent("pref_app_info")
         }
         "key_restart_launcher" -> LauncherUtil.restartApp(settings.launcher.context)
         "key_changelog" -> UrlLauncher.openFromResource(
            settings.launcher.context,
            R.string.telegram_news_group_link,
            holder.view,
         )
         "key_press_kit" -> ErrorReporter.showFeatureNotYetAddedError(settings.launcher.context)
         "key_set_launcher" -> {
            LauncherUtil.openSettingsHome(navigator)
            navigator.analytics.logEvent("pref_select_home")
         }
         else -> throw SwitchCaseException(preference.key)
      }
      // Every handled key returns false; unknown keys throw before reaching this line.
      return false
   }

   fun populatePreferences(parent: PreferenceScreenBuilder) {
      // The section gets an empty key, unlike the nested licenses screen.
      val builder = PreferenceScreenBuilder(parent, "")
      builder.setTitle(R.string.pref_advanced)
      builder.setIcon(R.drawable.ic_more_horiz_white_24dp)
      builder.setVisible(true)
      builder.setCollapsible(true)

      val appInfo = Preference("key_app_info")
      appInfo.title(R.string.app_info_drop_target_label)
      appInfo.onClick(this)
      appInfo.icon(R.drawable.ic_info_outline_white_24dp)
      // The summary string is formatted with a fixed version string inserted into its placeholder.
      appInfo.summary(
         settings.launcher.context.getString(
            R.string.pref_app_info_summary,
            "0.30.3",
         ),
      )
      builder.add(appInfo)

      val changelog = Preference("key_changelog")
      changelog.title(R.string.pref_changelog)
      changelog.icon(R.drawable.ic_insert_drive_file_24px)
      changelog.onClick(this)
      builder.add(changelog)

      val setLauncher = Preference("key_set_launcher")
      setLauncher.title(R.string.whichHomeApplication)
      setLauncher.onClick(this)
      setLauncher.icon(R.drawable.ic_outline_home_24dp)
      builder.add(setLauncher)

      val restartLauncher = Preference("key_restart_launcher")
      restartLauncher.title(R.string.pref_restart_launcher)
      restartLauncher.icon(R.drawable.ic_replay_black_24dp)
      restartLauncher.summary(R.string.pref_restart_launcher_summary)
      restartLauncher.onClick(this)
      builder.add(restartLauncher)

      val privacyPolicy = Preference("key_privacy_policy")
      privacyPolicy.title(R.string.terms_privacy_policy)
      privacyPolicy.onClick(this)
      builder.add(privacyPolicy)

      val termsOfService = Preference("key_terms_of_service")
      termsOfService.title(R.string.terms_terms_of_service)
      termsOfService.onClick(this)
      builder.add(termsOfService)

      val analytics = Preference("key_analytics")
      analytics.title(R.string.pref_analytics)
      analytics.onClick(this)
      builder.add(analytics)

      // The licenses sub-screen is nested under this section and filled by LicensesPreferences, so
      // it receives no click listener from this handler.
      val licenses = PreferenceScreenBuilder(builder, "key_licenses")
      LicensesPreferences.populate(licenses, settings)
      builder.add(licenses.build())

      val translations = Preference("key_translations")
      translations.title(R.string.pref_translations)
      translations.onClick(this)
      builder.add(translations)

      // Built only after every entry is added, so the parent receives the complete section.
      parent.add(builder.build())
   }
}
