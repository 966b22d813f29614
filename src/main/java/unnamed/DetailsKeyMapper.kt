/*
 * Turns launcher actions into details string keys, or null when none applies.
 */
package unnamed

object DetailsKeyMapper {

    fun toDetailsKey(action: LauncherActionType): String? {
        return when (action) {
            LauncherActionType.BL_ADD -> "details_blacklist_add"
            LauncherActionType.BL_REMOVE -> "details_blacklist_remove"
            LauncherActionType.DEFAULT_CLOCK -> "details_default_clock"
            // Both media states share one key, so MEDIA_COLLAPSED yields details_media_expanded.
            LauncherActionType.MEDIA_COLLAPSED, LauncherActionType.MEDIA_EXPANDED -> "details_media_expanded"
            LauncherActionType.SUGGESTIONS_REMOVE -> "details_mu_bl_add"
            LauncherActionType.SUGGESTIONS_ADD -> "details_mu_bl_remove"
            LauncherActionType.FAVORITES_ADD, LauncherActionType.FAVORITES_ADD_FROM_BLACKLIST -> "details_favorites_add"
            LauncherActionType.FAVORITES_REMOVE -> "details_favorites_remove"
            LauncherActionType.UNINSTALL -> "details_uninstall"
            else -> {
                // Every other action maps to null, so callers must handle a missing key.
                null
            }
        }
    }
}
