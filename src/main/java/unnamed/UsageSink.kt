package unnamed

/**
 * Takes the total usage score [UpdateUsageRankingTask] computes over all apps (scaled to a fixed
 * point number).
 */
interface UsageSink {
    fun reportScore(score: Int)
}

typealias UsageRankingCallback = UsageSink
