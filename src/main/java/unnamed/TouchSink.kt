package unnamed

/** androidx GestureDetectorCompat, the receiver a view's touches are forwarded to. */
typealias TouchSink = androidx.core.view.GestureDetectorCompat
