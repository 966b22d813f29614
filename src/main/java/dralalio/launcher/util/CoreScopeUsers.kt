package dralalio.launcher.util

import dralalio.launcher.core.CoreScope
import unnamed.UserHandleCache

/** The user-profile lookups (serial number <-> UserHandle) the keys here make from the core scope. */
val CoreScope.userManager: UserHandleCache
    get() = userManager
