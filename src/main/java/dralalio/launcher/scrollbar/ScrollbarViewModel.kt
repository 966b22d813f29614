/*
 * Keeps the scrollbar's state for the home screen list and turns scroll events into list refreshes
 * and dispatched scroll actions. Visibility is worked out from a stored hide-in-home preference
 * and the current screen type, and published through a LiveData only when it changes. The current
 * Section's positions are published through a second LiveData. A selected item and its section are
 * remembered as a pair, so a scroll to that item can be issued again once an animation ends. Two
 * icons are tinted with the accent colour of each theme scheme observed from core.saveHelper.
 * Scroll commands go out through ActionDispatcher on core.layoutCache.
 */
package dralalio.launcher.scrollbar

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import androidx.core.graphics.drawable.DrawableCompat

import dralalio.launcher.R
import dralalio.launcher.core.CoreSession
import dralalio.launcher.util.ViewHelper
import dralalio.launcher.util.SwitchCaseException

import unnamed.TileAdapter
import unnamed.HomeScreenManager
import unnamed.ToolbarViewModel
import unnamed.WallpaperColorScheme
import unnamed.ActionType
import unnamed.ItemInfo2
import unnamed.ActionDispatcher
import unnamed.Section
import unnamed.ScreenType
import unnamed.notifyItemRangeChanged
import unnamed.clearImage

