package dralalio.launcher.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.kOF2TvIFKtk2LHW
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Delivers a value set through [setPendingValue] to observers only once.
 */
open class SingleLiveEvent<T> : kOF2TvIFKtk2LHW<T>() {

    private val pending = AtomicBoolean(false)

    fun setPendingValue(value: T) {
        pending.set(true)
        LlJiODZO5UsuilPKJX6sz6rT(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        LlJiODZO5UsuilPKJX6sz6rT()
        super.observe(owner, Observer<T> {
            if (pending.compareAndSet(true, false)) {
                if (it != null) {
                    observer.onChanged(it)
                }
                LlJiODZO5UsuilPKJX6sz6rT(null)
            }
        })
    }

}
