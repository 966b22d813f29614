package unnamed

/** The spring animations of the scrollbar and the resize handles, from androidx.dynamicanimation. */
typealias SpringAnimation = androidx.dynamicanimation.animation.SpringAnimation
typealias SpringConfig = androidx.dynamicanimation.animation.SpringForce
