package dralalio.launcher.weather

import dralalio.launcher.scrollbar.ScrollbarModel

// The weather dialog keeps clear of the scrollbar while it is shown.
fun ScrollbarModel.isScrollable() = getVisibilityLiveData().value == true
