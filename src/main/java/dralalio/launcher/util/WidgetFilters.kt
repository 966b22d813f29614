package dralalio.launcher.util

import android.appwidget.AppWidgetProviderInfo

/**
 * Whether the widget picker leaves [info] out: providers that ask to be hidden from widget pickers
 * (Android 9 and later).
 */
fun shouldSkipWidget(info: AppWidgetProviderInfo): Boolean =
        VersionChecks.sdkAtLeast28 &&
                info.widgetFeatures and AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER != 0
