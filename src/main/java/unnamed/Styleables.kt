package unnamed

/** The app's styleable arrays, under the name its callers import. */
typealias Styleables = dralalio.launcher.R.styleable
