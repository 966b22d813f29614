/*
 * Holds one connection pool on the shared task runner, keeping at most 5 idle connections alive 5
 * minutes by default.
 */
package unnamed

import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.connection.RealConnectionPool
import java.util.concurrent.TimeUnit

class ConnectionPoolHolder(
  maxIdleConnections: Int = 5,
  keepAliveDuration: Long = 5,
  timeUnit: TimeUnit = TimeUnit.MINUTES
) {

  val pool = RealConnectionPool(TaskRunner.INSTANCE, maxIdleConnections, keepAliveDuration, timeUnit)

}
