package unnamed

/** The search screen reaches the feeds through the name [AppStore]; see [FeedManager]. */
typealias AppStore = FeedManager
