/*
 * A thread's first read of random creates its Random through initialValue; later reads on that
 * thread reuse it.
 */
package unnamed

import java.util.Random

/**
 * Supplies a per-thread [Random] instance.
 */
class RandomProvider : RandomSource() {
    private val randomHolder = RandomThreadLocal()

    override val random: Random
        get() = randomHolder.get()

    class RandomThreadLocal internal constructor() : ThreadLocal<Random>() {
        override fun initialValue(): Random {
            return Random()
        }
    }
}
