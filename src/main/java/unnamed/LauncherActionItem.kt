/*
 * Represents one fixed launcher action, such as settings, hidden apps, favorites editing, stream,
 * pro upgrade or media editing, as a tile in a list. The ActionType chosen at construction drives
 * everything. Companion lookups turn it into the tile's title, icon and ID before the base
 * TileItem is built. onClick turns it into a dispatched launch action, a drawer switch, a gesture
 * handler or a shown screen.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.SectionLabel
import dralalio.launcher.util.IdGenerator
import unnamed.TileAdapter.ActionViewHolder as ActionTileViewHolder
import unnamed.TileAdapter.TileViewHolder

/**
 * Title, icon and ID are computed from actionType inside the superclass call, so they must come
 * from companion functions rather than instance members.
 */
open class LauncherActionItem(
    host: AppComponent,
    private val actionType: ActionType
) : TileItem(host, 3, getTitle(host.context, actionType), getIcon(host.context, actionType), IdGenerator.idForAction(actionType)) {

    enum class ActionType {
        SETTINGS,
        HIDDEN_APPS,
        STREAM,
        PRO_UPGRADE,

        MOVE_FAVORITES,
        SELECT_FAVORITES,

        MEDIA_PRO_REQUIRED,
        MEDIA_EDIT,

        SESAME_EDIT_ACTIONS
    }

    companion object {
        /**
         * This when is an exhaustive expression with no else, so adding an ActionType fails to
         * compile until it gets an icon here and a title in getTitle.
         */
        private fun getIcon(context: Context, actionType: ActionType): Drawable {
            val res = when (actionType) {
                ActionType.SETTINGS -> R.drawable.ic_outline_settings_24dp
                ActionType.HIDDEN_APPS -> R.drawable.ic_outline_eye_crossed_24dp
                ActionType.MOVE_FAVORITES -> R.drawable.ic_unfold_more_black_24dp
                ActionType.MEDIA_PRO_REQUIRED -> R.drawable.ic_outline_music_note_24px
                ActionType.SELECT_FAVORITES -> R.drawable.ic_add_white_24dp
                ActionType.STREAM -> R.drawable.ic_outline_layers_24px
                ActionType.PRO_UPGRADE -> R.drawable.ic_outline_niagara
                ActionType.MEDIA_EDIT -> R.drawable.ic_outline_edit_24px
                ActionType.SESAME_EDIT_ACTIONS -> R.drawable.ic_outline_sesame_24dp
            }

            return loadDrawable(context, res)
        }

        private fun getTitle(context: Context, actionType: ActionType): CharSequence {
            val res = when (actionType) {
                ActionType.SETTINGS -> R.string.app_list_button_settings
                ActionType.HIDDEN_APPS -> R.string.category_blacklist
                ActionType.MOVE_FAVORITES -> R.string.pref_move_favorites
                ActionType.SELECT_FAVORITES -> R.string.pref_select_favorites
                ActionType.STREAM -> R.string.title_stream
                // This branch returns early because its string is a format that takes the pro
                // title as an argument; every other branch yields a plain resource ID that is read
                // below.
                ActionType.MEDIA_PRO_REQUIRED -> return context.getString(R.string.purchase_pro_required, context.getString(R.string.purchase_pro_title))
                ActionType.PRO_UPGRADE -> R.string.purchase_pro_title
                ActionType.MEDIA_EDIT -> R.string.app_options_edit
                ActionType.SESAME_EDIT_ACTIONS -> R.string.app_options_edit_sesame_shortcuts
            }

            return context.resources.getString(res)
        }
    }

    /**
     * Base click handling runs first, then each type maps to one effect. Because of the else
     * branch, SESAME_EDIT_ACTIONS, and any type added later, gets only the base click handling.
     */
    override fun onClick(holder: TileViewHolder, view: View) {
        super.onClick(holder, view)

        when (actionType) {
            ActionType.SETTINGS -> launcher.activityContext.dispatch(LaunchAction.LAUNCH_SETTINGS)
            ActionType.HIDDEN_APPS -> {
                launcher.configLoader.switchToDrawer()
                launcher.analytics.logEvent("menu_open_hidden_apps")
            }
            ActionType.MOVE_FAVORITES -> {
                launcher.gestures.handle(HomeSectionFactory(launcher))
            }
            ActionType.STREAM -> launcher.activityContext.dispatch(LaunchAction.LAUNCH_STREAM)

            // The upgrade tile and the pro-required media tile both lead to the same upgrade
            // launch.
            ActionType.PRO_UPGRADE, ActionType.MEDIA_PRO_REQUIRED ->
                launcher.activityContext.dispatch(LaunchAction.LAUNCH_PRO_UPGRADE)

            ActionType.SELECT_FAVORITES ->
                launcher.configLoader.show(AddToFavoritesAction(launcher, null))
            ActionType.MEDIA_EDIT -> launcher.configLoader.show(MediaPreviewScreen(launcher))
            else -> {
            }
        }
    }

    override fun onBindContent(holder: TileViewHolder) {
        // Throws IllegalArgumentException for any other holder type; the check also smart-casts
        // holder so that actionTextView can be reached.
        require(holder is ActionTileViewHolder)
        super.onBindContent(holder)

        // Hidden after the base binding, so nothing the base binding sets on this view leaves it
        // visible.
        holder.actionTextView.visibility = View.GONE
    }

    override val scrollbarItem: SectionLabel
        get() = launcher.scrollbar.getTitleSpec()
}
