package unnamed

/**
 * The usage levels [UpdateUsageRankingTask] computes, written back to the App and Shortcut tables.
 */
object AppRanking {
    interface RankedApp {
        /** The row id of the app or shortcut. */
        val rankedId: Int

        /** The new value of its usage column. */
        val rankedUsage: Int
    }
}
