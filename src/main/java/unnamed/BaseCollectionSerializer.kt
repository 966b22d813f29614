package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.CompositeDecoder

/**
 * Serializer of a collection that is read into a Builder; subclasses say how the collection is
 * sized, iterated and filled.
 */
abstract class BaseCollectionSerializer<Element, Collection, Builder> : KSerializer<Collection> {
    protected abstract fun collectionSize(value: Collection): Int

    protected abstract fun collectionIterator(value: Collection): Iterator<Element>

    protected abstract fun readElement(decoder: CompositeDecoder, index: Int, builder: Builder, checkIndex: Boolean)

    protected abstract fun readElements(decoder: CompositeDecoder, builder: Builder, startIndex: Int, size: Int)
}
