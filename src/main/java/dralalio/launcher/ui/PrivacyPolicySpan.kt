/*
 * Clickable text span that opens the privacy policy page in a custom tab and draws its text
 * fake-bold in the app's light blue colour.
 */
package dralalio.launcher.ui

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.util.UrlLauncher

class PrivacyPolicySpan(private val context: Context) : ClickableSpan() {

    override fun onClick(widget: View) {
        UrlLauncher.openInCustomTab(context, "https://vendor.example/privacy")
    }

    override fun updateDrawState(paint: TextPaint) {
        paint.color = ContextCompat.getColor(
            context,
            R.color.niagara_light_blue
        )
        paint.isFakeBoldText = true
    }
}
