package unnamed

import android.view.View
import android.view.WindowInsets
import dralalio.launcher.util.InitialPadding

/**
 * Function that applies the [WindowInsets.systemWindowInsetBottom] to the bottom padding of [view], adding it to the
 * [InitialPadding].
 */
object InsetPaddingApplier: (View, WindowInsets, InitialPadding) -> Unit {
    override fun invoke(view: View, insets: WindowInsets, initial: InitialPadding) {
        view.setPadding(
                view.paddingLeft,
                view.paddingTop,
                view.paddingRight,
                initial.bottom + insets.systemWindowInsetBottom
        )
    }
}
