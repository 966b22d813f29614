package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes

/** Loads drawables from resources, vectors included: AppCompat's resources. */
typealias DrawableLoader = androidx.appcompat.content.res.AppCompatResources

/** A drawable that draws another one. */
typealias WrappingDrawable = android.graphics.drawable.DrawableWrapper

/** Choosing the icon of an item from an icon pack: its screen. */
typealias IconConfigUpdate = SelectCustomIconScreen

/** The drawable [resId] of [context]'s resources. */
fun loadDrawable(context: Context, @DrawableRes resId: Int): Drawable = DrawableLoader.getDrawable(context, resId)!!

/** The search of a pack's icons, which shows what [SearchCustomIconTask] finds. */
typealias IconStore = CustomIconSearch
