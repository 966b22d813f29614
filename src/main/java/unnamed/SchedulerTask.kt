package unnamed

/**
 * A unit of work for a scheduler: when it was submitted and the context told when it is done.
 */
abstract class SchedulerTask(
    @JvmField var submissionTime: Long,
    @JvmField var taskContext: TaskContext
) : Runnable

interface TaskContext {
    fun afterTask()
}
