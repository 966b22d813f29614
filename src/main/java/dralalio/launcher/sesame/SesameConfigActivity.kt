/*
 * Opens the Sesame configuration through LauncherUtil, then finishes at once without showing
 * content of its own.
 */
package dralalio.launcher.sesame

import android.app.Activity
import android.os.Bundle

import dralalio.launcher.util.LauncherUtil

class SesameConfigActivity : Activity() {

        override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)

                LauncherUtil.openSesameConfig(this)

                finish()
        }

}
