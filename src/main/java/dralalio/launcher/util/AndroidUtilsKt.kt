/*
 * Extension helpers for an Android launcher: theme attribute lookup, window insets, launch
 * intents, locale script checks, address labels, JWT checks, error reporting, strict-mode setup,
 * billing and purchase log strings, spring animations, layout waits and small collection and text
 * utilities. Most functions are independent one-liners. setInsetsListener captures the view's
 * padding with getPaddingInsets and then calls requestInsetsWhenAttached. The locale checks share
 * getLocaleScript, verifyJwt starts from getDidFromJwt, and withSpring delegates to
 * applySpringForce.
 */
package dralalio.launcher.util

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.icu.util.ULocale
import android.location.Address
import android.os.LocaleList
import android.os.StrictMode
import android.util.Base64
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.auth0.android.jwt.JWT
import java.util.Locale
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import unnamed.ErrorReporter
import unnamed.SignatureVerifier

fun AppWidgetProviderInfo.isHiddenFromPicker(): Boolean {
    // The widget-features field is only read on API 28 and up, so older devices always get false;
    // masking with the flag and comparing tests that one bit.
    return VersionChecks.sdkAtLeast28 && (widgetFeatures and AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER) == AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER
}

/**
 * The caller may pass a TypedValue to reuse it across lookups; the boolean from resolveAttribute
 * is not checked here.
 */
fun Context.resolveAttributeResourceId(@AttrRes attr: Int, value: TypedValue = TypedValue(), resolveRefs: Boolean = true): Int {
    theme.resolveAttribute(attr, value, resolveRefs)
    return value.resourceId
}

/**
 * getDimension scales by display metrics, e.g. an attribute of 8dp at density 2.0 returns 16f.
 */
fun Context.resolveAttributeDimension(@AttrRes attr: Int, value: TypedValue = TypedValue(), resolveRefs: Boolean = true): Float {
    theme.resolveAttribute(attr, value, resolveRefs)
    return value.getDimension(resources.displayMetrics)
}

/**
 * Returns the raw data word, such as a color int for a color attribute.
 */
fun Context.resolveAttributeData(@AttrRes attr: Int, value: TypedValue = TypedValue(), resolveRefs: Boolean = true): Int {
    theme.resolveAttribute(attr, value, resolveRefs)
    return value.data
}

/**
 * A detached view has no window to dispatch insets from, so the request waits for attach; the
 * listener removes itself, so it runs once.
 */
fun View.requestInsetsWhenAttached() {
    if (isAttachedToWindow) requestApplyInsets()
    else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                v.requestApplyInsets()
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }
}

/**
 * NEW_TASK with CLEAR_TASK starts the activity in a fresh task, replacing an existing one; the
 * same intent is returned for chaining.
 */
fun Intent.addLaunchFlags(taskOnHome: Boolean = true): Intent {
    addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    )

    if (taskOnHome) {
        // TASK_ON_HOME puts the home task behind the new one, so back returns to home.
        addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME)
    }
    return this
}

/** [Intent.addLaunchFlags] for callers that pass the intent. */
@JvmName("addLaunchFlagsTo")
fun addLaunchFlags(intent: Intent, taskOnHome: Boolean = true): Intent = intent.addLaunchFlags(taskOnHome)

/**
 * A locale such as "ar" with no explicit script still resolves to "Arab" through likely subtags in
 * getLocaleScript.
 */
fun Locale.isArabicLocale(): Boolean = getLocaleScript(this) == "Arab"

fun Locale.isCyrillicLocale(): Boolean = getLocaleScript(this) == "Cyrl"

/**
 * Korean is decided by language code alone, not by script.
 */
fun Locale.isKoreanLocale(): Boolean = "ko" == this.language

fun Context.getDimensionSize(@DimenRes res: Int) = resources.getDimension(res)

/**
 * Padding is captured before any insets are applied, so listeners can add insets to the original
 * values instead of stacking them.
 */
private fun View.getPaddingInsets() = InitialPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)

/**
 * Takes the first non-null field in this order, ending with the first address line.
 */
fun Address.addressLabel() = locality ?: subLocality ?: featureName ?: thoroughfare
?: subAdminArea ?: adminArea ?: firstAddressLine()

fun Address.firstAddressLine() = getAddressLine(0)

/**
 * A missing or non-string "did" claim becomes an empty string through orEmpty.
 */
fun JWT.getDidFromJwt(): String = getClaim("did").asString().orEmpty()

/**
 * Checks run in order: did match, issuer, then signature. Any failure throws, and success returns
 * the same JWT for chaining.
 */
