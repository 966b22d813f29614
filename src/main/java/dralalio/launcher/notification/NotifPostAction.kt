package dralalio.launcher.notification

import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.util.UrlLauncher


// Opens the given URL using the context of the captured dialog.
class NotifPostAction(
    private val builder: MaterialDialog,
    private val url: String
) : (MaterialDialog) -> Unit by { dialog ->
    UrlLauncher.executeUrl(builder.getContext(), url)
}
