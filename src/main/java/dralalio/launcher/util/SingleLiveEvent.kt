/*
 * Wraps MutableLiveData so that a value set through setPendingValue reaches observers once: the
 * pending flag is raised before setValue, and each observer wrapper atomically clears it before
 * delivering.
 */
package dralalio.launcher.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Delivers a value set through [setPendingValue] to observers only once.
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    fun setPendingValue(value: T) {
        pending.set(true)
        setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        hasActiveObservers()
        super.observe(owner, Observer<T> {
            // Only the first observer to see the raised flag gets the value; any other observer
            // skips it.
            if (pending.compareAndSet(true, false)) {
                if (it != null) {
                    observer.onChanged(it)
                }
                setValue(null)
            }
        })
    }

}
