/*
 * Adds RootComponent helpers that pass its pageManager to PageSpans, and an Int color helper that
 * swaps only the alpha.
 */
package unnamed

fun RootComponent.calculateSpanCount(
  minWidthResId: Int? = null,
  preferredSpansDimRedId: Int? = null,
  preferredSpan: ResultSupplier<Int>? = null
) =
  PageSpans.calculateSpanCount(pageManager, minWidthResId, preferredSpansDimRedId, preferredSpan)

fun RootComponent.getLayoutSpans(spans: IntArray, transform: ((Int) -> Int)? = null) =
  PageSpans.getLayoutSpans(pageManager, spans, transform)

/**
 * The alpha is 255 times value, truncated toward zero: 0.5 gives 127.5, which becomes 127.
 */
fun Int.withAlpha(value: Float): Int = android.graphics.Color.argb(
  (255f * value).toInt(),
  android.graphics.Color.red(this),
  android.graphics.Color.green(this),
  android.graphics.Color.blue(this)
)
