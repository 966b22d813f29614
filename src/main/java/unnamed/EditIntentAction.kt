/*
 * A launcher action tile that, when clicked, passes its fixed intent to LauncherUtil.startChooser
 * with the launcher's context and files itself under the default scrollbar section.
 */
package unnamed

import android.content.Intent
import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ScrollbarSections
import dralalio.launcher.scrollbar.SectionLabel
import dralalio.launcher.util.LauncherUtil

class EditIntentAction(launcher: AppComponent, private val intent: Intent) :
    LauncherActionItem(host = launcher, actionType = LauncherActionItem.ActionType.SESAME_EDIT_ACTIONS) {

    override fun onClick(holder: TileAdapter.TileViewHolder, view: View) {
        LauncherUtil.startChooser(launcher.context, intent)
    }

    /**
     * Every instance returns the same shared default section label.
     */
    override val scrollbarItem: SectionLabel get() = ScrollbarSections.defaultSpec
}
