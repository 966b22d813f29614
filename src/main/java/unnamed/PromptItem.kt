/*
 * Shows one of a fixed set of home-screen prompts as a tile, choosing its title, icon and optional
 * action label from the prompt type, and running a type-specific action when tapped. The
 * constructor hands BaseItem an id, title and icon derived from the type through companion
 * helpers, and `init` resolves the button label once. `bind` shows or hides the action text
 * depending on that label. `onClick` either dispatches an `ActionType`, opens a link, posts to
 * `gestures`, or clears a preference flag and then tells the optional listener the item changed.
 * Equality depends only on `promptType`.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.IdGenerator
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.PromptScheduler
import dralalio.launcher.util.StoreLinks
import dralalio.launcher.util.UrlLauncher

/**
 * The title and icon for the superclass call come from companion functions, because no instance
 * exists yet while the superclass arguments are evaluated.
 */
class PromptItem(widgetHost: AppComponent, private val listener: PromptScheduler?, val promptType: PromptType)
    : BaseItem(widgetHost, 3,
               IdGenerator.idForPrompt(promptType),
               PromptHelper.getTitle(widgetHost.context, promptType),
               ContextCompat.getDrawable(widgetHost.context, PromptHelper.getIconRes(promptType))),
      Layoutable
{
    // Initializers run in declaration order; `computeMaxItems` reads only the constructor property
    // `promptType`, which is already set here. MOST_USED_EXPLANATION gives 10 and every other type
    // gives 5.
    private val maxItems: Int = computeMaxItems()
    // The setter is exposed to Java as `setPromptExpanded`, while the getter keeps the name
    // `isExpanded`; nothing in this class reads or writes the flag.
    @set:JvmName("setPromptExpanded")
    var isExpanded = false
    // Stays null when the label resource is 0, and `bind` uses that null to hide the action text.
    private val buttonText: CharSequence?

    init {
        // `getButtonLabelRes` reads no instance state, so calling it during construction does not
        // see half-initialized fields.
        val textRes = getButtonLabelRes(promptType)
        buttonText = if (textRes != 0) context().resources.getString(textRes) else null
    }

    // Its functions are private but still reachable from the class's own superclass-constructor
    // arguments.
    companion object PromptHelper {
        /**
         * The `when` has no `else`, so adding a `PromptType` constant fails to compile until it
         * gets an icon here. Some pairs of types share an icon.
         */
        private fun getIconRes(type: PromptType): Int {
            return when (type) {
                PromptType.NOTIF_NO_PERMISSION,
                PromptType.NOTIF_LISTENER_BROKEN -> R.drawable.ic_outline_message_24px
                PromptType.NOTIF_ENABLE_DOTS -> R.drawable.ic_outline_switch_on_24dp
                PromptType.DEFAULT_LAUNCHER -> R.drawable.ic_outline_home_24dp
                PromptType.MOST_USED_EXPLANATION -> R.drawable.ic_outline_clock_24dp
                PromptType.NO_FAVORITES -> R.drawable.ic_round_star_border_24px
                PromptType.UPDATE_LAUNCHER -> R.drawable.ic_outline_get_app_24px
                PromptType.ENTER_LOCATION -> R.drawable.ic_outline_location_on_24px
                PromptType.LONG_PRESS -> R.drawable.ic_outline_touch_app_24px
                PromptType.CHANGELOG_WIDGETS -> R.drawable.ic_outline_fiber_new_24px
                PromptType.PURCHASE_FAILED -> R.drawable.ic_error_outline_24px
                PromptType.PURCHASE_COMPLETE -> R.drawable.ic_outline_niagara
                PromptType.MEDIA_EXPLANATION -> R.drawable.ic_outline_music_note_24px
                PromptType.CHANGELOG_SHORTCUTS -> R.drawable.ic_baseline_link_24px
                PromptType.NO_FREE_WEATHER -> R.drawable.ic_info_outline_white_24dp
                PromptType.NEW_YEAR -> R.drawable.ic_fireworks_24dp
                PromptType.SESAME_PRO_PROMOTION,
                PromptType.SESAME_PERMISSION_PROMPT -> R.drawable.ic_outline_sesame_24dp
            }
        }

        /**
         * DEFAULT_LAUNCHER and UPDATE_LAUNCHER return early with a title formatted around the
         * untranslated app name. Every other type falls through to the plain string lookup at the
         * end.
         */
        private fun getTitle(context: Context, type: PromptType): CharSequence {
            val textRes = when (type) {
                PromptType.DEFAULT_LAUNCHER -> {
                    return String.format(
                            context.resources.getString(R.string.whichHomeApplicationNamed),
                            context.getString(R.string.app_name_untranslated))
                }
                PromptType.UPDATE_LAUNCHER -> {
                    return String.format(
                            context.resources.getString(R.string.update_prompt_title),
                            context.getString(R.string.app_name_untranslated))
                }
                PromptType.NOTIF_NO_PERMISSION -> R.string.title_missing_notification_access
                PromptType.NOTIF_LISTENER_BROKEN -> R.string.dialog_notifications_broken_title
                PromptType.MOST_USED_EXPLANATION -> R.string.tutorial_recently_used
                PromptType.NO_FAVORITES -> R.string.tutorial_no_favorites
                PromptType.NOTIF_ENABLE_DOTS -> R.string.notification_dots_enable_title_long
                PromptType.LONG_PRESS -> R.string.tutorial_long_press_text
                PromptType.CHANGELOG_WIDGETS -> R.string.changelog_widgets_summary
                PromptType.PURCHASE_FAILED -> R.string.purchase_failed
                PromptType.PURCHASE_COMPLETE -> R.string.purchase_verification_complete
                PromptType.ENTER_LOCATION -> R.string.weather_enter_location
                PromptType.MEDIA_EXPLANATION -> R.string.tutorial_music
                PromptType.CHANGELOG_SHORTCUTS -> R.string.changelog_shortcuts
                PromptType.NO_FREE_WEATHER -> R.string.pref_weather_warning
                PromptType.NEW_YEAR -> R.string.dialog_usage_title
                PromptType.SESAME_PERMISSION_PROMPT -> R.string.sesame_integration_enable
                PromptType.SESAME_PRO_PROMOTION -> R.string.sesame_pro_promotion_title
            }
            // Reached only for types whose branch produced a resource id instead of returning.
            return context.resources.getString(textRes)
        }
    }

    // Types fall into three groups: a generic OK label, a shared "more" label, and labels specific
    // to one type.
    private fun getButtonLabelRes(type: PromptType): Int {
        return when (type) {
            PromptType.MOST_USED_EXPLANATION,
            PromptType.NO_FAVORITES,
            PromptType.CHANGELOG_WIDGETS,
            PromptType.PURCHASE_FAILED,
            PromptType.PURCHASE_COMPLETE,
            PromptType.DEFAULT_LAUNCHER,
            PromptType.MEDIA_EXPLANATION,
            PromptType.ENTER_LOCATION -> android.R.string.ok
            PromptType.CHANGELOG_SHORTCUTS,
            PromptType.NEW_YEAR,
            PromptType.SESAME_PERMISSION_PROMPT,
            PromptType.SESAME_PRO_PROMOTION -> R.string.button_more
            PromptType.NO_FREE_WEATHER -> R.string.pref_weather_warning_summary
            PromptType.LONG_PRESS -> R.string.tutorial_long_press_positive
            PromptType.NOTIF_LISTENER_BROKEN -> R.string.dialog_notifications_broken_info_button
            PromptType.NOTIF_NO_PERMISSION -> R.string.notification_access_positive
            PromptType.NOTIF_ENABLE_DOTS -> R.string.notification_dots_enable_button_info
            PromptType.UPDATE_LAUNCHER -> R.string.update_prompt_positive
        }
    }

    // Thin private accessor for the inherited `context`.
    private fun context() = context

    // Thin private accessor for the inherited `appComponent`.
    private fun appComponent() = appComponent

    /** The home screen the prompt is listed on. */
    private fun homeScreen() = manager.homeScreen()

    override fun bind(holder: TileAdapter.TileViewHolder) {
        super.bind(holder)
        // Throws IllegalArgumentException if the adapter supplies a holder without an action text
        // view. This check runs after `super.bind`.
        require(holder is TileAdapter.ActionViewHolder) { "Failed requirement for $holder" }
        val showActionButton = buttonText != null
        // Visibility is set on every bind, not only when a label exists, so a holder last bound to
        // a prompt with a label is reset to GONE.
        holder.actionTextView.visibility = if (showActionButton) View.VISIBLE else View.GONE
        if (showActionButton) holder.actionTextView.text = buttonText
    }

    // Returns the value fixed at construction, either 10 or 5.
    override fun getItemCount(): Int = maxItems

    private fun computeMaxItems(): Int {
        return when (promptType) {
            PromptType.MOST_USED_EXPLANATION -> 10
            else -> 5
        }
    }

    override fun onClick(holder: TileAdapter.TileViewHolder, view: View) {
        // The base click handling runs before the type-specific branch.
        super.onClick(holder, view)
        when (promptType) {
            PromptType.DEFAULT_LAUNCHER -> {
                LauncherUtil.vibratePattern(context)
                // This type records itself as shown through the home screen's scheduler from
                // `configLoader`, not through `listener`, and it also vibrates.
                val scheduler = appComponent().configLoader.homeScreen().promptScheduler
                scheduler.markShown(PromptType.DEFAULT_LAUNCHER)
            }
            PromptType.NOTIF_NO_PERMISSION -> appComponent().notificationManager.openNotificationAccess()
            PromptType.NOTIF_ENABLE_DOTS -> appComponent().dispatchers().dispatch(ActionType.SHOW_NOTIFICATION_DOTS_DIALOG)
            PromptType.MOST_USED_EXPLANATION -> {
                // Tutorial-style prompts clear their preference flag and then notify the listener.
                // If the listener is null, the flag is still written but no one is told.
                appComponent().preferences.edit().putBoolean("dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL", false).apply()
                listener?.onItemChanged(this)
            }
            // Starts the add-to-favorites flow on the home screen, passing null as the second
            // argument.
            PromptType.NO_FAVORITES -> homeScreen().addAction(AddToFavoritesAction(appComponent(), null))
            // Passes the clicked view along with the app component.
            PromptType.UPDATE_LAUNCHER -> StoreLinks.tryOpenPlayStore(appComponent(), view)
            PromptType.NOTIF_LISTENER_BROKEN -> appComponent().dispatchers().dispatch(ActionType.SHOW_NOTIFICATIONS_BROKEN_DIALOG)
            PromptType.LONG_PRESS -> appComponent().dispatchers().dispatch(ActionType.SHOW_LONG_PRESS_DIALOG)
            PromptType.CHANGELOG_WIDGETS -> appComponent().dispatchers().dispatch(ActionType.LAUNCH_CHANGELOG)
            // Both purchase outcomes lead to the same upgrade screen.
            PromptType.PURCHASE_FAILED,
            PromptType.PURCHASE_COMPLETE -> appComponent().dispatchers().dispatch(ActionType.LAUNCH_PRO_UPGRADE)
            PromptType.ENTER_LOCATION -> appComponent().dispatchers().dispatch(ActionType.OPEN_LOCATION_CHOOSER)
            PromptType.MEDIA_EXPLANATION -> {
                appComponent().preferences.edit().putBoolean("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", false).apply()
                listener?.onItemChanged(this)
            }
            PromptType.CHANGELOG_SHORTCUTS -> {
                // Opens the external post, records the value 157 under the changelog version key,
                // then notifies the listener.
                UrlLauncher.openUrl(context(), "https://medium.com/example-publication/shortcuts-post", view)
                appComponent().preferences.edit().putInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 157).apply()
                listener?.onItemChanged(this)
            }
            PromptType.NO_FREE_WEATHER -> {
                // Opens the issue page and also turns the weather preference off, so tapping this
                // prompt disables weather.
                UrlLauncher.openUrl(context(), "https://github.com/example-org/example-issues/issues/1016", view)
                appComponent().preferences.edit().putBoolean("dralalio.launcher.key.WEATHER_ENABLED", false).apply()
                listener?.onItemChanged(this)
            }
            PromptType.NEW_YEAR -> {
                // Posts the dialog before clearing the one-time flag and notifying the listener.
                appComponent().gestures.post(DialogData(appComponent()))
                appComponent().preferences.edit().putBoolean("dralalio.launcher.key.NEW_YEAR_SPECIAL", false).apply()
                listener?.onItemChanged(this)
            }
            // Both types post the same action and neither notifies the listener, so the prompt
            // stays until something else removes it.
            PromptType.SESAME_PERMISSION_PROMPT,
            PromptType.SESAME_PRO_PROMOTION -> appComponent().gestures.post(SesameAction(appComponent()))
        }
    }

        // Priority equals the enum declaration order, so reordering the `PromptType` constants
        // changes how prompts rank.
        override fun getPriority(): Int = promptType.ordinal

    // The `===` check on enum constants behaves the same as `==`. Two items of the same type are
    // equal whatever their other state.
    override fun equals(o: Any?): Boolean = (o is PromptItem && o.promptType === promptType)

    // The hash combines the superclass hash with the type's ordinal.
    override fun hashCode(): Int = 31 * super.hashCode() + promptType.ordinal

    // Fixed label followed by the prompt type.
    override fun toString(): String = "BAnswzWOWg{JAnswymkY=$promptType}"
}
