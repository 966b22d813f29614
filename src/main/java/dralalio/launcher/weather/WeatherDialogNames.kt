package dralalio.launcher.weather

import dralalio.launcher.scrollbar.ScrollbarModel
import dralalio.launcher.util.FavoritesLayoutMetrics

// The weather dialog keeps clear of the scrollbar while it is shown.
fun ScrollbarModel.isScrollable() = getVisibilityLiveData().value == true

// A content top at y, moved so that content of the given height stays between the window's insets.
fun FavoritesLayoutMetrics.clampY(y: Int, height: Int): Int =
    y.coerceAtMost(containerHeight - bottomWindowInset - height).coerceAtLeast(topWindowInset)
