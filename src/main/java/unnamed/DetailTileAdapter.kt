/*
 * Builds and drives the list of action tiles in a details dialog for the selected launcher item:
 * an app, shortcut, widget, clock, Sesame item, or settings only. The constructor picks tiles from
 * the item's type and its membership in the save manager's feeds. It creates each tile through
 * createTile or createMediaTile and pushes it into a SortedList, which orders tiles by action-type
 * enum order and forwards each change to the RecyclerView. Some app tiles wait in extraTiles and
 * appear only after the more tile is clicked. Every view holder registers one click listener
 * through the adapter, which updates feeds or opens screens and then notifies the dialog unless
 * the branch returns early.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.AppInfoUtils
import dralalio.launcher.util.IdGenerator
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.TimedKey
import dralalio.launcher.util.getSourceBounds
import java.util.Collections

/**
 * All tiles are added during init, so after construction the content changes only through the MORE
 * expansion. When settingsOnly is true the selected item is ignored and only the settings tiles
 * are shown.
 */
class DetailTileAdapter(
        private val launcher: AppComponent,
        private val listener: DetailsDialog,
        private val model: DetailsModel,
        settingsOnly: Boolean
) : RecyclerView.Adapter<DetailTileAdapter.TileViewHolder>() {
    private val context = launcher.context
    private val comparator = TileComparator()
    /**
     * Filled only by addAppActionTiles. Both of its callers check isNotEmpty only after calling
     * it, which is why the more tile appears exactly when extras exist.
     */
    private val extraTiles = mutableListOf<Tile>()
    // Tile that reveals the extra tiles when clicked
    private val moreTile by LauncherUtil.lazyInit {
        PlainTile(LauncherActionType.MORE, IdGenerator.nextId(), TileType.DVT_MORE)
    }
    /**
     * Keeps tiles in TileComparator order. Each callback maps to the matching notify call, so
     * inserts, removals and moves animate without a full refresh.
     */
    private val sortedList = SortedList(Tile::class.java, object : SortedList.Callback<Tile>() {
        override fun compare(first: Tile, second: Tile) = comparator.compare(first, second)

        override fun onInserted(position: Int, count: Int) {
            notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
        }

        // Identity is the tile id. Every tile gets a fresh id from IdGenerator.nextId(), so no two
        // tiles are the same item.
        override fun areItemsTheSame(first: Tile, second: Tile) = first.id == second.id

        override fun onChanged(position: Int, count: Int) {
            notifyItemRangeChanged(position, count)
        }

        // Returning false makes SortedList treat every matching pair as changed. A re-added tile
        // is therefore always reported through onChanged and rebound.
        override fun areContentsTheSame(first: Tile, second: Tile) = false
    })
    /**
     * Snapshot taken at construction. Only WIDGET_FILL_SCREEN reads it; the other actions re-read
     * model.selectedItem through getSelectedItemInfo.
     */
    private val currentItem = model.selectedItem

    init {
        // Paired with getItemId, which returns the tile's id, so RecyclerView can follow a tile
        // across SortedList moves.
        setHasStableIds(true)

        if (settingsOnly) {
            addSettingsTiles()
        } else {
            // Both Sesame item kinds get the same single add tile. Any other type throws, so
            // model.selectedItem must be one of the listed types unless settingsOnly is set.
            when (val item = currentItem) {
                is AppItemInfo -> addAppTiles(item)
                is ShortcutItem -> updateShortcut(item)
                is WidgetItemInfo -> addWidgetTiles(item)
                is SesameShortcutItem -> addSesameShortcutTile()
                is dralalio.launcher.sesame.SesameItemInfo -> addSesameShortcutTile()
                is ClockItem -> addClockTile(item)
                else -> throw SwitchCaseException("wrong itemInfo type")
            }
        }
    }

    /**
     * OPEN_SETTINGS is always added. OPEN_PRO_SCREEN is added only while pro is not unlocked, so a
     * pro user sees a single tile.
     */
    private fun addSettingsTiles() {
        val list = ArrayList<Tile>(8)

        addTile(list, LauncherActionType.OPEN_SETTINGS)

        if (!launcher.billing.pro.isUnlocked) {
            addTile(list, LauncherActionType.OPEN_PRO_SCREEN)
        }

        sortedList.addAll(list)
    }

    private fun addSesameShortcutTile() {
        val list = ArrayList<Tile>(8)

        addTile(list, LauncherActionType.SESAME_SHORTCUT_ADD)

        sortedList.addAll(list)
    }

    /**
     * Runs when the MORE tile is clicked. It adds a divider, then all extras, then removes the
     * more tile. The divider lands wherever EXPANDED_DIVIDER falls in the enum order, and because
     * the more tile is gone it cannot be clicked again.
     */
    private fun buildBaseTiles() {
        sortedList.add(createDividerTile(LauncherActionType.EXPANDED_DIVIDER))
        sortedList.addAll(extraTiles)
        sortedList.remove(moreTile)
    }

    /**
     * Reads model.selectedItem fresh on each call and throws unless it is an ItemInfo2. Click
     * actions therefore act on whatever item is selected at click time.
     */
    private fun getSelectedItemInfo() = when (val item = model.selectedItem) {
        is ItemInfo2 -> item
        else -> throw SwitchCaseException("$item")
    }

    private fun updateShortcut(shortcut: ShortcutItem) {
        val saveManager = launcher.saveManager
        val list = ArrayList<Tile>(8)

        // Dynamic shortcuts get the full app action set plus a remove tile, and the more tile if
        // extras were collected. Non-dynamic shortcuts get only the add tile.
        if (shortcut.isDynamic) {
            addAppActionTiles(getSelectedItemInfo(), list)
            addTile(list, LauncherActionType.SHORTCUT_REMOVE)
            if (extraTiles.isNotEmpty()) {
                list += moreTile
            }
        } else {
            addTile(list, LauncherActionType.SHORTCUT_ADD)
        }

        sortedList.addAll(list)
    }

    private fun createDividerTile(actionType: LauncherActionType) = Tile(
            actionType,
            IdGenerator.nextId(),
            TileType.DVT_DIVIDER
    )

    /**
     * viewType is the TileType ordinal produced by getItemViewType, so indexing values() reverses
     * it. The holder class must match what the tile's bind casts to: ActionTile needs
     * ContentViewHolder, which is why DVT_DEFAULT and DVT_SECONDARY_TEXT use it, and MediaTile
     * needs SwitchViewHolder for DVT_SWITCH.
     */
    override fun onCreateViewHolder(group: ViewGroup, viewType: Int) = when (TileType.values()[viewType]) {
        TileType.DVT_DEFAULT -> ContentViewHolder(
                LayoutInflater.from(group.context).inflate(R.layout.detail_tile_default, group, false),
                this,
                launcher
        )
        TileType.DVT_DIVIDER -> TileViewHolder(
                LayoutInflater.from(group.context).inflate(R.layout.detail_tile_divider, group, false),
                this,
                launcher
        )
        TileType.DVT_SECONDARY_TEXT -> ContentViewHolder(
                LayoutInflater.from(group.context).inflate(R.layout.detail_tile_secondary, group, false),
                this,
                launcher
        )
        TileType.DVT_MORE -> TileViewHolder(
                LayoutInflater.from(group.context).inflate(R.layout.detail_expand, group, false),
                this,
                launcher
        )
        TileType.DVT_TITLE -> TileViewHolder(
                LayoutInflater.from(group.context).inflate(R.layout.detail_tile_title, group, false),
                this,
                launcher
        )
        TileType.DVT_SWITCH -> SwitchViewHolder(
                LayoutInflater.from(group.context).inflate(R.layout.detail_tile_switch, group, false),
                this,
                launcher
        )
        TileType.DVT_PADDING -> TileViewHolder(
                LayoutInflater.from(group.context).inflate(R.layout.detail_tile_padding, group, false),
                this,
                launcher
        )
        TileType.DVT_NSC -> IconHeaderViewHolder(
                LayoutInflater.from(group.context).inflate(R.layout.detail_tile_nsc, group, false),
                this,
                launcher
        )
    }

    /**
     * The order of adds does not matter, because SortedList places the tiles by action-type enum
     * order.
     */
    private fun addWidgetTiles(widget: WidgetItemInfo) {
        val list = ArrayList<Tile>(8)

        addTile(list, LauncherActionType.WIDGET_RESIZE)
        addTile(list, LauncherActionType.WIDGET_FILL_SCREEN)
        addTile(list, LauncherActionType.WIDGET_REPLACE)
        addTile(list, LauncherActionType.WIDGET_REMOVE)

        sortedList.addAll(list)
    }

    override fun getItemCount() = sortedList.size()

    /**
     * Returning the ordinal lets onCreateViewHolder map the int back to a TileType.
     */
    override fun getItemViewType(position: Int) = sortedList[position].viewType.ordinal

    private fun addClockTile(clock: ClockItem) {
        val list = ArrayList<Tile>(8)

        addTile(list, LauncherActionType.CLOCK_MOVE)

        sortedList.addAll(list)
    }

    /**
     * Same flow as a dynamic shortcut but without the shortcut-remove tile. The more tile is
     * appended only when addAppActionTiles filled extraTiles.
     */
    private fun addAppTiles(app: AppItemInfo) {
        val list = ArrayList<Tile>(8)

        addAppActionTiles(getSelectedItemInfo(), list)

        if (extraTiles.isNotEmpty()) {
            list += moreTile
        }

        sortedList.addAll(list)
    }

    /**
     * Tiles go either into list, which is shown at once, or into extraTiles, which is shown after
     * MORE. Items that are not draggable get only INSTALL and REMOVE_UNINSTALLED and skip every
     * feed check.
     */
    private fun addAppActionTiles(item: ItemInfo2, list: MutableList<Tile>) {
        if (!item.isDraggable) {
            addTile(list, LauncherActionType.INSTALL)
            addTile(list, LauncherActionType.REMOVE_UNINSTALLED)
            return
        }

        val screenType = model.screenType
        val saveManager = launcher.saveManager
        // Both home variants count as home. This moves the blacklist tile into the extras and
        // enables the suggestion-remove branch.
        val isHome = screenType == ScreenType.HOME_EDIT || screenType == ScreenType.HOME
        val isPopular = saveManager.popularFeed.contains(item)
        val isSource = saveManager.sourceFeed.contains(item)
        val isInstalled = saveManager.installedFeed.contains(item)
        // Only AppItemInfo items get an uninstall-related tile and a real timeout. For any other
        // ItemInfo2, isSystemApp is false and the timeout is -1.
        val isDrawableItem = item is AppItemInfo
        val isSystemApp = (item as? AppItemInfo)?.isSystemApp ?: false
        val isPicker = screenType == ScreenType.ADD_TO_FAVORITES || screenType == ScreenType.BLACKLIST_ADD

        if (isDrawableItem) {
            // System apps get a disabled secondary-text tile explaining why they can't be
            // uninstalled. It uses the four-argument ActionTile constructor, so isEnabled is false
            // and clicks on it are ignored.
            if (isSystemApp) {
                val uninstallReason = launcher.context.getText(R.string.uninstall_system_app_text)
                list += ActionTile(
                        LauncherActionType.NO_UNINSTALL,
                        IdGenerator.nextId(),
                        TileType.DVT_SECONDARY_TEXT,
                        uninstallReason
                )
            } else {
                addTile(list, LauncherActionType.UNINSTALL)
            }
        }

        // Picker screens show at most the uninstall tile. Returning here also leaves extraTiles
        // empty, so callers add no more tile.
        if (isPicker) {
            return
        }

        // Added for every draggable item not on a picker screen. From this point on extraTiles is
        // non-empty, so both callers always append the more tile.
        addTile(extraTiles, LauncherActionType.EDIT_ICON_OR_NAME)

        // Items in sourceFeed get BL_REMOVE. Otherwise BL_ADD is shown directly off the home
        // screens, while on home screens the EXPANDED_BL_ADD variant goes into the extras.
        if (isSource) {
            addTile(list, LauncherActionType.BL_REMOVE)
        } else {
            if (!isHome) {
                addTile(list, LauncherActionType.BL_ADD)
            } else {
                extraTiles += createTile(LauncherActionType.EXPANDED_BL_ADD)
            }
        }

        // The SUGGESTIONS_ADD click removes the item from installedFeed and SUGGESTIONS_REMOVE
        // adds it. The remove tile shows only on home screens, for items that are in favoritesFeed
        // but not in popularFeed.
        if (isInstalled) {
            addTile(list, LauncherActionType.SUGGESTIONS_ADD)
        } else if (isHome) {
            if (!isPopular) {
                if (launcher.saveManager.favoritesFeed.contains(item)) {
                    addTile(list, LauncherActionType.SUGGESTIONS_REMOVE)
                }
            }
        }

        // Exactly one favorites branch applies. Items in popularFeed get remove and edit. Items in
        // sourceFeed get the add-from-blacklist tile with its summary. All other items get the
        // plain add.
        if (isPopular) {
            addTile(list, LauncherActionType.FAVORITES_REMOVE)
            addTile(list, LauncherActionType.FAVORITES_EDIT)
        } else if (isSource) {
            addTile(list, LauncherActionType.FAVORITES_ADD_FROM_BLACKLIST)
        } else {
            addTile(list, LauncherActionType.FAVORITES_ADD)
        }

        // The switch starts checked only when the item is in recentFeed and pro is unlocked.
        // Example: pro locked with timeout 10 puts an unchecked switch in the main list; pro
        // locked with timeout -1 sends it to the extras. An unlocked item in recentFeed shows a
        // checked switch directly.
        var isEnabled = saveManager.recentFeed.contains(item) && launcher.billing.pro.isUnlocked
        val timeout = (item as? AppItemInfo)?.timeout ?: -1L

        if (!isEnabled && timeout != 10L) {
            extraTiles += createMediaTile(LauncherActionType.MEDIA_EXPANDED, false)
        } else {
            list += createMediaTile(LauncherActionType.MEDIA_COLLAPSED, isEnabled)
        }
    }

    /**
     * Starts from defaults (favorite header, delete icon, no summary) and overrides them per
     * action type. Types not listed throw. The drawable is force-unwrapped, and a summary is set
     * only when contentResId was changed from 0.
     */
    private fun createTile(actionType: LauncherActionType): Tile {
        var headerResId = R.string.app_options_favorite
        var iconResId = R.drawable.ic_outline_delete_24dp
        var contentResId = 0

        when (actionType) {
            LauncherActionType.EXPANDED_BL_ADD, LauncherActionType.BL_ADD -> {
                headerResId = R.string.app_options_app_list_blacklist_add
                iconResId = R.drawable.ic_outline_eye_crossed_24dp
            }
            LauncherActionType.BL_REMOVE -> {
                headerResId = R.string.app_options_blacklist_remove
                iconResId = R.drawable.ic_outline_visibility_24px
            }
            LauncherActionType.FAVORITES_EDIT -> {
                headerResId = R.string.app_options_edit_favorites
                iconResId = R.drawable.ic_outline_edit_24px
            }
            LauncherActionType.FAVORITES_REMOVE -> {
                headerResId = R.string.app_options_remove_from_favorites
                iconResId = R.drawable.ic_clear_black_24dp
            }
            LauncherActionType.FAVORITES_ADD -> {
                iconResId = R.drawable.ic_round_star_border_24px
            }
            LauncherActionType.FAVORITES_ADD_FROM_BLACKLIST -> {
                contentResId = R.string.app_options_favorite_from_blacklist_summary
                iconResId = R.drawable.ic_round_star_border_24px
            }
            LauncherActionType.UNINSTALL -> {
                headerResId = R.string.uninstall_drop_target_label
            }
            LauncherActionType.SUGGESTIONS_ADD -> {
                headerResId = R.string.app_options_suggestions_add
                contentResId = R.string.app_options_suggestions_add_summary
                iconResId = R.drawable.ic_done_white_24dp
            }
            LauncherActionType.SUGGESTIONS_REMOVE -> {
                headerResId = R.string.app_options_suggestion_remove
                contentResId = R.string.app_options_suggestion_remove_summary
                iconResId = R.drawable.ic_block_white_24dp
            }
            LauncherActionType.MEDIA_COLLAPSED, LauncherActionType.MEDIA_EXPANDED -> {
                headerResId = R.string.app_options_music
                iconResId = R.drawable.ic_outline_music_note_24px
            }
            LauncherActionType.WIDGET_REMOVE -> {
                headerResId = R.string.app_options_widget_remove
                iconResId = R.drawable.ic_clear_black_24dp
            }
            LauncherActionType.WIDGET_REPLACE -> {
                headerResId = R.string.app_options_widget_replace
                iconResId = R.drawable.ic_autorenew_black_24dp
            }
            LauncherActionType.WIDGET_RESIZE -> {
                headerResId = R.string.app_options_widget_resize
                iconResId = R.drawable.ic_crop_black_24dp
            }
            LauncherActionType.WIDGET_FILL_SCREEN -> {
                headerResId = R.string.app_options_widget_fill_screen
                iconResId = R.drawable.ic_arrow_leftright_24dp
            }
            LauncherActionType.SESAME_SHORTCUT_ADD, LauncherActionType.SHORTCUT_ADD -> {
                headerResId = R.string.app_options_shortcut_add
                iconResId = R.drawable.ic_outline_alphabet_24dp
            }
            LauncherActionType.SHORTCUT_REMOVE -> {
                headerResId = R.string.app_options_shortcut_remove
            }
            LauncherActionType.INSTALL -> {
                headerResId = R.string.install_drop_target_label
                iconResId = R.drawable.ic_outline_get_app_24px
            }
            LauncherActionType.REMOVE_UNINSTALLED -> {
                headerResId = R.string.remove_drop_target_label
                iconResId = R.drawable.ic_clear_black_24dp
            }
            LauncherActionType.DEFAULT_CLOCK -> {
                headerResId = R.string.app_options_default_clock
                iconResId = R.drawable.ic_outline_clock_24dp
            }
            LauncherActionType.OPEN_PRO_SCREEN -> {
                headerResId = R.string.purchase_pro_title
                iconResId = R.drawable.ic_outline_niagara
            }
            LauncherActionType.OPEN_SETTINGS -> {
                headerResId = R.string.app_list_button_settings
                iconResId = R.drawable.settings_gear
            }
            LauncherActionType.CLOCK_MOVE -> {
                headerResId = R.string.pref_move_favorites
                iconResId = R.drawable.ic_unfold_more_black_24dp
            }
            LauncherActionType.EDIT_ICON_OR_NAME -> {
                headerResId = R.string.app_options_edit_icon_or_name
                iconResId = R.drawable.ic_outline_brush_24px
            }
            else -> throw SwitchCaseException(actionType)
        }

        return ActionTile(
                actionType,
                IdGenerator.nextId(),
                TileType.DVT_DEFAULT,
                AppCompatResources.getDrawable(context, iconResId)!!,
                context.getText(headerResId),
                if (contentResId != 0) context.getText(contentResId) else null
        )
    }

    /**
     * Builds a DVT_SWITCH tile with the music text and its initial checked state. Any action type
     * other than the two media types throws.
     */
    private fun createMediaTile(actionType: LauncherActionType, isChecked: Boolean): Tile {
        return when (actionType) {
            LauncherActionType.MEDIA_COLLAPSED, LauncherActionType.MEDIA_EXPANDED -> {
                MediaTile(
                        actionType,
                        IdGenerator.nextId(),
                        TileType.DVT_SWITCH,
                        AppCompatResources.getDrawable(context, R.drawable.ic_outline_music_note_24px)!!,
                        context.getText(R.string.app_options_music),
                        context.getText(R.string.app_options_music_summary),
                        isChecked
                )
            }
            else -> throw SwitchCaseException(actionType)
        }
    }

    /**
     * A null isEnabled builds a regular tile through createTile. Any Boolean instead builds a
     * media switch tile with that checked state.
     */
    private fun addTile(list: MutableList<Tile>, actionType: LauncherActionType, isEnabled: Boolean? = null) {
        val tile = when (isEnabled) {
            null -> createTile(actionType)
            else -> createMediaTile(actionType, isEnabled)
        }

        list += tile
    }

    /**
     * Returns true when the feed change was applied, which lets the caller flip the switch.
     * Without pro it opens the upgrade screen and returns false, leaving both the feed and the
     * switch untouched. Adding to or removing from recentFeed is the same membership that
     * addAppActionTiles reads for the checked state.
     */
    fun handleMediaToggle(tile: Tile, isChecked: Boolean): Boolean {
        when (tile.actionType) {
            LauncherActionType.MEDIA_COLLAPSED, LauncherActionType.MEDIA_EXPANDED -> {
                if (launcher.billing.pro.isUnlocked) {
                    if (isChecked) {
                        launcher.saveManager.recentFeed += getSelectedItemInfo()
                    } else {
                        launcher.saveManager.recentFeed -= getSelectedItemInfo()
                    }
                } else {
                    ActionDispatcher.dispatch(launcher.activity, Destination.LAUNCH_PRO_UPGRADE)
                    return false
                }
                return true
            }
            else -> throw SwitchCaseException(tile.actionType)
        }
    }

    /**
     * Called once per holder from TileViewHolder's init. The position is read at click time
     * because a holder is rebound to different tiles. Disabled tiles, including plain Tile
     * instances such as dividers, ignore clicks.
     */
    private fun setupClickListener(holder: TileViewHolder, itemView: View) {
        itemView.setOnClickListener {
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                return@setOnClickListener
            }

            val tile = sortedList[position]

            if (!tile.isEnabled) {
                return@setOnClickListener
            }

            if (holder is SwitchViewHolder) {
                // The target state is computed as the opposite of the switch's current state
                // before anything changes. The feed is updated first, and MediaTile.onClick
                // toggles the switch only if handleMediaToggle returned true.
                val isChecked = !holder.switch.isChecked
                if (handleMediaToggle(tile, isChecked)) {
                    tile.onClick(holder, it)
                }
            } else {
                // Every non-switch click is logged before its action runs, including MORE and the
                // early-return branches.
                launcher.tracker.track(tile.actionType)

                when (val actionType = tile.actionType) {
                    LauncherActionType.DEFAULT_CLOCK -> {
                    }
                    // Adding to favorites also reloads the config, as FAVORITES_EDIT does.
                    LauncherActionType.FAVORITES_ADD, LauncherActionType.FAVORITES_ADD_FROM_BLACKLIST -> {
                        launcher.saveManager.popularFeed += getSelectedItemInfo()
                        launcher.configLoader.load()
                    }
                    LauncherActionType.FAVORITES_REMOVE -> {
                        launcher.saveManager.popularFeed -= getSelectedItemInfo()
                    }
                    LauncherActionType.FAVORITES_EDIT -> {
                        launcher.configLoader.load()
                    }
                    LauncherActionType.UNINSTALL -> {
                        (getSelectedItemInfo() as AppItemInfo).uninstall()
                    }
                    LauncherActionType.BL_ADD, LauncherActionType.EXPANDED_BL_ADD -> {
                        launcher.saveManager.sourceFeed += getSelectedItemInfo()
                    }
                    LauncherActionType.BL_REMOVE -> {
                        launcher.saveManager.sourceFeed -= getSelectedItemInfo()
                    }
                    LauncherActionType.SUGGESTIONS_ADD -> {
                        launcher.saveManager.installedFeed -= getSelectedItemInfo()
                    }
                    LauncherActionType.SUGGESTIONS_REMOVE -> {
                        launcher.saveManager.installedFeed += getSelectedItemInfo()
                    }
                    // The list expands in place, and returning here means the listener is not
                    // notified for this click.
                    LauncherActionType.MORE -> {
                        this@DetailTileAdapter.buildBaseTiles()
                        return@setOnClickListener
                    }
                    LauncherActionType.SHORTCUT_ADD -> {
                        launcher.shortcutManager.addShortcut(getSelectedItemInfo() as ShortcutItem)
                    }
                    LauncherActionType.SESAME_SHORTCUT_ADD -> {
                        launcher.shortcutManager.addShortcut(getSelectedItemInfo())
                    }
                    LauncherActionType.SHORTCUT_REMOVE -> {
                        launcher.shortcutManager.removeShortcut(getSelectedItemInfo() as ShortcutItem)
                    }
                    LauncherActionType.WIDGET_REMOVE -> {
                        // Clears the feed by setting it to null.
                        launcher.saveManager.appListFeed.setFeed(null)
                    }
                    LauncherActionType.WIDGET_REPLACE -> {
                        PrimaryWidgetPreviewScreen.open(launcher)
                    }
                    LauncherActionType.WIDGET_FILL_SCREEN -> {
                        // Uses the currentItem snapshot rather than getSelectedItemInfo, cast to
                        // WidgetItemInfo, together with the model's screen size. Returns early, so
                        // the listener is not notified.
                        val point = model.screenSize
                        val widget = currentItem as WidgetItemInfo
                        launcher.navigator.open(FillScreenKey(launcher, point, widget))
                        return@setOnClickListener
                    }
                    LauncherActionType.WIDGET_RESIZE -> {
                        launcher.navigator.open(HomeSectionFactory(launcher))
                        return@setOnClickListener
                    }
                    LauncherActionType.INSTALL -> {
                        val intent = AppInfoUtils.getInstallIntent(context, getSelectedItemInfo().utils.packageName)
                        LauncherUtil.startActivityWithSourceBounds(context, intent, getSourceBounds(itemView))
                    }
                    LauncherActionType.REMOVE_UNINSTALLED -> {
                        // Builds a TimedKey from the package name and the timestamp of the item's
                        // user. It then constructs HideShortcutsTask with a one-element list.
                        val codeUser = getSelectedItemInfo().utils

                        val timedKey = TimedKey(
                                codeUser.packageName,
                                launcher.userManager.getTimestamp(codeUser.user)
                        )

                        HideShortcutsTask(launcher, Collections.singletonList(timedKey))
                    }
                    LauncherActionType.OPEN_SETTINGS -> {
                        ActionDispatcher.dispatch(launcher.activity, Destination.LAUNCH_SETTINGS)
                    }
                    LauncherActionType.OPEN_PRO_SCREEN -> {
                        ActionDispatcher.dispatch(launcher.activity, Destination.LAUNCH_PRO_UPGRADE)
                    }
                    LauncherActionType.CLOCK_MOVE -> {
                        launcher.navigator.open(HomeSectionFactory(launcher))
                        return@setOnClickListener
                    }
                    // Only shows an explanatory toast and skips the listener notification.
                    LauncherActionType.EDIT_ICON_OR_NAME -> {
                        Toast.makeText(
                                launcher.context,
                                R.string.app_options_edit_icon_or_name_explanation,
                                Toast.LENGTH_LONG
                        ).show()
                        return@setOnClickListener
                    }
                    else -> throw SwitchCaseException(actionType)
                }
            }

            // Reached by every branch that does not return early. This includes switch clicks,
            // whether or not the toggle was applied.
            listener.onTileClicked()
        }
    }

    override fun onBindViewHolder(holder: TileViewHolder, position: Int) {
        // Binding is delegated to the tile, which casts the holder to the subclass its view type
        // was created with.
        sortedList[position].bind(holder)
    }

    override fun onViewRecycled(holder: DetailTileAdapter.TileViewHolder) {
        super.onViewRecycled(holder)

        // Clears any running animation so a recycled view does not carry it into its next binding.
        holder.itemView.clearAnimation()
    }

    override fun getItemId(position: Int) = sortedList[position].id

    class TileComparator : Comparator<Tile> {
        /**
         * Display order follows the declaration order of LauncherActionType. Tiles with equal
         * action types fall back to comparing index by subtraction.
         */
        override fun compare(first: Tile, second: Tile): Int {
            val orderCompare = first.actionType.compareTo(second.actionType)
            return if (orderCompare == 0) first.index - second.index else orderCompare
        }
    }

    /**
     * The full constructor creates an enabled tile with an icon, title and optional subtitle. The
     * subtitle-only constructor creates a disabled, text-only tile.
     */
    open class ActionTile : Tile {
        constructor(
                actionType: LauncherActionType,
                id: Long,
                viewType: TileType,
                icon: Drawable?,
                title: CharSequence?,
                subtitle: CharSequence?
        ) : super(actionType, id, viewType) {
            this.icon = icon
            this.title = title
            this.subtitle = subtitle
            isEnabled = true
        }

        constructor(
                actionType: LauncherActionType,
                id: Long,
                viewType: TileType,
                subtitle: CharSequence?
        ) : this(actionType, id, viewType, null, null, subtitle) {
            // Runs after the delegated constructor has set isEnabled to true, so the tile ends up
            // disabled.
            isEnabled = false
        }

        private val icon: Drawable?
        private val title: CharSequence?
        private val subtitle: CharSequence?

        final override var isEnabled = true
            private set

        /**
         * The holder views are nullable, so a layout without one of them is skipped. The subtitle
         * view is shown only when the subtitle is non-empty and is otherwise set to GONE.
         */
        override fun bind(viewHolder: RecyclerView.ViewHolder) {
            super.bind(viewHolder)
            val holder = viewHolder as ContentViewHolder

            holder.iconView?.setImageDrawable(icon)
            holder.headerTextView?.text = title

            holder.contentTextView?.let {
                if (subtitle?.isNullOrEmpty() == false) {
                    it.visibility = View.VISIBLE
                    it.text = subtitle
                } else {
                    it.visibility = View.GONE
                }
            }
        }
    }

    /**
     * A switch tile whose checked state is fixed at creation and applied on every bind.
     */
    class MediaTile(
            actionType: LauncherActionType,
            id: Long,
            viewType: TileType,
            drawable: Drawable?,
            title: CharSequence?,
            subtitle: CharSequence?,
            isChecked: Boolean
    ) : DetailTileAdapter.ActionTile(actionType, id, viewType, drawable, title, subtitle) {
        private val checked = isChecked

        override fun bind(viewHolder: RecyclerView.ViewHolder) {
            super.bind(viewHolder)

            (viewHolder as SwitchViewHolder).switch.isChecked = checked
        }

        /**
         * Flips the switch after the adapter has already updated recentFeed in handleMediaToggle.
         */
        override fun onClick(viewHolder: RecyclerView.ViewHolder, view: View) {
            super.onClick(viewHolder, view)

            (viewHolder as SwitchViewHolder).switch.toggle()
        }
    }

    /**
     * The base tile is disabled, so plain instances such as dividers ignore clicks. Its bind and
     * onClick do nothing.
     */
    open class Tile(
            val actionType: LauncherActionType,
            val id: Long,
            val viewType: TileType
    ) {
        open val isEnabled: Boolean
            get() = false
        var index = 0
            private set

        open fun bind(viewHolder: RecyclerView.ViewHolder) {}

        open fun onClick(viewHolder: RecyclerView.ViewHolder, view: View) {}
    }

    /**
     * Enabled with no content binding. It is used for the more tile, whose layout needs no data.
     */
    class PlainTile(
            actionType: LauncherActionType,
            id: Long,
            viewType: TileType
    ) : DetailTileAdapter.Tile(actionType, id, viewType) {
        override val isEnabled = true
    }

    /**
     * Creating any holder registers the adapter's click listener on its root view, so every tile
     * type has one.
     */
    open class TileViewHolder(
            view: View,
            adapter: DetailTileAdapter,
            launcher: AppComponent?
    ) : RecyclerView.ViewHolder(view) {
        init {
            adapter.setupClickListener(this, view)
        }
    }

    class IconHeaderViewHolder(
            view: View,
            adapter: DetailTileAdapter,
            launcher: AppComponent?
    ) : TileViewHolder(view, adapter, launcher) {
        init {
            val iconView = itemView.findViewById<ImageView>(R.id.icon_image_view)
            val headerView = itemView.findViewById<TextView>(R.id.header_text_view)
        }
    }

    /**
     * Looks up the optional icon, header and content views once per holder. ActionTile.bind fills
     * them with null-safe calls.
     */
    open class ContentViewHolder(
            view: View,
            adapter: DetailTileAdapter,
            launcher: AppComponent?
    ) : TileViewHolder(view, adapter, launcher) {
        val iconView: ImageView? = itemView.findViewById(R.id.icon_image_view)
        val headerTextView: TextView? = itemView.findViewById(R.id.header_text_view)
        val contentTextView: TextView? = itemView.findViewById(R.id.content_text_view)
    }

    /**
     * Adds the compound_button switch. setupClickListener checks for this class to route a click
     * into the media toggle instead of the action switch.
     */
    class SwitchViewHolder(
            view: View,
            adapter: DetailTileAdapter,
            launcher: AppComponent?
    ) : ContentViewHolder(view, adapter, launcher) {
        val switch = itemView.findViewById<SwitchCompat>(R.id.compound_button)
    }
}

/** The widget the details show, see [WidgetCell]. */
typealias WidgetItemInfo = WidgetCell

/** Shows the dialog or screen of [source] over the home screen, see [Gestures.post]. */
private fun Gestures.open(source: DialogSource) = post(source)

/** A tapped action of the details is logged under its log name, as a search entry's is. */
private fun EventLogger.track(type: LauncherActionType) = logSearchEntry(type)
