/*
 * Serializes a collection by opening a sized collection, writing each element with one element
 * serializer, then closing it. Decoding reads elements in order and passes each to the subclass's
 * insert along with its index.
 */
package unnamed

import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

public sealed class CollectionSerializer<Element : Any?, Collection, Builder>(
  private val element: KSerializer<Element>
) : BaseCollectionSerializer<Element, Collection, Builder>() {
  val childSerializers: Array<KSerializer<*>> = arrayOf(element)

  override abstract val descriptor: SerialDescriptor
  final override fun readElements(
    decoder: CompositeDecoder,
    builder: Builder,
    startIndex: Int,
    size: Int
  ) {
    // A negative size means the count is unknown, and require throws IllegalArgumentException.
    // With startIndex 0 and size 3, indices 0, 1 and 2 are read.
    require(size >= 0) { "Size must be known in advance when using READ_ALL" }
    for (index in 0 until size) {
      readElement(decoder, startIndex + index, builder, false)
    }
  }

  abstract fun insert(builder: Builder, index: Int, element: Element)

  public override fun serialize(encoder: Encoder, value: Collection) {
    val size = collectionSize(value)
    val compositeOutput = encoder.beginCollection(descriptor, size)
    val iterator = collectionIterator(value)
    // Exactly collectionSize elements are pulled from the iterator, and each is written at its
    // position in the descriptor.
    for (index in 0 until size) {
      compositeOutput.encodeSerializableElement(descriptor, index, element, iterator.next())
    }
    compositeOutput.endStructure(descriptor)
  }

  override fun readElement(
    decoder: CompositeDecoder,
    index: Int,
    builder: Builder,
    checkIndex: Boolean
  ) {
    // The decoded element goes to insert at the same index it was read from.
    insert(builder, index, decoder.decodeSerializableElement(descriptor, index, element))
  }
}
