package dralalio.launcher.settings

import android.view.View
import unnamed.ActionListener
import unnamed.AlertDialogBuilder
import unnamed.TileAdapter

internal class SettingsActivity {
    internal class TileActionListener : ActionListener {
        // Each callback forwards to the interface's default for the other one.
        override fun onBind(holder: TileAdapter.TileViewHolder, view: View) {
            super.onRebind(holder, view)
        }

        override fun onRebind(holder: TileAdapter.TileViewHolder, view: View) {
            super.onBind(holder, view)
        }
    }

    internal class BootManager {
        private object DialogHandler: (AlertDialogBuilder) -> Unit {
            override fun invoke(builder: AlertDialogBuilder) {
                // Intentionally does nothing.
            }
        }
    }
}
