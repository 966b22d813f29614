package dralalio.launcher.util

import dralalio.launcher.core.AppComponent
import unnamed.AddToFavoritesAction
import unnamed.AlertDialogBuilder

class CacheResetAction(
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
