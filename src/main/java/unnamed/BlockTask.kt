/*
 * Runs a wrapped Runnable as a scheduler task and always notifies its task context afterwards.
 */
package unnamed

internal class BlockTask(
    @JvmField val block: Runnable,
    submissionTime: Long,
    taskContext: TaskContext
) : SchedulerTask(submissionTime, taskContext) {
    override fun run() {
        try {
            block.run()
        } finally {
            // Inside finally so afterTask runs even when the block throws.
            taskContext.afterTask()
        }
    }

    override fun toString(): String = "Task[" +
        block.classSimpleName + '@' + block.hexAddress + ", " +
        submissionTime + ", " +
        taskContext + ']'
}
