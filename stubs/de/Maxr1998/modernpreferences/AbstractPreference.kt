// Stand-in for de.Maxr1998.modernpreferences.AbstractPreference (ModernAndroidPreferences, not served by
// Maven Central): the attributes preferences and screen builders share, with the setter styles the
// launcher's settings files call.
package de.Maxr1998.modernpreferences

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

abstract class AbstractPreference internal constructor(val key: String) {
    @StringRes
    var titleRes: Int = -1
    var title: CharSequence = ""

    @StringRes
    var summaryRes: Int = -1
    var summary: CharSequence? = null

    @DrawableRes
    var iconRes: Int = -1

    @StringRes
    var badgeRes: Int = -1
    var badge: CharSequence? = null

    var visible = true

    /** The icon as a drawable resource, like [iconRes]. */
    var icon: Int
        get() = iconRes
        set(value) {
            iconRes = value
        }

    /** The title as text, like [title]. */
    var titleText: CharSequence
        get() = title
        set(value) {
            title = value
        }

    fun setTitle(@StringRes res: Int) {
        titleRes = res
    }

    fun title(@StringRes res: Int) {
        titleRes = res
    }

    fun title(): CharSequence = title

    fun titleRes(): Int = titleRes

    fun key(): String = key

    fun setSummary(@StringRes res: Int) {
        summaryRes = res
    }

    fun setSummary(text: String?) {
        summaryRes = -1
        summary = text
    }

    fun summary(@StringRes res: Int) {
        summaryRes = res
    }

    fun summary(text: CharSequence?) {
        summaryRes = -1
        summary = text
    }

    @JvmName("setIconResource")
    fun setIcon(@DrawableRes res: Int) {
        iconRes = res
    }

    fun icon(@DrawableRes res: Int) {
        iconRes = res
    }

    fun setBadge(@StringRes res: Int) {
        badgeRes = res
    }

    @JvmName("setVisibleValue")
    fun setVisible(value: Boolean) {
        visible = value
    }

    fun resolveTitle(context: Context): CharSequence =
        if (titleRes != -1) context.getText(titleRes) else title

    fun resolveSummary(context: Context): CharSequence? =
        if (summaryRes != -1) context.getText(summaryRes) else summary

    fun resolveBadge(context: Context): CharSequence? =
        if (badgeRes != -1) context.getText(badgeRes) else badge

    /** Takes over the attributes of [other], as a screen does from its builder. */
    protected fun copyAttributes(other: AbstractPreference) {
        titleRes = other.titleRes
        title = other.title
        summaryRes = other.summaryRes
        summary = other.summary
        iconRes = other.iconRes
        badgeRes = other.badgeRes
        badge = other.badge
        visible = other.visible
    }
}
