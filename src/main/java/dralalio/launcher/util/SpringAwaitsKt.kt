package dralalio.launcher.util

import androidx.dynamicanimation.animation.SpringAnimation

// Waiting for a spring to come to rest, under the names the files use; see awaitSpringAnimationEnd.

suspend fun SpringAnimation.awaitSpringAnimationFinished() = awaitSpringAnimationEnd()

suspend fun SpringAnimation.awaitSpringSettled() = awaitSpringAnimationEnd()

suspend fun awaitSpringAnimationStop(animation: SpringAnimation) = animation.awaitSpringAnimationEnd()
