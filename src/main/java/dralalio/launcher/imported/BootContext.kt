package dralalio.launcher.imported

/** The name ImmersiveActivity uses for [GradientDrawables] (its scrim drawables). */
typealias BootContext = GradientDrawables
