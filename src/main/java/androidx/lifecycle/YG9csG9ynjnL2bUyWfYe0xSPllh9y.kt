/*
 * Abstract CoroutineScope; concrete subclasses must supply the coroutineContext property.
 */
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope

abstract class YG9csG9ynjnL2bUyWfYe0xSPllh9y : CoroutineScope
