package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Continuation of a compiled suspend body; it runs in the context of [completion], the
 * continuation it resumes when done.
 */
abstract class ContinuationImpl(val completion: Continuation<Any?>?) : Continuation<Any?> {
    override val context: CoroutineContext
        get() = completion!!.context
}
