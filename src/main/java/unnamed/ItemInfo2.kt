package unnamed

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.CoreScope
import dralalio.launcher.savesystem.sql.PackedIntPair
import dralalio.launcher.scrollbar.SectionLabel
import dralalio.launcher.util.AnimationHelper
import dralalio.launcher.util.PackageUserKey
import java.util.Comparator
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base class of the items shown by the launcher.
 * @param utils See [PackageUserKey]
 */
abstract class ItemInfo2(
    protected val launcher: CoreScope, val utils: PackageUserKey, val itemData: PackedIntPair
) : ItemInfoBase {
    protected val context: Context = launcher.context
    private lateinit var name: String
    private lateinit var subtitle: String
    private var icon: Drawable? = null
    override var isImageLoaded = false
    private lateinit var group: SectionLabel

    private val spanX = AtomicInteger()
    private val spanY = AtomicInteger()

    /** Time to refresh this item data.  */
    private var nextRefreshTime = 0L

    companion object {
        /** Simply move smaller items down.  */
        private val smartSortComparator = object : Comparator<ItemInfo2> {
            override fun compare(first: ItemInfo2, second: ItemInfo2): Int {
                var compare = first.group.compareTo(second.group)
                if (compare != 0) return compare

                compare = second.getSpanX() - first.getSpanX()
                if (compare != 0) return compare

                compare = second.getSpanY() - first.getSpanY()
                if (compare != 0) return compare

                compare = first.subtitle.compareTo(second.subtitle)
                if (compare != 0) return compare

                return second.itemData.x - first.itemData.x
            }
        }

        /** Orders items by group and subtitle, ignoring their size.  */
        private val nameComparator = object : Comparator<ItemInfo2> {
            override fun compare(first: ItemInfo2, second: ItemInfo2): Int {
                var compare = first.group.compareTo(second.group)
                if (compare != 0) return compare

                compare = first.subtitle.compareTo(second.subtitle)
                if (compare != 0) return compare

                return second.itemData.x - first.itemData.x
            }
        }

        /** Returns the comparator chosen by the smart sort preference.  */
        fun getComparator(coreScope: CoreScope): Comparator<ItemInfo2> {
            return if (coreScope.preferences.getBoolean("dralalio.launcher.key.SMART_SORT", true))
                smartSortComparator else nameComparator
        }
    }

    /** The label shown for this item, see [setIcon] to set icon as well.  */
    fun getName() = name

    open fun setIcon(icon: Drawable?) {
        this.icon = icon
    }

    override fun getIcon(): Drawable? = icon

    val iconPath: String get() = utils.packageName

    fun getSubtitle() = subtitle

    fun getGroup() = group

    fun getSpanY() = spanY.get()

    fun getSpanX() = spanX.get()

    /**
     * Whether this item may be dragged.
     * @return true for most ItemInfo classes
     */
    open val isDraggable: Boolean
        get() = true

    /**
     * Ensures the id is set.
     * @return This for chain calls
     * @throws IllegalStateException if id is 0
     */
    fun requireId(): ItemInfo2 {
        check(itemData.x != 0) { "ItemInfo ID is 0" }
        return this
    }

    fun getKind(): Int = itemData.y

    override fun toString() = name + '(' + itemData + ')'

    override fun getLabel() = name

    /**
     * Subclass should call this to set name, subtitle, icon, etc.
     * @param id must equal this item's id
     * @param name the name (can be empty), see [getName]
     * @param subtitle the subtitle, also used for sorting
     * @param group which letter to display on scrollbar while scrolling fast
     * @throws IllegalArgumentException if id mismatched
     */
    protected fun bind(
        id: Int,
        name: String,
        subtitle: String,
        icon: Drawable?,
        iconSize: Int,
        group: SectionLabel,
        spanX: Int,
        spanY: Int,
    ) {
        require(id == itemData.x) {
            "id doesn't match: $id vs ${itemData.x}"
        }

        this.name = name
        this.subtitle = subtitle
        this.group = group
        this.spanX.set(spanX)
        this.spanY.set(spanY)
        setIcon(icon)
        isImageLoaded = getIcon() != null
    }

    /** [bind] under the names the items call it by. */
    protected fun setup(
        id: Int, name: String, subtitle: String, icon: Drawable?, iconSize: Int, group: SectionLabel, spanX: Int, spanY: Int,
    ) = bind(id, name, subtitle, icon, iconSize, group, spanX, spanY)

    protected fun configure(
        id: Int, name: String, subtitle: String, icon: Drawable?, iconSize: Int, group: SectionLabel, spanX: Int, spanY: Int,
    ) = bind(id, name, subtitle, icon, iconSize, group, spanX, spanY)

    protected fun bindItem(
        id: Int, name: String, subtitle: String, icon: Drawable?, iconSize: Int, group: SectionLabel, spanX: Int, spanY: Int,
    ) = bind(id, name, subtitle, icon, iconSize, group, spanX, spanY)

    fun setImageAsync(holder: BaseTileViewHolder) {
        if (isImageLoaded) {
            holder.setImage(getIcon())
        } else {
            holder.imageJob = launcher.launch {
                val icon = withContext(Dispatchers.IO) { loadIcon() }

                // Save to ItemInfo2
                setIcon(icon)
                isImageLoaded = true

                // Only update the view if this job wasn't cancelled
                if (isActive) {
                    holder.setImage(getIcon())
                }
            }
        }
    }

    /**
     * Hook for subclasses; does nothing by default.
     * @param options extra options
     */
    open fun onPlace(appComponent: AppComponent, iconBounds: Rect, options: Bundle?) = Unit

    /**
     * Hands this item to the launcher's page manager to open it.
     * @param appItem the parent app item, if any
     */
    protected fun openWith(appComponent: AppComponent, appItem: AppItem?) {
        launcher.analytics.logActionItemOpen(appComponent, this, appItem)
    }

    /**
     * Open this item.
     * @param appComponent This item's container appComponent
     * @param sourceView The coordinate for opening
     * @param appItem If this is come from a shortcut item
     * @param options opening options, a scale-up animation from [sourceView] by default
     */
    abstract fun open(appComponent: AppComponent, sourceView: View? = null, appItem: AppItem? = null, options: Bundle? = AnimationHelper.instance.makeScaleUpOptions(sourceView))

    /**
     * Marks this item if out of date periodically, see [nextRefreshTime].
     *
     * @param now the current time
     *
     * @return true if the refresh period has passed
     */
    fun tryRefresh(now: Long): Boolean {
        if (now >= nextRefreshTime) {
            // 30 minutes
            nextRefreshTime = now + 1800000L
            return true
        }
        return false
    }

    /** Whether this item's data needs to be refreshed. */
    abstract fun needsRefresh(): Boolean

    fun setSpanX(spanX: Int) {
        this.spanX.set(spanX)
    }

    abstract override fun loadIcon(): Drawable?

    override fun isImageAsync() = false

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is ItemInfo2 -> false
            else -> itemData == other.itemData
        }
    }

    override fun hashCode() = itemData.hashCode()
}

// the getters above under the property names the details dialog and the actions panel read
// (as members these would clash with the getters)
val ItemInfo2.label: String get() = getLabel()
val ItemInfo2.name: String get() = getName()
val ItemInfo2.icon: Drawable? get() = getIcon()
val ItemInfo2.kind: Int get() = getKind()
val ItemInfo2.isIconLoaded: Boolean get() = isImageLoaded

/** Forgets the loaded image, so the item loads it anew when next shown. */
fun ItemInfo2.clearImage() {
    isImageLoaded = false
}
