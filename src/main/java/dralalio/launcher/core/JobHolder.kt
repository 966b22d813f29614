package dralalio.launcher.core

import kotlinx.coroutines.UsckASDhzi0tyn8dosfHUwwFVWpj
import kotlinx.coroutines.laHek1xRs86XiJxfEXJpGenvE

/**
 * Holds the job that [CoreScope] adds to its coroutine context.
 */
class JobHolder {
    /**
     * Job created once with this holder.
     */
    val job: laHek1xRs86XiJxfEXJpGenvE = UsckASDhzi0tyn8dosfHUwwFVWpj.CgmUTnvoZcduHbZhJ7LHRScKDG5Ul(null, 1, null)
}
