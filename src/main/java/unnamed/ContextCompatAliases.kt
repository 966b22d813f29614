package unnamed

import androidx.core.content.ContextCompat

/** Files reach androidx [ContextCompat] under these names. */
typealias ActivityStarter = ContextCompat
typealias ResourceStrings = ContextCompat
typealias ResourceColors = ContextCompat
