/*
 * Shows a confirmation sheet for a shortcut or app widget that another app asks to pin, and
 * accepts the request when the positive button is pressed. onCreate reads the pin request from the
 * launching intent, picks a layout by request type and starts a coroutine loader for the icon or
 * preview. It finishes early if the request is missing or of an unknown type. Shortcuts are
 * accepted directly on click, while widgets go through the widget manager, which calls back
 * onWidgetAllocated and receives this activity's results. Once a widget has been bound, the next
 * pause closes the activity.
 */
package dralalio.launcher.ui

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.LauncherApps
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.fadeIn
import dralalio.launcher.util.reportErrorWithContext
import dralalio.launcher.widget.WidgetManager
import kotlinx.coroutines.launch
import unnamed.ShortcutEntry

class AddItemActivity : ImmersiveActivity(), View.OnClickListener,
    WidgetManager.WidgetCallback {

    /**
     * Assigned in onCreate only after a pin request was found; internal so PreviewLoader can read
     * it through the activity.
     */
    internal lateinit var appComponent: AppComponent

    /**
     * Assigned first in onCreate; when the intent holds no request the activity reports it and
     * finishes at once.
     */
    internal lateinit var pinRequest: LauncherApps.PinItemRequest
    /**
     * Created on each widget confirmation and passed to the widget manager; onWidgetAllocated adds
     * the widget id and hands it to accept.
     */
    private var widgetOptions: Bundle? = null

    /**
     * Becomes true once a widget id was allocated and the request accepted, which lets onPause
     * close the sheet.
     */
    private var widgetBound = false

    /**
     * A request that is no longer valid is reported, the activity finishes and false is returned.
     */
    override val isAllowed: Boolean get() {
        val valid = pinRequest.isValid
        if (!valid) {
            RuntimeException("Pin request invalid").reportErrorWithContext(this)
            finish()

            return false
        }

        return true
    }

    /**
     * The widget manager sees every result before the default handling, so a flow it started from
     * this activity can continue here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        appComponent.widgetManager.onActivityResult(this, requestCode, resultCode, data)

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(view: View?) {
        if (view == null) return
        when (view.id) {
            R.id.button_positive -> {
                when (pinRequest.requestType) {
                    LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT -> {
                        // Validity is checked again because the request can expire between showing
                        // the sheet and the click; a stale one is reported and the sheet closed.
                        if (pinRequest.isValid) {
                            pinRequest.accept()

                            LauncherUtil.onPinAccepted(this@AddItemActivity)
                        } else {
                            RuntimeException("Pin request invalid").reportErrorWithContext(this)

                            finish()
                        }
                    }

                    LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET -> {
                        // A fresh bundle per click; it goes to the widget manager as dataExtra and
                        // later gets the allocated id before accepting.
                        widgetOptions = Bundle()

                        // Acceptance is deferred: the request is only accepted in
                        // onWidgetAllocated, called back on this activity once a widget id exists.
                        appComponent.widgetManager.requestCreateWidget(
                            pinRequest.getAppWidgetProviderInfo(this)!!, this, configurable = false,
                            callback = this, dataExtra = widgetOptions)
                    }

                    else -> throw SwitchCaseException(pinRequest.requestType)
                }
            }
            R.id.button_negative -> finish()
            else -> throw SwitchCaseException(view.id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set up activity
        pinRequest = LauncherUtil.getPinItemRequest(intent)
            ?: run {
                RuntimeException("Pin item request null").reportErrorWithContext(this)
                finish()

                return
            }
        // The graph is fetched only once a request exists, and the theme is set before
        // setContentView so the layout inflates with it.
        appComponent = LauncherApplication.getGraph(this)
        setTheme(appComponent.saveHelper.getDetailsThemeRes())

        // Unknown request types are reported and the activity finishes without inflating a layout.
        val layout = when (pinRequest.requestType) {
            LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT -> R.layout.activity_add_item_shortcut
            LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET -> R.layout.activity_add_item_widget
            else -> {
                SwitchCaseException(pinRequest.requestType).reportErrorWithContext(this)

                finish()

                return
            }
        }

        setContentView(layout)

        // Look up views
        val iconImageView = findViewById<AppCompatImageView>(R.id.icon_image_view)
        val headerTextView = findViewById<TextView>(R.id.header_text_view)
        val contentTextView = findViewById<TextView>(R.id.content_text_view)
        val positiveButton = findViewById<TextView>(R.id.button_positive)
        val negativeButton = findViewById<TextView>(R.id.button_negative)

        // Set up view properties
        positiveButton.setOnClickListener(this)
        negativeButton.setOnClickListener(this)

        headerTextView.text = getString(R.string.action_add_to_workspace)

        val scrimView = findViewById<View>(R.id.scrim)
        // Tapping outside the card dismisses without accepting; the scrim fades in after a 300 ms
        // delay.
        scrimView.setOnClickListener { finish() }
        scrimView.fadeIn()
            .setStartDelay(300)
            .start()

        // Populate view properties
        when (pinRequest.requestType) {
            LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT -> {
                val entry = ShortcutEntry(appComponent,
                    appComponent.saveSystem, pinRequest.shortcutInfo!!)

                contentTextView.text = entry.longLabel

                // The icon loads in a coroutine so the sheet appears before the shortcut icon
                // resolves.
                launch(block = WidgetIconLoader(entry, iconImageView))
            }

            LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET -> {
                val providerInfo = pinRequest.getAppWidgetProviderInfo(this)!!

                launch(block = WidgetPreviewLoader(this, providerInfo, iconImageView, contentTextView))
            }

            else -> throw SwitchCaseException(pinRequest.requestType)
        }
    }

    override fun onPause() {
        super.onPause()

        // After a widget was accepted, leaving the foreground ends the activity.
        if (widgetBound) {
            finish()
        }
    }

    override fun onWidgetAllocated(widgetId: Int) {
        widgetBound = true
        // The new id goes under the platform's app widget id key, the extra accept expects for
        // widget pins.
        widgetOptions?.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        pinRequest.accept(widgetOptions)
        LauncherUtil.onPinAccepted(this@AddItemActivity)
    }

    override val extraFlags: Int get() = 512
}
