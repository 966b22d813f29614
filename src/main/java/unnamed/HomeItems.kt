package unnamed

/** Names the home screen uses for its rows and their section number; see [AppItem] and [Layoutable]. */
typealias Placement = AppItem
typealias HomeItem = AppItem
typealias ItemCountProvider = Layoutable

/** The prompt that opens the yearly usage summary is built as [NewYearAction]. */
typealias DialogData = NewYearAction
