package dralalio.launcher.sesame

import android.content.Context
import androidx.core.content.ContextCompat

import dralalio.launcher.R

/**
 * The search icon of Sesame's suggestions and of the store search, on a badge in the colors of
 * Sesame's shortcuts.
 */
class SesameDrawable(context: Context) : IconBadgeDrawable(
        context,
        context.getDrawable(R.drawable.ic_outline_search_24dp)!!.mutate(),
        ContextCompat.getColor(context, R.color.sesame_shortcut_foreground_color),
        ContextCompat.getColor(context, R.color.sesame_shortcut_background_color)
)
