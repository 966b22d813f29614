/*
 * Text view that, while being constructed, takes its typeface from the app preferences and, unlike
 * the bold variant, passes no style.
 */
package dralalio.launcher.util

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import dralalio.launcher.core.LauncherApplication

class CustomTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        val coreScope = LauncherApplication.getCoreScope(context)
        typeface = coreScope.appPreferences.getTypeface()
    }

}
