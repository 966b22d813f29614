/*
 * Shows a full-screen overlay that summarises a year of usage rows for pro purchasers and counts
 * them up on screen. The overlay is added to the activity's root view fully transparent. A
 * coroutine then checks the purchase, loads the rows on the IO dispatcher, fills in the text and
 * fades the overlay in. Once the fade ends, a five-second animation counts from zero up to the
 * number of rows. Dismissing the dialog fades the overlay out and then removes it from the root
 * view.
 */
package unnamed

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.AnimationHelper
import java.text.DateFormat
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UsageDialog(
    appComponent: AppComponent,
    activity: HomeActivity,
    entity: NewYearAction
) : BaseDialog<NewYearAction>(appComponent, activity, entity), ViewTreeObserver.OnGlobalLayoutListener {
    override fun onAttached() { }

    /**
     * Inflated without attaching so that init adds it to the root view itself.
     */
    private val rootView = activity.layoutInflater.inflate(R.layout.dialog_usage, activity.rootView, false) as ViewGroup

    private val dialogView: ViewGroup = rootView.findViewById(R.id.dialog)

    private val usageCounterView: TextView = rootView.findViewById(R.id.usage_counter)
    private val contentTextView: TextView = rootView.findViewById(R.id.content_text_view)

    init {
        activity.rootView.addView(rootView)
        // The listener only removes itself on the first layout pass, in onGlobalLayout.
        dialogView.viewTreeObserver.addOnGlobalLayoutListener(this)

        // Stays invisible until the coroutine has filled in the text and starts the fade-in.
        rootView.alpha = 0f
        rootView.setOnClickListener { dismiss() }

        val text = activity.getString(R.string.dialog_usage_message,
            activity.getString(R.string.app_name_untranslated_no_debug_tag))
        appComponent.launch {
            // Users without the pro purchase are dismissed before the overlay ever becomes
            // visible.
            if (!appComponent.billing.purchases.isProPurchased()) {
                dismiss()
                return@launch
            }

            // Default range: start of 2019 up to start of 2020
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.DAY_OF_YEAR, 1)
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            // The year is set after the other fields, so both bounds are January 1 at 00:00 in the
            // device time zone.
            calendar.set(Calendar.YEAR, 2019)
            var startTime = calendar.timeInMillis
            calendar.set(Calendar.YEAR, 2020)
            var endTime = calendar.timeInMillis
            val list = withContext(Dispatchers.IO) {
                appComponent.database.usageDao().getUsageEntities(startTime, endTime)
            }
            // The shown dates come from the first and last row's rowId, read as epoch
            // milliseconds. With no rows, the year bounds are shown instead.
            list.firstOrNull()?.let { startTime = it.rowId }
            list.lastOrNull()?.let { endTime = it.rowId }
            val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
            val fullText = "$text (${dateFormat.format(startTime)} - ${dateFormat.format(endTime)})\n\n${activity.getString(R.string.purchase_pro_thank_you)}"
            dialogView.visibility = View.VISIBLE
            contentTextView.text = fullText
            rootView.animate()
                .alpha(1f)
                .setDuration(300L)
                .setInterpolator(AnimationHelper.entranceInterpolator)
                .withEndAction {
                    val animator = ValueAnimator.ofFloat(0f, 1f)
                    animator.duration = 5000L
                    animator.interpolator = DecelerateInterpolator(1.5f)
                    animator.addUpdateListener {
                        usageCounterView.alpha = it.animatedFraction
                        // With 120 rows at fraction 0.5 this shows 60, and it ends at exactly
                        // list.size.
                        usageCounterView.text = (list.size * it.animatedFraction).toInt().toString()
                    }
                    animator.start()
                }
        }
    }

    override fun onDismiss() {
        super.onDismiss()

        // The overlay is removed from the root view only after the 250 ms fade finishes.
        rootView.animate()
            .alpha(0f)
            .setDuration(250L)
            .setInterpolator(AnimationHelper.linearOutSlowInInterpolator)
            .withEndAction { hostActivity.rootView.removeView(rootView) }
    }

    override fun onGlobalLayout() {
        dialogView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
