package unnamed

import androidx.appcompat.content.res.AppCompatResources

/** Loads drawables by id, vectors included. */
typealias DrawableLoader = AppCompatResources
