// Stand-in for Firebase Analytics (its FirebaseApp is not served on Maven Central): it records the events it
// is given, while collection is enabled, and sends nothing anywhere.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    /** The events logged so far, oldest first. */
    val events = ArrayList<Pair<String, Bundle?>>()

    private var collectionEnabled = true

    fun logEvent(name: String, params: Bundle?) {
        if (collectionEnabled) events.add(name to params)
    }

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    object Event {
        const val SEARCH = "search"
        const val SCREEN_VIEW = "screen_view"
    }

    object Param {
        const val SEARCH_TERM = "search_term"
        const val VALUE = "value"
        const val SCREEN_NAME = "screen_name"
    }

    companion object {
        private val shared by lazy { FirebaseAnalytics() }

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = shared
    }
}
