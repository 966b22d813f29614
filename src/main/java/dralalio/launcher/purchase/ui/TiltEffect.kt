/*
 * Rotates a target view about X and Y from two inputs: the game rotation vector sensor and finger
 * drags on a touch container. Sensor angle changes build up roll and pitch, drags set the baseRoll
 * and tiltY offsets, and applyTilt turns their sums into view rotation. When the finger lifts, or
 * the device stays still past a deadline, all offsets reset and two springs swing the view back,
 * keeping any fling speed. Sensor events are ignored until both springs end. start and stop
 * register and unregister the listener once each.
 */
package dralalio.launcher.purchase.ui

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import dralalio.launcher.util.FavoritesLayoutMetrics
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/**
 * Makes a view to tilts itself depending on the orientation of the device
 */
class TiltEffect(
  private val context: Context,
  private val targetView: View,
  private val touchContainer: ViewGroup
): SensorEventListener, DynamicAnimation.OnAnimationEndListener {
  companion object

  private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
  private val sensor      = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)
  private val rotationMatrix  = FloatArray(9)
  private val orientation     = FloatArray(3)
  /**
   * Holds the previous rotation matrix. getAngleChange compares the current matrix against it, and
   * the current matrix is then copied in.
   */
  private val deltaAngles     = FloatArray(9)

  private var roll             = 0f
  private var lastTimestamp   = 0L
  /**
   * Sensor timestamp in nanoseconds after which rest triggers a spring-back; -1 means no motion
   * since the last release.
   */
  private var settleDeadline  = -1L
  /**
   * True from release until both springs end; sensor input is dropped meanwhile.
   */
  private var settling        = false
  private var registered      = false
  /**
   * False while a finger is down, so rest cannot spring the view back mid-drag.
   */
  private var flingEnabled    = true
  private var baseRoll         = 0f
  private var tiltY        = 0f
  private var pitch          = 0f
  private var velocityTracker = VelocityTracker.obtain()
  private val pitchSpring: SpringAnimation
  private val rollSpring: SpringAnimation
  private var maxFlingVelocity = 0f

  init {
    // Both animations share one spring configuration
    val springConfig = SpringForce(0f).apply {
      // Rest position is 0, and damping of 0.5 lets the view overshoot and wobble before it
      // settles.
      setDampingRatio(0.5f)
      setStiffness(200f)
    }
    pitchSpring = SpringAnimation(targetView, DynamicAnimation.ROTATION_X).apply {
      setSpring(springConfig)
      addEndListener(this@TiltEffect)
      // Caps the animated rotation at ±25 degrees, wider than the ±18 that applyTilt can produce.
      setMinValue(-25f)
      setMaxValue(25f)
    }
    rollSpring = SpringAnimation(targetView, DynamicAnimation.ROTATION_Y).apply {
      setSpring(springConfig)
      addEndListener(this@TiltEffect)
      setMinValue(-25f)
      setMaxValue(25f)
    }

    val density = FavoritesLayoutMetrics.getDensity(context)

    maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity.toFloat()

    touchContainer.setOnTouchListener( object  : View.OnTouchListener{
      private var startX = 0f
      private var startY = 0f
      private var startBaseRoll = 0f
      private var startTiltY = 0f

      override fun onTouch(v: View, event: MotionEvent): Boolean {
        velocityTracker.addMovement(event)
        when(event.action) {
          MotionEvent.ACTION_DOWN -> {
            startX     = event.x
            startY     = event.y
            startBaseRoll   = baseRoll
            startTiltY  = tiltY
            pitchSpring.cancel()
            rollSpring.cancel()
            flingEnabled = false
          }

          MotionEvent.ACTION_MOVE -> {
            // Each pixel of drag adds 0.0025 radians, divided by density, and horizontal drag is
            // negated. With density 2, a 100 px drag right changes tiltY by -0.125.
            val yaw = (event.x - startX) * -0.0025f
            val dragPitch  = (event.y - startY) * 0.0025f
            baseRoll   = startBaseRoll + dragPitch / density
            tiltY    = startTiltY + yaw / density
            applyTilt()
          }

          MotionEvent.ACTION_UP,
          MotionEvent.ACTION_CANCEL -> {
            // Pixels per second, capped at the system maximum fling velocity, then scaled by the
            // drag factor times 5 into a spring start velocity.
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity)
            release(
              velocityTracker.xVelocity * -0.0025f * 5.0f,
              velocityTracker.yVelocity * 0.0025f * 5.0f)
            flingEnabled = true
          }
        }
        return true
      }

    })
  }

  override fun onSensorChanged(event: SensorEvent?) {
    if (settling || event == null || event.sensor.type != Sensor.TYPE_GAME_ROTATION_VECTOR) {
      return
    }
    SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
    SensorManager.getAngleChange(orientation, rotationMatrix, deltaAngles)

    rotationMatrix.copyInto(deltaAngles)

    val totalDelta = hypot(orientation[1].toDouble(), orientation[2].toDouble()) / abs(event.timestamp - lastTimestamp)

    // On the first event only the timestamp is stored, so it applies no rotation.
    if (lastTimestamp == 0L) {
      if (orientation[0] == 0f && orientation[1] == 0f) {
        return
      }
      lastTimestamp = event.timestamp
      return
    }

    lastTimestamp = event.timestamp

    // 2e-10 radians per nanosecond is 0.2 radians per second.
    if (totalDelta < 2e-10) {
      // Device is at rest: spring back once the settle deadline has passed
      if (settleDeadline != -1L && settleDeadline < event.timestamp && flingEnabled) {
        release(0f, 0f)
      }
      return
    }

    // Motion pushes the rest deadline 100 ms, in nanoseconds, ahead.
    settleDeadline = event.timestamp + 100_000_000
    // Changes are subtracted, so the view turns against the device's rotation.
    roll    -= orientation[1]
    pitch   -= orientation[2]

    applyTilt()
  }

  // Clamps the angle to +-45 degrees and maps it to a small rotation in degrees
  private fun applyTilt() {
    // The sum is clamped to ±π/4, doubled, passed to sine and scaled by 18 degrees. For example,
    // 0.3 rad gives sin(0.6)*18, about 10.2 degrees.
    targetView.rotationX = (sin(max(-0.7853982f, min(roll + baseRoll, 0.7853982f)) * 2.0) * 0.1 * 180).toFloat()
    targetView.rotationY = (sin(max(-0.7853982f, min(pitch + tiltY, 0.7853982f)) * 2.0) * 0.1 * 180).toFloat()
  }

  fun stop() {
    if (!registered) {
      return
    }
    registered = false
    sensorManager.unregisterListener(this)
    // Drops samples from any earlier gesture.
    velocityTracker.clear()
  }

  fun start() {
    if (registered) {
      return
    }
    registered = true
    if (sensor != null) {
      // The sampling period is 50,000 microseconds, which is 50 ms.
      sensorManager.registerListener(this, sensor, 50_000)
    }
    velocityTracker.clear()
  }

  override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

  override fun onAnimationEnd(animation: DynamicAnimation<*>, canceled: Boolean, value: Float, velocity: Float) {
    // Each spring calls this when it ends, so settling clears only once the other has stopped too.
    if (!rollSpring.isRunning && !pitchSpring.isRunning) {
      settling = false
    }
  }

  private fun release(velX: Float, velY: Float) {
    // With the offsets zeroed, tilt after the springs finish starts again from level.
    baseRoll         = 0f
    tiltY          = 0f
    roll             = 0f
    pitch            = 0f
    deltaAngles.fill(0f)
    pitchSpring.setStartVelocity(velY)
    // Horizontal fling drives the Y-axis spring and vertical fling the X-axis spring, matching the
    // drag mapping.
    rollSpring.setStartVelocity(velX)
    pitchSpring.start()
    rollSpring.start()
    settleDeadline = -1L
    settling       = true
  }
}

/** The tilt of the Pro card ([ProUnlockedBackground]). */
typealias BackgroundAnimator = TiltEffect