@Throws(DIDException::class, SIException::class)
fun JWT.verifyJwt(verifier: SignatureVerifier.Verifier): JWT {
    if (this.getDidFromJwt() != verifier.did) throw DIDException()
    if (this.issuer != "launcher-backend")
        throw SIException("issuer invalid.")
    // The signature covers the token text before the last dot, e.g. "a.b.c" gives i = 3 and signed
    // bytes "a.b".
    val i = this.toString().lastIndexOf('.')
    if (i < 0)
        throw SIException("JWT invalid.")
    val signature = try {
        // JWT signatures use URL-safe Base64 without padding or line breaks, so these flags are
        // required.
        Base64.decode(this.signature, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
    } catch (e: IllegalArgumentException) {
        throw SIException(
                "Received bytes didn't correspond to a valid Base64 encoded string.",
                e
        )
    }
    val verify = SignatureVerifier.verifySignature(
            verifier.publicKey,
            this.toString().substring(0, i).toByteArray(),
            signature
    )
    if (!verify)
        throw SIException("Signature verification failed.")

    return this
}

fun Throwable.reportError(msg: String? = null) = ErrorReporter.reportException(this, msg)

/**
 * Same as the overload above, but passes the context to the reporter.
 */
fun Throwable.reportError(context: Context, msg: String? = null) = ErrorReporter.reportExceptionWithContext(context, this, msg)

fun StrictMode.VmPolicy.Builder.enableStrictModeDetections(): StrictMode.VmPolicy.Builder {
    detectLeakedSqlLiteObjects()
    detectActivityLeaks()
    detectLeakedClosableObjects()
    detectLeakedRegistrationObjects()
    detectFileUriExposure()
    // Each detection is gated by an SDK check, because those builder methods only exist from that
    // API level.
    if (VersionChecks.sdkAtLeast23) {
        detectCleartextNetwork()
    }
    if (VersionChecks.sdkAtLeast26) {
        detectContentUriWithoutPermission()
    }
    if (VersionChecks.sdkAtLeast29) {
        detectCredentialProtectedWhileLocked()
    }
    return this
}

/**
 * With a null debug message and code 0 this gives "Billing code 0: no message provided".
 */
fun BillingResult.billingResultMessage() = "Billing code $responseCode: ${debugMessage
?: "no message provided"}"

/**
 * Only the first 10 characters of the purchase token go into the string.
 */
fun Purchase.purchaseToString() =
        "Purchase(purchaseToken='${purchaseToken.take(10)}', sku='$sku', " +
                "purchaseTime=$purchaseTime, orderId='$orderId', isAcknowledged='$isAcknowledged', " +
                "isAutoRenewing='$isAutoRenewing', purchaseState='$purchaseState'"

/**
 * A new SpringForce replaces any existing one, so its final position must be set afterwards.
 */
fun SpringAnimation.withSpring(stiffness: Float = SpringForce.STIFFNESS_LOW, dampingRatio: Float = SpringForce.DAMPING_RATIO_NO_BOUNCY) =
        applySpringForce(SpringForce().apply {
            this.stiffness = stiffness
            this.dampingRatio = dampingRatio
        })

fun SpringAnimation.applySpringForce(spring: SpringForce) =
        apply { this.spring = spring }

// Not cancellable: the end listener stays registered until the animation ends.
suspend fun SpringAnimation.awaitSpringAnimationEndUncancellable() {
    // Without this check an animation that already stopped would leave the coroutine waiting for
    // an end event.
    if (!isRunning) return
    suspendCoroutine<Unit> { cont ->
        addEndListener(object : DynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(
                    animation: DynamicAnimation<out DynamicAnimation<*>>?,
                    canceled: Boolean,
                    value: Float,
                    velocity: Float
            ) {
                // The listener removes itself before resuming, so a later run of the same
                // animation does not resume again.
                this@awaitSpringAnimationEndUncancellable.removeEndListener(this)
                cont.resume(Unit)
            }
        })
    }
}

suspend fun SpringAnimation.awaitSpringAnimationEnd() {
    if (!isRunning) return
    // Cancellation removes the end listener, so a cancelled caller leaves nothing attached to the
    // animation.
    suspendCancellableCoroutine<Unit> { cont ->
        val listener = object : DynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(
                    animation: DynamicAnimation<out DynamicAnimation<*>>?,
                    canceled: Boolean,
                    value: Float,
                    velocity: Float
            ) {
                this@awaitSpringAnimationEnd.removeEndListener(this)
                cont.resume(Unit)
            }
        }
        cont.invokeOnCancellation { this.removeEndListener(listener) }
        addEndListener(listener)
    }
}

