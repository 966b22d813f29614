package dralalio.launcher.util

import android.app.Activity
import dralalio.launcher.core.AppComponent
import unnamed.AddToFavoritesAction
import unnamed.AlertDialogBuilder

class CacheFlushAction(
        activity: Activity,
        private val appComponent: AppComponent
) : (AlertDialogBuilder) -> Unit {

    override fun invoke(dialog: AlertDialogBuilder) {
        appComponent.configLoader.pageManager.let {
            if (it is AddToFavoritesAction) {
                it.addSelectedToFavorites()
            }
        }
    }
}
