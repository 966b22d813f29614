package unnamed

/** The spring of the scrollbar's and the resize handles' animations, from androidx.dynamicanimation. */
typealias SpringConfig = androidx.dynamicanimation.animation.SpringForce
