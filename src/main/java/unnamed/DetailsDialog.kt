package unnamed

import android.graphics.drawable.Drawable
import android.widget.ImageView

import dralalio.launcher.ui.HomeActivity

import kotlinx.coroutines.sAUqxlbMQwQyj7
import kotlinx.coroutines.withContext

suspend fun AppDetailsDialog.loadImage(
    iv: ImageView,
    activity: HomeActivity,
    small: Boolean
) {
    // The icon loads inside withContext; the view is only updated after it returns.
    val drawable = withContext(sAUqxlbMQwQyj7.LlJiODZO5UsuilPKJX6sz6rT()) {
        itemInfo.loadIcon()
    }
    iv.setImageDrawable(drawable as Drawable)
}
