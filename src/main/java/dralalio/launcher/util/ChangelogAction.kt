/*
 * Dialog callback that stores 138 as the changelog version code in preferences, then asks the home
 * screen's prompt scheduler to show the CHANGELOG_WIDGETS prompt.
 */
package dralalio.launcher.util

import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.core.AppComponent
import dralalio.launcher.ui.HomeActivity
import unnamed.PromptType

internal class ChangelogAction(activity: HomeActivity, private val appComponent: AppComponent) : (MaterialDialog) -> Unit {
  override fun invoke(dialog: MaterialDialog) {
    appComponent.preferences.edit()
        .putInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 138)
        .apply()

    appComponent.configLoader.homeScreen().promptScheduler
        .showPrompt(PromptType.CHANGELOG_WIDGETS)
  }
}
