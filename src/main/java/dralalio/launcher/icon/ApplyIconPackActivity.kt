/*
 * Shows a confirmation dialog for applying the icon pack named by the "packageName" intent extra,
 * and saves it as an IconPackInfo when the user confirms. onCreate resolves the package's
 * ApplicationInfo, then a coroutine loads its label and icon on Dispatchers.Default before filling
 * the views. Tapping the scrim or the negative button closes the dialog without saving. A missing
 * extra reports an error and closes at once.
 */
package dralalio.launcher.icon

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.ImmersiveActivity
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.fadeIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ErrorReporter

internal class ApplyIconPackActivity : ImmersiveActivity() {

    private lateinit var launcherComponent: AppComponent

    override val extraFlags: Int get() {
        return View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        launcherComponent = LauncherApplication.get(this)

        // Get a package name.
        val packageName = intent.getStringExtra("packageName")
        // With no package there is nothing to apply, so this returns before any theme or layout is
        // set.
        if (packageName == null) {
            applyIconPackAndClose()
            return
        }

        // Set theme.
        val theme = launcherComponent.saveHelper.getDetailsThemeRes()
        // The theme must be set before setContentView so the layout inflates with it.
        setTheme(theme)

        // Set view.
        setContentView(R.layout.activity_add_item_shortcut)
        val scrim: View = findViewById(R.id.scrim)
        val iconImageView: AppCompatImageView = findViewById(R.id.icon_image_view)
        val headerTextView: TextView = findViewById(R.id.header_text_view)
        val contentTextView: TextView = findViewById(R.id.content_text_view)
        val positiveButton: TextView = findViewById(R.id.button_positive)
        val negativeButton: TextView = findViewById(R.id.button_negative)

        negativeButton.setOnClickListener {
            finish()
        }

        headerTextView.text = getString(R.string.icon_pack_apply)

        scrim.setOnClickListener {
            finish()
        }
        scrim.fadeIn().setStartDelay(300).start()

        val pm = packageManager
        // This can be null, for example if the package is not installed; the label then falls back
        // to "" and the icon to null.
        val applicationInfo = LauncherUtil.getApplicationInfo(pm, packageName)

        launch {
            val appName = withContext(Dispatchers.Default) {
                applicationInfo?.loadLabel(pm) ?: ""
            }
            contentTextView.text = appName
            // This listener is attached only after the label loads, so the saved name always
            // matches the label on screen.
            positiveButton.setOnClickListener {
                launcherComponent.saveCore.save(launcherComponent, IconPackInfo(packageName, appName.toString()))
                LauncherUtil.notifySaved(this@ApplyIconPackActivity)
                finish()
            }

            val iconDrawable = withContext(Dispatchers.Default) {
                applicationInfo?.loadIcon(pm)
            }
            iconImageView.setImageDrawable(iconDrawable)
        }
    }

    private fun applyIconPackAndClose() {
        ErrorReporter.showUnknownError(this)
        finish()
    }

}
