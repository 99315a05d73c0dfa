/*
 * Open result wrapper for a task, with an optional exception.
 */
package app.download

open class TaskResult(private val task: BaseTask) {
    var exception: Exception? = null
}
