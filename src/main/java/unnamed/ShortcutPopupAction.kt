package unnamed

import android.view.View
import dralalio.launcher.core.AppComponent

/** Opens the popup of [item]'s shortcuts and actions at [anchor], see [ActionsManager.open]. */
object ShortcutPopupAction {
    fun show(host: AppComponent, anchor: View, item: ItemInfo2) {
        host.themeManager.open(item, anchor)
    }
}
