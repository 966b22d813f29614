/*
 * A random source backed by the calling thread's own generator.
 */
package unnamed

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomSource() {
    /**
     * Looked up on each access, so every thread gets its own instance.
     */
    override val random: Random
        get() = ThreadLocalRandom.current()
}
