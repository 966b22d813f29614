/*
 * Finds installed icon packs by querying activities for each intent action in a string-array
 * resource, then shows dialogs to pick a launcher-wide pack or an icon for a single item. It also
 * writes custom icons to the database. IconPackManager registers as a feed listener when it is
 * built and clears the selected pack when a removed item belongs to that pack's package. In the
 * chooser, loadIconPacks builds a sorted list, a saved pack that is no longer installed is reset,
 * and then a store prompt, the IconPackAdapter list or the per-item list is shown. Setting an icon
 * launches a coroutine that does the database work on Dispatchers.IO and commits the collected
 * ModelWriter updates back on the calling context. The companion parses a pack's "appfilter" xml,
 * from its xml resources or its assets, into component-to-drawable mappings plus back, front and
 * mask images and a scale factor.
 */
package dralalio.launcher.icon

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Xml
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.reportError
import dralalio.launcher.util.withStyledAttributes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.IOException

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

import unnamed.FeedListener
import unnamed.IconConfigUpdate
import unnamed.ItemInfo
import unnamed.LauncherItem
import unnamed.TextIconItem
import unnamed.TileActionListener
import unnamed.TileAdapter
import unnamed.showListDialog
import unnamed.showRecyclerDialog
import unnamed.showUnknownError
import android.content.ActivityNotFoundException
import android.content.res.TypedArray
import android.net.Uri
import dralalio.launcher.savesystem.AppItemFactory
import dralalio.launcher.savesystem.SaveSystem
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.reportErrorWithContext
import dralalio.launcher.util.tintDrawable
import unnamed.ItemInfo2
import unnamed.ShortcutInfo2
import unnamed.ShortcutItem
import unnamed.ErrorReporter
import unnamed.ModelWriter

/**
 * Of the feed callbacks only onFeedChanged does any work; onItemInserted, onItemRemoved and
 * onItemsReplaced throw UnsupportedOperationException whenever they are called.
 */
