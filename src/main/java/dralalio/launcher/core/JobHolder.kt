package dralalio.launcher.core

import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CompletableJob

/**
 * Holds the job that [CoreScope] adds to its coroutine context.
 */
class JobHolder {
    /**
     * Job created once with this holder.
     */
    val job: CompletableJob = SupervisorJob()
}