class ScrollbarModel(private val core: CoreSession, private val viewModel: HomeScreenManager,
                         private val callback: ToolbarViewModel)
    : Observer<WallpaperColorScheme> {

    companion object {
        /**
         * It lives in the companion, so it is shared by every instance; reassigning it also
         * changes what DEFAULT returns.
         */
        @JvmField
        var defaultSpec = SectionLabel(0)
        val alternateSpec = SectionLabel(2)

        /** The default section label, as [ScrollbarState] callers name it. */
        val DEFAULT: SectionLabel get() = defaultSpec
    }

    private var currentSection: Section? = null
    private var isAnimating = false
    private val sectionsLiveData = MutableLiveData<List<SectionedItemList.SectionPosition>>()
    private val visibilityLiveData = MutableLiveData<Boolean>()
    /**
     * selectedItem and selectedSection are set together by setSelectedItem; restoreSelection acts
     * only when both are non-null.
     */
    private var selectedItem: ItemInfo2? = null
    private var selectedSection: Section? = null
    private lateinit var tileAdapter: TileAdapter
    private var starDrawable: Drawable
    private var settingsDrawable: Drawable
    private var hideInHome = false
    private var lastScrollState: SectionLabel? = null
    private var titleSpec = SectionLabel.create(5,
            core.context.getString(R.string.app_name_untranslated_no_debug_tag))

    /**
     * observeForever registers this model with no lifecycle owner, so onChanged runs for every
     * theme scheme for as long as the registration lasts.
     */
    init {
        tileAdapter = viewModel.itemList
        starDrawable = ContextCompat.getDrawable(core.context, R.drawable.ic_round_star_border_24px)!!
        settingsDrawable = ContextCompat.getDrawable(core.context, R.drawable.ic_outline_settings_24dp)!!
        starDrawable = ViewHelper.mutateDrawable(starDrawable)
        settingsDrawable = ViewHelper.mutateDrawable(settingsDrawable)
        hideInHome = core.preferences.getBoolean("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME", false)
        core.saveHelper.getThemeLiveData().observeForever(this)
        // Gives the visibility LiveData its first value, so isScrollable has a value to read from
        // the start.
        updateVisibility()
    }

    /**
     * Sends the stored selection through setSelectedItem again. This dispatches the scroll to the
     * item only if no animation is running.
     */
    fun restoreSelection() {
        val item = selectedItem
        if (item != null) {
            val section = selectedSection
            if (section != null) {
                setSelectedItem(item, section)
            }
        }
    }

    fun getLastScrollState(): SectionLabel? {
        return lastScrollState
    }

    fun hasSectionLabel(): Boolean = lastScrollState != null

    val sectionLabel: SectionLabel? get() = lastScrollState

    fun scrollToTop() {
        ActionDispatcher.dispatch(core.layoutCache, ActionType.SCROLL_TO_TOP)
    }

    fun getTitleSpec(): SectionLabel {
        return titleSpec
    }

    /**
     * The default argument is evaluated on each call. Example: with hideInHome true, the home
     * screen gives false; any other screen gives true. With hideInHome false, the result is always
     * true.
     */
    fun updateVisibility(inHome: Boolean = viewModel.getScreenType() == ScreenType.HOME) {
        val visible = !(hideInHome && inHome)
        // Writes only on a change, so observers are not woken for an unchanged value. The first
        // call always writes, because the value starts as null.
        if (visibilityLiveData.value == null || visibilityLiveData.value != visible) {
            visibilityLiveData.value = visible
        }
    }

    // LauncherSettings hides it in home; WeatherDialog keeps clear of it while shown
    fun setHidden(hidden: Boolean) = setHideInHome(hidden)
    fun isScrollable() = visibilityLiveData.value == true

    fun getVisibilityLiveData(): MutableLiveData<Boolean> {
        return visibilityLiveData
    }

    fun getCurrentSection(): Section? {
        return currentSection
    }

    fun isAnimating(): Boolean {
        return isAnimating
    }

    fun getSectionsLiveData(): MutableLiveData<List<SectionedItemList.SectionPosition>> {
        return sectionsLiveData
    }

    override fun onChanged(colorScheme: WallpaperColorScheme) {
        DrawableCompat.setTint(starDrawable, colorScheme.accentColor)
        DrawableCompat.setTint(settingsDrawable, colorScheme.accentColor)
    }

    fun cancelScroll() {
        ActionDispatcher.dispatch(core.layoutCache, ActionType.SCROLL_CANCEL)
    }

    /**
     * Modes 1, 12 and 6 share the star icon and mode 5 uses the settings icon. Any other mode
     * throws SwitchCaseException.
     */
    fun getIconForMode(mode: Int): Drawable {
        return when (mode) {
            1, 12, 6 -> starDrawable
            5 -> settingsDrawable
            else -> throw SwitchCaseException(mode)
        }
    }

    fun getHideInHome(): Boolean {
        return hideInHome
    }

    fun setHideInHome(hide: Boolean) {
        hideInHome = hide
        updateVisibility()
    }

    fun setCurrentSection(section: Section, expectSame: Boolean) {
        // With expectSame true, only a repeat of the same instance is accepted, which republishes
        // its positions. With expectSame false, only a different section is accepted. Example:
        // passing the current section with expectSame false returns without any change.
        if ((currentSection === section) != expectSame) {
            return
        }
        currentSection = section
        sectionsLiveData.value = section.getPositions()
    }

    /**
     * Applies the label to each item of the current section. It does nothing when there is no
     * section or the section has no item list.
     */
    fun notifyScrollState(label: SectionLabel) {
        val section = currentSection
        if (section != null) {
            val items = section.getItems()
            if (items != null) {
                for (item in items) {
                    item.applyLabel(label)
                }
            }
        }
    }

    fun applyScrollState(controller: ScrollbarController, animating: Boolean, index: Int) {
        isAnimating = animating
        // While animating, the controller's scroll is stopped and the callback is told to hide,
        // with no list refresh. The next call with animating false does the refresh.
        if (animating) {
            controller.stopScroll()
            callback.setHidden(animating)
            return
        }
        // Compared with ==, so Section's equals decides whether the shown section is the one this
        // model tracks.
        val isShownSection = viewModel.getCurrentSection() == currentSection
        val section = currentSection
        if (section != null) {
            val list = section.getItems()
            if (list != null) {
                var rangeStart = 0
                var position = 0
                // Reissues any pending selection now that isAnimating is false, so the scroll
                // dropped during the animation happens.
                restoreSelection()
                // Refresh every run of consecutive selectable items, ending at a non-selectable one or the list end
                while (true) {
                    // Example: for items [selectable, selectable, not, selectable], position 2
                    // notifies range (0,2) and rangeStart becomes 3. Position 4 equals the size,
                    // notifies (3,1), clears lastScrollState and un-hides through the callback.
                    // Ranges are sent only for the shown section.
                    if (position >= list.size || !list[position].isSelectable()) {
                        if (isShownSection) {
                            val count = position - rangeStart
                            if (count > 0) {
                                viewModel.notifyItemRangeChanged(rangeStart, count)
                            }
                        }
                        rangeStart = position + 1
                        if (position >= list.size) {
                            this.lastScrollState = null
                            callback.setHidden(animating)
                            return
                        }
                    }
                    position++
                }
            }
        }
    }

    /** [applyScrollState] under the name the scrollbar view calls it by. */
    fun refreshVisibility(controller: ScrollbarController, animating: Boolean, index: Int) =
        applyScrollState(controller, animating, index)

    fun cancelRecyclerScroll() {
        ActionDispatcher.dispatch(core.layoutCache, ActionType.SCROLL_RECYCLER_VIEW_CANCEL)
    }

    /**
     * While an animation runs, the dispatch is skipped, but the pair stays stored for
     * restoreSelection.
     */
    fun setSelectedItem(item: ItemInfo2, sectionItem: Section) {
        selectedItem = item
        selectedSection = sectionItem
        if (!isAnimating()) {
            ActionDispatcher.dispatch(core.layoutCache, ActionType.SCROLL_TO_ITEM_INFO)
        }
    }

    /**
     * [item] was edited on a screen over the list, such as its icon: when its data [needsRefresh], its
     * image is loaded anew; its row is bound again.
     */
    fun updateItem(item: ItemInfo2, needsRefresh: Boolean) {
        if (needsRefresh) {
            item.clearImage()
        }
        val position = tileAdapter.indexOfTile(item)
        // A negative index means the item is not in the adapter, so no row is rebound.
        if (position >= 0) {
            tileAdapter.notifyItemChanged(position)
        }
    }

    /**
     * Unlocks input for the stored section and scrolls the controller to the item when the adapter
     * still holds it. Then both selection fields are cleared. The item is cleared even when no
     * section was stored.
     */
    fun removeSelectedItem(controller: ScrollbarController) {
        val item = selectedItem
        if (item != null) {
            val section = selectedSection
            if (section != null) {
                viewModel.setInputLocked(section, false)
                val adapter = tileAdapter
                val position = adapter.indexOfTile(item)
                if (position >= 0) {
                    controller.scrollToPosition(position)
                }
                selectedSection = null
            }
            selectedItem = null
        }

    }
}
