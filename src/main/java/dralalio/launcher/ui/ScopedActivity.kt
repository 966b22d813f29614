/*
 * Gives subclasses a main-thread coroutine scope whose running coroutines are cancelled each time
 * the activity stops.
 */
package dralalio.launcher.ui

import androidx.appcompat.app.AppCompatActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren

/**
 * An activity which launches its coroutines within its own scope.
 */
abstract class ScopedActivity : AppCompatActivity(), CoroutineScope {

    private val scope = MainScope()

    override fun onStop() {
        // Cancels the children rather than the scope itself, so new coroutines can still be
        // launched after the activity restarts.
        coroutineContext.cancelChildren()
        super.onStop()
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

}