class IconPackManager(
    private val appComponent: AppComponent
) : FeedListener {

    /**
     * Alias for the constructor component, used by setCustomIconInBackground for database, package
     * manager and user lookups.
     */
    private val core: AppComponent get() = appComponent

    private val context = appComponent.context
    /**
     * The save core holds the selected icon pack package and changes it through setIconPack; null
     * there means no pack.
     */
    private val iconCache = appComponent.saveCore

    init {
        // Registration happens during construction, so feed changes can reach onFeedChanged for as
        // long as this manager is registered.
        appComponent.saveManager.addListener(this)
    }

    // Icon packs

    private fun loadIconPacks(): MutableList<IconPackInfo> {
        // Duplicates collapse here only as far as IconPackInfo's equality allows;
        // showItemIconChooser still skips repeated package names on its own.
        val icons = HashSet<IconPackInfo>()
        val pm = context.packageManager

        val launchers = ArrayList<ResolveInfo>()
        // The activities answering each action are appended to one list, so a package that answers
        // several actions or has several matching activities appears more than once.
        val iconPackIntents = context.resources.getStringArray(R.array.icon_pack_launchers)
        for (intentName in iconPackIntents) {
            val intent = Intent(intentName)
            launchers += pm.queryIntentActivities(intent, PackageManager.GET_META_DATA)
        }

        for (info in launchers) {
            val packageName = info.activityInfo.packageName
            try {
                // The label comes from the application, not the matched activity. Packages with an
                // empty label are left out, and a package uninstalled between the query and this
                // call is skipped by the catch.
                val ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                val name = pm.getApplicationLabel(ai)
                if (!TextUtils.isEmpty(name))
                    icons.add(IconPackInfo(packageName, name.toString()))
            } catch (e: PackageManager.NameNotFoundException) {
                continue
            }
        }

        // IconNameComparator uses the case-sensitive String.compareTo, so a pack labelled "Zeta"
        // sorts before one labelled "alpha".
        return icons.toMutableList().apply { sortWith(IconNameComparator) }
    }

    /**
     * Read from preferences on every access; when no label has been saved it returns the
     * icon_pack_none string.
     */
    val iconPackLabel: String
        get() = appComponent.preferences.getString("dralalio.launcher.key.ICON_PACK_LABEL", null)
                ?: context.getString(R.string.icon_pack_none)

    // LooksPreferences' icon pack summary
    val name get() = iconPackLabel

    override fun onItemInserted(feedType: Int, item: ItemInfo) {
        throw UnsupportedOperationException()
    }

    override fun onItemRemoved(feedType: Int, item: ItemInfo) {
        throw UnsupportedOperationException()
    }

    override fun onItemsReplaced(feedType: Int, oldItems: List<ItemInfo>, newItems: List<ItemInfo>) {
        throw UnsupportedOperationException()
    }

    override fun onFeedChanged(
        added: List<ItemInfo>,
        updated: List<ItemInfo>,
        removed: List<ItemInfo>
    ) {
        // With no pack selected, feed changes are ignored.
        val iconPack = iconCache.iconPackPackage ?: return
        if (updated.isNotEmpty()) {
            hasPackItems(iconPack, updated)
        }
        if (removed.isNotEmpty()) {
            // Any removed LauncherItem whose package equals the selected pack clears the
            // selection; for example, selected "a.b" and a removed item of package "a.b" leads to
            // setIconPack(appComponent, null).
            if (hasPackItems(iconPack, removed)) {
                iconCache.setIconPack(appComponent, null)
            }
        }
    }

    private fun hasPackItems(iconPack: String, items: List<ItemInfo>): Boolean {
        // Only LauncherItem instances can match; every other ItemInfo kind counts as not belonging
        // to the pack.
        return items.any { it is LauncherItem && it.utils.packageName == iconPack }
    }

    /**
     * Returns false for every index.
     */
    override fun shouldNotify(index: Int): Boolean {
        return false
    }

    /** The icon pack chooser, as the settings open it. */
    fun showChooser(activity: Activity, appComponent: AppComponent) = showIconPackDialog(activity, appComponent)

    /**
     * The pack list is rebuilt on each call, so packs installed since the last dialog appear.
     * current is read before any reset, so the list dialog still receives the old package name; no
     * listed row carries it, so no row is checked.
     */
    fun showIconPackDialog(activity: Activity, appComponent: AppComponent) {
        val icons = loadIconPacks()
        val current = iconCache.iconPackPackage
        // Check if the current icons exist
        if (current != null && !icons.any { it.packageName == current })
        {
            reportError(RuntimeException("Selected icon pack not found!"))
            // Reset the current icon pack as it was not found
            iconCache.setIconPack(appComponent, null)
        }
        if (icons.isEmpty()) {
            showNoIconPackDialog(appComponent, activity)
        } else {
            showIconPackList(appComponent, activity, icons, current)
        }
    }

    /**
     * Runs the same existence check as the other overload, but ends in the chooser for one item's
     * icon.
     */
    fun showIconPackDialog(
        appComponent: AppComponent, activity: Activity, item: ItemInfo
    ) {
        val icons = loadIconPacks()
        val current = iconCache.iconPackPackage
        // Check if the current icons exist
        if (current != null && !icons.any { it.packageName == current })
        {
            reportError(RuntimeException("Selected icon pack not found!"))
            // Reset the current icon pack as it was not found
            iconCache.setIconPack(appComponent, null)
        }
        if (icons.isEmpty()) {
            showNoIconPackDialog(appComponent, activity)
        } else {
            showItemIconChooser(appComponent, activity, icons, current, item)
        }
    }

    private fun showItemIconChooser(appComponent: AppComponent, activity: Activity,
                                    icons: List<IconPackInfo>, current: String?, item: ItemInfo) {
        // names and packs are parallel lists: names[i] labels packs[i]. Every insertion below adds
        // to both at the same index, which the click handler relies on.
        val names = ArrayList<String>()
        val packs = ArrayList<String?>()

        for (i in icons.indices) {
            val iconPack = icons[i]
            val pack = iconPack.packageName
            // A package reached through several activities is listed only once.
            if (packs.contains(pack)) continue
            // The selected pack moves to the front; for example, sorted packs A, B, C with current
            // B give B, A, C.
            if (current != null && current == pack) {
                packs.add(0, pack)
                names.add(0, iconPack.label)
            } else {
                packs.add(pack)
                names.add(iconPack.label)
            }
        }

        // For items that need a refresh, a reset entry with a null package goes to index 0, ahead
        // of the current pack; picking it calls setIcon(item) with no drawable.
        if (item.needsRefresh()) {
            names.add(0, appComponent.context.getString(R.string.edit_reset_icon))
            packs.add(0, null)
        }

        MaterialDialog(activity).run {
            setTitle(R.string.app_options_edit_icon)
            showListDialog(items = names, itemClickListener = { _, index, _ ->
                val selected = packs[index]
                if (selected != null) {
                    // Resources are fetched at click time; if the pack has been removed in the
                    // meantime, an error is shown and the handler returns before setLoading(false)
                    // is reached.
                    val res = resourcesFor(appComponent.context, selected)
                    if (res == null) {
                        showUnknownError(appComponent.context)
                        return@showListDialog
                    }
                    // The event name records whether the chosen pack is the launcher-wide selected
                    // one.
                    appComponent.analytics.track(
                        if (selected == current)
                            "custom_icon_default_pack" else "custom_icon_different_pack"
                    )
                    setIconFromPack(item, IconPackReader(appComponent.context, res, selected))
                } else {
                    setIcon(item)
                    appComponent.analytics.track(
                        "reset_custom_icon"
                    )
                }
                appComponent.gestures.setLoading(false)
            })
            show()
        }
    }

    /**
     * A null drawable resets the item's custom icon.
     */
    fun setIcon(item: ItemInfo) = setIcon(item, null)

    fun setIcon(item: ItemInfo, drawable: Drawable?) {
        // Launches on appComponent as a coroutine scope and returns at once; the database work and
        // commit happen later.
        appComponent.launch { applyIconAsync(this@IconPackManager, item, drawable) }
    }

    /** [setIcon] under the name the custom icon screen calls it by. */
    fun setDrawable(item: ItemInfo, drawable: Drawable?) = setIcon(item, drawable)

    /** The icon categories read from each pack, so a pack's list is read once. */
    val iconListCache = HashMap<IconPackReader, List<IconList>>()

    fun setIconFromPack(item: ItemInfo, iconPack: IconPackReader) {
        // The icon is not applied here: an IconConfigUpdate for this item and pack is queued on
        // the config loader.
        appComponent.configLoader.enqueue(IconConfigUpdate(appComponent, iconPack, item), true)
    }

    private fun showIconPackList(appComponent: AppComponent, activity: Activity,
                                 icons: MutableList<IconPackInfo>, current: String?) {
        // Mutates the caller's list. The "~none~" sentinel lets the adapter draw the block icon
        // and turn a click into clearing the pack; with no current pack, "~none~" is passed as
        // selected, so that row is checked.
        icons.add(
            0,
            IconPackInfo("~none~", appComponent.context.getString(R.string.icon_pack_none))
        )
        MaterialDialog(activity).run {
            setTitle(R.string.pref_icon_pack)
            showRecyclerDialog(adapter = IconPackAdapter(
                appComponent, this, current ?: "~none~", icons
            ), layoutManager = LinearLayoutManager(activity))
            show()
        }
    }

    private fun showNoIconPackDialog(appComponent: AppComponent, activity: Activity) {
        MaterialDialog(activity).run {
            setTitle(R.string.pref_icon_pack)
            message(R.string.dialog_no_icon_pack_text)
            // The positive button searches the store for icon packs through OpenIconPackStore.
            positiveButton(R.string.dialog_no_icon_pack_positive, click = OpenIconPackStore(appComponent, activity))
            negativeButton(android.R.string.cancel)
            show()
        }
    }

    /**
     * Lists one row per pack with a radio button checked for selectedPackage. A click stores that
     * pack in the save core and dismisses the dialog, so there is no separate confirm step.
     */
    class IconPackAdapter(private val appComponent: AppComponent, private val dialog: MaterialDialog,
                          private val selectedPackage: String,
                          private val packs: List<IconPackInfo>)
        : RecyclerView.Adapter<IconPackAdapter.IconPackViewHolder>(), TileActionListener {

        class IconPackViewHolder(
            appComponent: AppComponent,
            tileClickActor: TileActionListener,
            itemView: View
        ): TextIconItem(appComponent, tileClickActor, itemView, false) {

            /**
             * Found in the tile_selectable layout that onCreateViewHolder inflates.
             */
            val radioButton: RadioButton = itemView.findViewById(R.id.selector)
        }

        private val packageManager
                = appComponent.context.packageManager
        /**
         * One null slot per pack position, handed to holder.isIconSet for the row being bound.
         */
        private val drawables
                = MutableList<Drawable?>(packs.size) { null }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconPackViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.tile_selectable, parent, false
            )
            return IconPackViewHolder(appComponent, this, itemView)
        }

        override fun getItemCount(): Int {
            return packs.size
        }

        override fun onBindViewHolder(holder: IconPackViewHolder, position: Int) {
            val iconPack = packs[position]
            holder.titleView.text = iconPack.label
            if (!holder.isIconSet(drawables[position])) {
                // The icon loads in a coroutine whose job is handed to the holder. The none row
                // gets a tinted block drawable; other rows load the app icon on Dispatchers.IO and
                // fall back to null if the package is gone.
                holder.setIconJob(appComponent.launch {
                    val ctx = holder.itemView.context
                    val drawable = if (iconPack.packageName == "~none~") {
                        // mutate() gives this drawable its own state, so the tint does not spread
                        // to other users of the same resource.
                        ctx.getDrawable(R.drawable.ic_block_white_24dp)!!.mutate()
                            .also {
                                withStyledAttributes(
                                    ctx, intArrayOf(android.R.attr.textColorPrimary),
                                    ThemeColorApplier(it)
                                )
                            }
                    } else {
                        withContext(Dispatchers.IO) {
                            try {
                                packageManager.getApplicationIcon(iconPack.packageName)
                            } catch (e: PackageManager.NameNotFoundException) {
                                null
                            }
                        }
                    }
                    holder.setIcon(drawable)
                })
            }
            // Set on every bind because holders are recycled; a reused row would otherwise keep
            // its previous check state.
            holder.radioButton.isChecked = iconPack.packageName == selectedPackage
        }

        override fun onBind(holder: TileAdapter.TileViewHolder, itemView: View) {
            itemView.setOnClickListener {
                // The row is looked up through holder.index when clicked, not captured when the
                // listener is set.
                val iconPack = this@IconPackAdapter.packs[holder.index]
                // The sentinel row clears the pack by passing null; every other row passes its
                // IconPackInfo.
                appComponent.saveCore.setIconPack(
                    appComponent, if (iconPack.packageName == "~none~") null else iconPack
                )
                dialog.dismiss()
            }
        }
    }



    /**
     * All lookups and writes run on Dispatchers.IO and gather updates in one ModelWriter, which is
     * committed afterwards. A failed lookup or write is reported, and the writer is returned
     * without that update. Kinds other than ShortcutInfo2 and ShortcutItem throw
     * SwitchCaseException from inside withContext, so commit is not reached.
     */
    private suspend fun setCustomIconInBackground(shortcut: ItemInfo2, drawable: Drawable?) {
        val updateBuilder = withContext(Dispatchers.IO) {
            val updateBuilder = ModelWriter(core)

            when (shortcut) {
                is ShortcutInfo2 -> {
                    val appDao = core.database().appDao()
                    val appItemFactory = AppItemFactory(core)

                    // If no launcher activity resolves for the component, the still-empty writer
                    // is returned and commit runs with no updates.
                    val launcherActivityInfo = core.packageManager.getLauncherActivity(shortcut.component) ?: return@withContext updateBuilder
                    try {
                        // The stored row is found by the item's id; when there is none, nothing is
                        // written.
                        val pref = appDao.findByKey(shortcut.itemData.id)
                        if (pref != null) {
                            // The drawable is passed through as is, null included.
                            appItemFactory.loadIcon(launcherActivityInfo, pref, drawable)
                            appDao.update(pref)
                            updateBuilder.addUpdate(ModelWriter.AppUpdate(shortcut, pref), false)
                        }
                    } catch (e: Exception) {
                        e.reportErrorWithContext()
                    }
                }
                is ShortcutItem -> {
                    val shortcutDao = core.database().shortcutDao()

                    val key = shortcut.utils
                    try {
                        val pref = shortcutDao.findByKey(shortcut.itemData.id)
                        if (pref != null) {
                            // A null drawable passes null; otherwise it is rendered as a bitmap
                            // for the shortcut's user, or for the primary user when the shortcut
                            // has none.
                            SaveSystem.setCustomIcon(pref, drawable?.let { core.saveCore.createIconBitmap(it, key.user ?: core.userManager.primaryUser) })
                            shortcutDao.update(pref)
                            updateBuilder.addUpdate(ModelWriter.ShortcutUpdate(shortcut, pref), false)
                        }
                    } catch (e: Exception) {
                        e.reportErrorWithContext()
                    }
                }
                else -> throw SwitchCaseException(shortcut.toString())
            }

            updateBuilder
        }

        // commit runs back on the calling context, after the IO work is done
        updateBuilder.commit()
    }


    object IconNameComparator : Comparator<IconPackInfo> {
        override fun compare(lhs: IconPackInfo, rhs: IconPackInfo): Int {
            return lhs.label.compareTo(rhs.label)
        }
    }

    /**
     * Tries a market: search, then the web store search, then shows an error dialog. The search
     * text is the localized pref_icon_pack title.
     */
    class OpenIconPackStore(private val component: AppComponent, private val activity: Activity) :
        (MaterialDialog) -> Unit {
        override fun invoke(dialog: MaterialDialog) {
            val title = component.context.getString(R.string.pref_icon_pack)
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=$title&c=apps")))
            } catch (anfe: ActivityNotFoundException) {
                try {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/search?q=$title&c=apps")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    // Reached only when neither URL has an activity to handle it.
                    ErrorReporter.showUnknownError(component.context)
                }
            }
        }
    }

    /**
     * Index 0 is the first attribute requested, textColorPrimary in onBindViewHolder; a missing
     * value gives color 0, which is still applied as the tint.
     */
    class ThemeColorApplier(private val drawable: Drawable) : (TypedArray) -> Unit {
        override fun invoke(a: TypedArray) {
            val color = a.getColor(0, 0)
            drawable.tintDrawable(color)
        }
    }

    companion object {
        /** Sets [drawable] as the custom icon of [item] in the background; null resets it. */
        private suspend fun applyIconAsync(manager: IconPackManager, item: ItemInfo, drawable: Drawable?) =
            manager.setCustomIconInBackground(item, drawable)

        /** Reads the icon pack [packageName], see [parse]. */
        @Throws(IOException::class, XmlPullParserException::class)
        fun load(context: Context, packageName: String): IconPackIcon? = parse(context, packageName)

        /** Opens the xml resource [name] of an icon pack, see [openXml]. */
        fun getXml(context: Context, resources: Resources, packageName: String, name: String): XmlPullParser? =
            openXml(context, resources, packageName, name)

        /**
         * Any exception, not only NameNotFoundException, yields null.
         */
        private fun resourcesFor(context: Context, packageName: String): Resources? {
            return try {
                context.packageManager.getResourcesForApplication(packageName)
            } catch (e: Exception) {
                null
            }
        }

        @Throws(IOException::class, XmlPullParserException::class)
        fun parse(context: Context, packageName: String): IconPackIcon? {
            val resources = resourcesFor(context, packageName) ?: return null
            val icons: MutableMap<String, String> = ArrayMap()
            var backImg: String? = null
            var frontImg: String? = null
            var maskImg: String? = null
            var scaleFactor = 1.0f
            val parser: XmlPullParser? = openXml(context, resources, packageName, "appfilter")
            // next() moves to the next event before eventType is checked; only start tags are
            // acted on.
            while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                val eventType = parser.eventType
                if (eventType != XmlPullParser.START_TAG) {
                    continue
                }

                val tag = parser.name ?: continue
                // A bad element is skipped and parsing goes on with earlier values kept; for
                // example, factor="0.8" sets 0.8f, while a missing or non-numeric factor throws
                // and leaves 1.0f.
                try {
                    when (tag) {
                        "iconback" -> backImg = readImg(parser)
                        "iconupon" -> frontImg = readImg(parser)
                        "iconmask" -> maskImg = readImg(parser)
                        "scale" -> scaleFactor = parser.getAttributeValue(null, "factor").toFloat()
                        "item" -> {
                            val component = parser.getAttributeValue(null, "component")
                            val drawable = parser.getAttributeValue(null, "drawable")
                            if (drawable != null && component != null) {
                                // Items lacking either attribute are ignored, and a later item for
                                // the same component overwrites the earlier drawable.
                                icons[component] = drawable
                            }
                        }
                    }
                } catch (e: Exception) { continue }
            }
            return IconPackIcon(
                context, resources, packageName, icons,
                backImg, frontImg, maskImg, scaleFactor
            )
        }

        /**
         * Takes the first present of img, img0 to img3; for example, a tag with only img1 and img2
         * yields the img1 value.
         */
        private fun readImg(parser: XmlPullParser): String?
            = parser.getAttributeValue(null, "img")
                ?: parser.getAttributeValue(null, "img0")
                ?: parser.getAttributeValue(null, "img1")
                ?: parser.getAttributeValue(null, "img2")
                ?: parser.getAttributeValue(null, "img3")

        /**
         * Looks first for a compiled xml resource with this name in the pack, where id 0 means
         * none, and then for assets/<name>.xml parsed as UTF-8. A missing package returns null
         * without a report; IO and parse errors, including a missing asset file, are reported and
         * also return null.
         */
        fun openXml(context: Context, resources: Resources,
                    packageName: String, name: String): XmlPullParser? {
            try {
                val resId = resources.getIdentifier(name, "xml", packageName)
                if (resId != 0) {
                    return context.packageManager.getXml(packageName, resId, null)
                }
                val parser = XmlPullParserFactory.newInstance().newPullParser()
                // The asset is read fully into memory, so `use` closes the asset stream before
                // parsing begins.
                val inputStream = resources.assets.open("$name.xml").use { it.readBytes().inputStream() }
                parser.setInput(inputStream, Xml.Encoding.UTF_8.toString())
                return parser
            } catch (e: PackageManager.NameNotFoundException) {
            } catch (e: IOException) {
                reportError(e)
            } catch (e: XmlPullParserException) {
                reportError(e)
            }
            return null
        }
    }
}
