package app.sync.base

import app.download.TaskScheduler

/**
 * Base class for item sync tasks
 */
@Suppress("EmptyClassBlock")
abstract class ItemSyncBase : TaskScheduler() {
}
