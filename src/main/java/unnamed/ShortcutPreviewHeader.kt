package unnamed

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.SectionLabel
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Header item that shows an app's label and loads its icon in the background.
 */
class ShortcutPreviewHeader(
        context: AppComponent,
        private val packageManager: PackageManager,
        private val appInfo: ApplicationInfo,
        formatter: LabelFormatter
) : AppItem(context, 24) {
    private val label: CharSequence = appInfo.loadLabel(packageManager)

    private val formattedLabel: String = formatter.format(label)

    private val scrollbarData = SectionLabel.create(formattedLabel)

    fun getTitle(): String {
        return formattedLabel
    }

    /** [getTitle] under the name the shortcut preview screen sorts its apps by. */
    fun getLabel(): String = getTitle()

    /** The app's package, the icon source of its shortcuts' rows. */
    val iconPath: String get() = appInfo.packageName

    override fun onBindContent(holder: TileAdapter.TileViewHolder) {
        // A weak reference lets a pending icon load finish without keeping this view holder
        // reachable.
        val wrap = (holder as BaseTileViewHolder).run {
            WeakReference(this)
        }

        holder.headerView.text = label

        holder.setJob(host.launch {
            // The icon loads inside withContext, so setIcon below runs back on the launching
            // context.
            val icon = withContext(Dispatchers.IO) {
                appInfo.loadIcon(packageManager)
            }

            // A job cancelled while the icon was loading drops the icon instead of setting it.
            if (isActive) {
                wrap.get()?.setIcon(icon)
            }
        })
    }

    override val scrollMode: SectionLabel get() {
        return scrollbarData
    }
}

/** The header of an app's shortcuts on the shortcut preview screen. */
typealias AppLoader = ShortcutPreviewHeader
