package unnamed

import androidx.core.view.ViewCompat

/** Files reach androidx [ViewCompat] under these names. */
typealias ElevationHelper = ViewCompat
typealias ViewTintCompat = ViewCompat
