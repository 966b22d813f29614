/*
 * Adapts a Kotlin function into a View.OnClickListener and passes each clicked view straight to
 * it.
 */
package dralalio.launcher.stream

import android.view.View

class DelegatingClickListener(
        private val delegate: (View) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View) = delegate(view)
}
