/*
 * Callbacks a task uses for start, completion, progress and a cancellation query.
 */
package app.download

interface TaskListener {
    fun onTaskStart(task: BaseTask)
    fun onTaskComplete(task: BaseTask, exception: Exception?)
    fun onTaskProgress(p: Float, task: BaseTask)
    fun isCancelled(): Boolean
}
