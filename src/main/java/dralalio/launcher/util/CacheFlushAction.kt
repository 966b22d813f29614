/*
 * Dialog callback that looks up the active screen and adds its selected items to favorites only
 * when that screen is an AddToFavoritesAction.
 */
package dralalio.launcher.util

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.core.AppComponent
import unnamed.AddToFavoritesAction

class CacheFlushAction(
        activity: Activity,
        private val appComponent: AppComponent
) : (MaterialDialog) -> Unit {

    override fun invoke(dialog: MaterialDialog) {
        appComponent.configLoader.activeScreen().let {
            // Any other kind of screen makes the call do nothing.
            if (it is AddToFavoritesAction) {
                it.addSelectedToFavorites()
            }
        }
    }
}