/**
 * Returns the started ViewPropertyAnimator, which animates from the current alpha to 1 over 300
 * ms.
 */
fun View.fadeIn() =
        animate()
                .alpha(1f)
                .setDuration(300L)
                .setInterpolator(AnimationHelper.getFadeInInterpolator())

suspend fun View.awaitLaidOut() {
    // A view already laid out returns at once, because no further global layout may come.
    if (isLaidOut) return
    suspendCancellableCoroutine<Unit> { cont ->
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // One-shot: removed on the first global layout, then resumes the coroutine.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                cont.resume(Unit)
            }
        }
        cont.invokeOnCancellation { viewTreeObserver.removeOnGlobalLayoutListener(listener) }
        viewTreeObserver.addOnGlobalLayoutListener(listener)
    }
}

/**
 * Each inset pass gets the same initial padding. Insets are returned unconsumed, so child views
 * still receive them.
 */
fun View.setInsetsListener(listener: (v: View, windowInsets: WindowInsets, initialPadding: InitialPadding) -> Unit) {
    val initialPadding = getPaddingInsets()
    setOnApplyWindowInsetsListener { v, insets ->
        listener(v, insets, initialPadding)
        insets
    }
    requestInsetsWhenAttached()
}

fun Drawable.tintDrawable(@ColorInt color: Int) {
    // Clearing the tint list first lets the single color replace any earlier state-based tint.
    setTintList(null)
    setTint(color)
}

/**
 * An empty script falls back to the script that ICU infers for the locale.
 */
private fun getLocaleScript(locale: Locale) =
        locale.script.ifEmpty { ULocale.addLikelySubtags(ULocale.forLocale(locale)).script }

/**
 * Copies the entries into a read-only List in index order.
 */
fun LocaleList.localeListToList() = List(size()) { this[it] }

/**
 * Returns a string corresponding to the code point at a given index of a char sequence.
 * This will either be a single-character string containing the char at that index,
 * or a two-character string containing a surrogate pair if the char is a high surrogate.
 */
fun CharSequence.codePointStringAt(codePointAt: Int): String {
    // If this index won't make a valid surrogate pair, just return the string at this index
    if (codePointAt + 2 > this.length) return this[codePointAt].toString()
    // If the character at this index is a high surrogate, it might be half of a surrogate pair,
    // so try and read the full code point
    val value = Character.codePointAt(this, codePointAt)
    // A BMP code point is one char. Otherwise both surrogates are rebuilt, e.g. U+1F600 at index 0
    // of a two-char string gives both chars.
    if (Character.isBmpCodePoint(value)) return this[codePointAt].toString()
    return StringBuilder(2)
            .append(Character.highSurrogate(value))
            .append(Character.lowSurrogate(value)).toString()
}

/**
 * Returns a new list and leaves the receiver unchanged, e.g. [2, 3].prepended(1) gives [1, 2, 3].
 */
fun <T> List<T>.prepended(item: T): MutableList<T> = mutableListOf<T>().apply {
    add(item)
    addAll(this@prepended)
}

/**
 * The finally block recycles the array even if the block throws, so the block must not keep a
 * reference to it.
 */
inline fun Context.withStyledAttributes(attrs: IntArray, block: TypedArray.() -> Unit) {
    val array = obtainStyledAttributes(attrs)
    try {
        array.block()
    } finally {
        array.recycle()
    }
}

/** [withStyledAttributes] with the context as its first argument. */
@JvmName("withStyledAttributesOf")
fun withStyledAttributes(context: Context, attrs: IntArray, block: TypedArray.() -> Unit) =
    context.withStyledAttributes(attrs, block)

fun Context.getDensity() = resources.displayMetrics.density

/**
 * Only ASCII A–Z count, so 'É' returns false.
 */
fun Char.isAsciiUppercase() = this in 'A'..'Z'

/**
 * A view at screen position (10, 20) of size 100×50 gives Rect(10, 20, 110, 70).
 */
fun View.getScreenBounds(): Rect {
    val ints = intArrayOf(0, 0)
    getLocationOnScreen(ints)
    return Rect(ints[0], ints[1], ints[0] + width, ints[1] + height)
}

/**
 * Adds new views at the end or removes trailing ones, e.g. 5 children with desiredCount 3 calls
 * removeViews(3, 2).
 */
inline fun ViewGroup.ensureChildCount(desiredCount: Int, createView: () -> View) {
    val difference = desiredCount - childCount
    if (difference == 0) return
    if (difference > 0) for (i in 0 until difference) addView(createView()) else removeViews(desiredCount, -difference)
}
