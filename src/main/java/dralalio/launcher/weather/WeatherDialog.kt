/*
 * Shows hourly and daily forecasts from the owning weather widget in a dialog that opens and
 * closes with a circular reveal centred on the widget's screen bounds. On construction it hides
 * the content, attaches one WeatherAdapter to each recycler view, sets the title from a stored
 * location name and fills both lists through populate. If both point lists are empty, populate
 * shows the error view instead. Item text and colours are resolved through a light or dark weather
 * theme chosen from the UI mode. onGlobalLayout plays the opening reveal, and saveAndDismiss plays
 * it in reverse before letting the base class finish.
 */
package dralalio.launcher.weather

import android.animation.Animator
import android.content.Context
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.style.ForegroundColorSpan
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.AnimationHelper
import dralalio.launcher.util.resolveAttributeData

import java.util.Locale

import unnamed.BaseDialog
import unnamed.ColorAndWallpaperManager

class WeatherDialog(
    component: AppComponent,
    activity: HomeActivity,
    widget: WeatherWidget
) : BaseDialog<WeatherWidget>(component, activity, widget, R.layout.dialog_weather) {

    private val titleTextView = this.contentView().findViewById<TextView>(R.id.title_text_view)
    private val advancedButton = this.contentView().findViewById<TextView>(R.id.advanced_button)
    private val hourlyRecyclerView = this.rootView().findViewById<RecyclerView>(R.id.recycler_view_hourly)
    private val dailyRecyclerView = this.contentView().findViewById<RecyclerView>(R.id.recycler_view_daily)
    /**
     * The theme is chosen once, at construction, so everything resolved through this wrapper keeps
     * that light or dark style for the life of the dialog.
     */
    private val themedContext: ContextThemeWrapper = ContextThemeWrapper(activity, wallpaperStyleResId(activity))
    private val locale = Locale.getDefault()

    /**
     * Resolved against the themed context, so the dimmed precipitation and low-temperature text
     * follow the chosen light or dark style.
     */
    private val secondaryColor = themedContext.resolveAttributeData(R.attr.onBackgroundSecondaryColor)

    /**
     * Each list gets its own adapter with its own tile layout, and setItems replaces its whole
     * contents.
     */
    private val hourlyAdapter = WeatherAdapter(R.layout.weather_tile_hourly)
    private val dailyAdapter = WeatherAdapter(R.layout.weather_tile_daily)

    init {

        // Keep the content hidden until the reveal starts
        this.contentView().visibility = View.INVISIBLE

        this.hourlyRecyclerView.adapter = this.hourlyAdapter
        this.dailyRecyclerView.adapter = this.dailyAdapter

        // Configure title
        with(this.titleTextView) {
            // A null or empty stored name removes the title from the layout instead of leaving a
            // blank line.
            val cityName = component.preferences.getString("dralalio.launcher.key.WEATHER_LOCATION_NAME", null)
            if (cityName.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = cityName
            }
        }

        this.advancedButton.setOnClickListener(AdvancedClickListener(widget))

        // Runs after both adapters are attached, so the items set here go straight to adapters
        // that are already bound to their lists.
        this.populate()
    }

    private fun populate() {
        val hourlyPoints = this.widget().hourlyPoints
        val dailyPoints = this.widget().dailyPoints

        // There must be either or hourly or daily weather, otherwise show error
        if (hourlyPoints.isEmpty() && dailyPoints.isEmpty()) {
            this.showError()
            return
        }

        // Only the daily list is hidden when it is empty; if only daily points exist, the hourly
        // list stays visible with zero items.
        this.dailyRecyclerView.visibility = if (dailyPoints.isEmpty()) View.GONE else View.VISIBLE
        this.hourlyAdapter.setItems(this.buildHourlyItems(this.widget().hourlyPoints))
        this.dailyAdapter.setItems(this.buildDailyItems(this.widget().dailyPoints))
    }

    /**
     * Reached only from populate when both point lists are empty, which returns before either
     * adapter receives items.
     */
    private fun showError() {

        // Show error text view
        this.rootView().findViewById<View>(R.id.error_view).visibility = View.VISIBLE

        // Hide button and hourly recycler view
        this.advancedButton.visibility = View.GONE
        this.hourlyRecyclerView.visibility = View.GONE
    }

    //
    // Listeners
    //

    private class AdvancedClickListener(
        private val widget: WeatherWidget
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            widget.provider.openDarkSky(view)
        }
    }

    //
    // Show animations
    //

    override fun saveAndDismiss() {
        // Called before createRevealAnimator, which reads the on-screen locations of the root and
        // content views.
        this.attachToWindow()

        // Play the reveal in reverse
        val revealAnimator = this.createRevealAnimator(true)
        // The closing reveal takes 250 ms, slightly shorter than the 300 ms opening.
        revealAnimator.duration = 250
        revealAnimator.addListener(object : Animator.AnimatorListener {
            // Animator also calls onAnimationEnd after a cancel, so the base dismissal runs
            // whether the reverse reveal finishes or is cancelled.
            override fun onAnimationEnd(animator: Animator) {

                // Let the base class finish once the animation ends
                super@WeatherDialog.saveAndDismiss()
            }

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationRepeat(animator: Animator) {}

            override fun onAnimationStart(animator: Animator) {}
        })

        revealAnimator.start()
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()

        // The end margin is set only when the component's scrollbar reports scrollable content;
        // otherwise the margin from the layout is kept.
        if (this.component().scrollbar.isScrollable()) {
            with(this.contentView()) {
                val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
                val margin = resources.getDimensionPixelSize(R.dimen.tile_horizontalMargin)
                marginLayoutParams.marginEnd = margin
                // Assigning the params back requests a new layout, so the changed margin takes
                // effect.
                layoutParams = marginLayoutParams
            }
        }

        // Play the reveal
        val revealAnimator = this.createRevealAnimator(false)
        revealAnimator.duration = 300
        revealAnimator.addListener(object : Animator.AnimatorListener {
            // The content has stayed INVISIBLE since init, so it first appears at the moment the
            // reveal starts.
            override fun onAnimationStart(animator: Animator) {

                // Make container visible before starting reveal animation
                this@WeatherDialog.contentView().visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {}

            override fun onAnimationRepeat(animator: Animator) {}
        })

        // Start the reveal from a posted runnable
        Handler().post {
            revealAnimator.start()
        }
    }

    //
    // Helpers
    //

    private fun wallpaperStyleResId(context: Context): Int {
        return if (!ColorAndWallpaperManager.isDarkUiMode(context)) {
            R.style.weatherLight
        } else {
            R.style.weatherDark
        }
    }

    private fun buildHourlyItems(hourlyPoints: List<HourlyWeatherDataPoint>): Array<WeatherAdapter.ForecastItem> {
        // The skeleton is "H" for 24-hour clocks and "hh" otherwise, and getBestDateTimePattern
        // turns it into the locale's own hour pattern.
        val bestPattern = DateFormat.getBestDateTimePattern(this.locale, if (DateFormat.is24HourFormat(this.themedContext)) "H" else "hh")
        return Array(hourlyPoints.size) { index ->
            val point = hourlyPoints[index]

            // Try to display precipitation probability along with the temperature
            val description = SpannableStringBuilder()
            description.append(WeatherProvider.formatTemp(point.temperature))
            // A null result means only the temperature is shown, with no trailing space.
            val precipitation = WeatherProvider.formatPrecipitation(point.precipProbability)
            if (precipitation != null) {
                description.append(' ')
                // Only the appended precipitation text gets the secondary colour; the temperature
                // before it keeps the default text colour.
                description.append(precipitation, ForegroundColorSpan(this.secondaryColor), 0)
            }

            // The first item is labelled "now"
            val title = if (index == 0) {
                this.themedContext.getString(R.string.weather_dialog_now)
            } else {
                // DateFormat.format with a long reads the value as milliseconds since the epoch.
                DateFormat.format(bestPattern, point.timestamp)
            }

            // A missing icon, or an iconResource result of -1, gives a null drawable, so that tile
            // shows no icon.
            WeatherAdapter.ForecastItem(
                point.timestamp,
                description,
                title,
                point.icon?.let { WeatherProvider.iconResource(it) }?.takeIf { it != -1 }?.let { this.themedContext.getDrawable(it) }
            )
        }
    }

    private fun buildDailyItems(dailyPoints: List<DailyWeatherDataPoint>): Array<WeatherAdapter.ForecastItem> {
        // "EEEE" asks for the full weekday name, localised for the default locale.
        val bestPattern = DateFormat.getBestDateTimePattern(this.locale, "EEEE")
        return Array(dailyPoints.size) { index ->
            val point = dailyPoints[index]

            // Display the high and the low temperature
            val description = SpannableStringBuilder()
            description.append(WeatherProvider.formatTemp(point.temperatureHigh))
            description.append(" / ")
            // The layout reads high, then " / ", then low, with only the low value in the
            // secondary colour.
            description.append(WeatherProvider.formatTemp(point.temperatureLow), ForegroundColorSpan(this.secondaryColor), 0)

            // The first item is labelled "today"
            val title = if (index == 0) {
                this.themedContext.getString(R.string.weather_dialog_today)
            } else {
                DateFormat.format(bestPattern, point.timestamp)
            }

            WeatherAdapter.ForecastItem(
                point.timestamp,
                description,
                title,
                point.icon?.let { WeatherProvider.iconResource(it) }?.takeIf { it != -1 }?.let { this.themedContext.getDrawable(it) }
            )
        }
    }

    private fun createRevealAnimator(inverse: Boolean): Animator {

        // Position at which the animation originates
        val bounds = this.widget().bounds
        val location = IntArray(2)
        this.rootView().getLocationOnScreen(location)
        // The widget top is taken relative to the root view, then passed to clampY together with
        // the content height to get the y position for the content.
        val itemY = this.component().layoutHelper().clampY(bounds.top - location[1], this.contentView().height)

        // Set initial position before calculating the reveal
        this.contentView().y = itemY.toFloat()

        // Calculate rectangle difference, animation origin is set to the top left corner of the target view, hence this calculation
        this.contentView().getLocationOnScreen(location)
        // The widget centre is converted into the content view's own coordinates after the view
        // has moved. For example, a bounds centre x of 540 with the content at screen x 40 gives
        // 500.
        val centerX = bounds.centerX() - location[0]
        val centerY = bounds.centerY() - location[1]

        // Use initial position and center to calculate the reveal
        return AnimationHelper.circularReveal(
            this.contentView(),
            centerX,
            centerY,
            inverse
        )
    }

    override fun onDismiss() {

    }
}
