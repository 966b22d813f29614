package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind

/**
 * @return a set of the element names of `this` descriptor
 */
public fun SerialDescriptor.elementNames(): Set<String> {
    if (this is PluginGeneratedSerialDescriptor) return elementNames
    val count = elementsCount
    val set = HashSet<String>(count)
    for (i in 0 until count) set += getElementName(i)
    return set
}

/**
 * Create new [SerialDescriptor] which delays creation until descriptor's properties are accessed
 */
fun lazyDescriptor(deferred: ResultSupplier<SerialDescriptor>) =
    object : SerialDescriptor {
        /**
         * Delegate lazy
         */
        private val lazyDelegate = lazy(deferred::invoke)

        /**
         * Delegate of this new descriptor
         */
        private fun delegate() = lazyDelegate.value

        /**
         * @see SerialDescriptor.serialName
         */
        override val serialName: String
            get() = delegate().serialName

        /**
         * @see SerialDescriptor.elementsCount
         */
        override val elementsCount: Int
            get() = delegate().elementsCount

        /**
         * @see SerialDescriptor.kind
         */
        override val kind: SerialKind
            get() = delegate().kind

        /**
         * @see SerialDescriptor.getElementName
         */
        override fun getElementName(index: Int): String =
            delegate().getElementName(index)

        /**
         * @see SerialDescriptor.getElementDescriptor
         */
        override fun getElementDescriptor(index: Int): SerialDescriptor =
            delegate().getElementDescriptor(index)

        /**
         * @see SerialDescriptor.getElementIndex
         */
        override fun getElementIndex(name: String): Int =
            delegate().getElementIndex(name)

        override fun getElementAnnotations(index: Int): List<Annotation> =
            delegate().getElementAnnotations(index)

        override fun isElementOptional(index: Int): Boolean =
            delegate().isElementOptional(index)
    }
