/*
 * Puts the window's bottom system inset on a view as its bottom margin; the initial padding
 * argument is not used.
 */
package dralalio.launcher.purchase.ui

import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import dralalio.launcher.util.InitialPadding

object BottomInsetsApplier : (View, WindowInsets, InitialPadding) -> Unit {
  override fun invoke(v: View, insets: WindowInsets, initialMargins: InitialPadding) {
    // The cast throws if the view's layout params carry no margins.
    val params = v.layoutParams as ViewGroup.MarginLayoutParams
    params.bottomMargin = insets.systemWindowInsetBottom
    v.layoutParams = params
  }
}
