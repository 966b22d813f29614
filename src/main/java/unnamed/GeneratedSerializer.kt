/*
 * A serializer that can also list the serializers of its children.
 */
package unnamed

import kotlinx.serialization.KSerializer

interface GeneratedSerializer<T> : KSerializer<T> {

	fun childSerializers(): Array<KSerializer<*>>
}
