package dralalio.launcher.notification

import dralalio.launcher.util.UrlLauncher

import unnamed.AlertDialogBuilder

// Opens the given URL using the context of the captured dialog.
class NotifPostAction(
    private val builder: AlertDialogBuilder,
    private val url: String
) : (AlertDialogBuilder) -> Unit by { dialog ->
    UrlLauncher.executeUrl(builder.getContext(), url)
}
