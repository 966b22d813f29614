package dralalio.launcher.sesame

import android.content.Context
import dralalio.launcher.R
import dralalio.launcher.util.ColorResolver

/** The badge of Sesame's search suggestions: its icon in the colours of the Sesame shortcuts. */
class SesameDrawable(context: Context) : IconBadgeDrawable(
    context,
    context.getDrawable(R.drawable.ic_outline_sesame_24dp)!!.mutate(),
    ColorResolver.getColor(context, R.color.sesame_shortcut_foreground_color),
    ColorResolver.getColor(context, R.color.sesame_shortcut_background_color),
)
