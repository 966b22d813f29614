/*
 * Wraps an okio Source, passing close, timeout and toString through to it and leaving read to
 * subclasses.
 */
package unnamed

import java.io.IOException
import okio.Source
import okio.Timeout

abstract class AbstractDelegate(
  val delegate: Source) : Source {

  @Throws(IOException::class)
  override fun close() =
    delegate.close()

  override fun timeout(): Timeout =
    delegate.timeout()

  override fun toString(): String =
    "${javaClass.simpleName}($delegate)"

}
