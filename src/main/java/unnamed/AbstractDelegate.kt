package unnamed

import java.io.IOException

abstract class AbstractDelegate(
  val delegate: ClosableSource) : ClosableSource {

  @Throws(IOException::class)
  override fun close() =
    delegate.close()

  override val payload: Payload
    get() = delegate.payload

  override fun toString(): String =
    "${javaClass.simpleName}($delegate)"

}
