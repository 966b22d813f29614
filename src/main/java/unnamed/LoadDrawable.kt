package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources

/** The drawable [resId] of [context]'s resources. */
fun loadDrawable(context: Context, @DrawableRes resId: Int): Drawable = AppCompatResources.getDrawable(context, resId)!!
