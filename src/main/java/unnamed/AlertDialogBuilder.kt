package unnamed

import com.afollestad.materialdialogs.MaterialDialog

/** The launcher's dialogs are material-dialogs' [MaterialDialog], built and shown in place. */
typealias AlertDialogBuilder = MaterialDialog
