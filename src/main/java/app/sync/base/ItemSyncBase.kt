package app.sync.base

import tasks.TaskBase

/**
 * Base class for item sync tasks
 */
@Suppress("EmptyClassBlock")
abstract class ItemSyncBase : TaskBase() {
}
