package dralalio.launcher.sesame

import android.content.Context

import androidx.annotation.ColorInt

import dralalio.launcher.R

import unnamed.ActivityStarter

class SmallCircleDrawable(
        context: Context,
        @ColorInt
        color: Int = ActivityStarter.getColor(context, R.color.grey_100)
) : CircleDrawable(context, color) {

        override val radiusScale get() = 0.3f

}
