package unnamed

/** A name the home screen uses for its rows; see [AppItem]. */
typealias HomeItem = AppItem

/** The prompt that opens the yearly usage summary is built as [NewYearAction]. */
typealias DialogData = NewYearAction
