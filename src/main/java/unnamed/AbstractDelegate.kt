package unnamed

import java.io.IOException

abstract class AbstractDelegate(
  val delegate: ClosableSource) : ClosableSource {

  @Throws(IOException::class)
  override fun close() =
    delegate.close()

  override fun timeout(): Payload =
    delegate.timeout()

  override fun toString(): String =
    "${javaClass.simpleName}($delegate)"

}
