package app.sync.useritems

/**
 * Posted on the EventBus when a to-do sync brings trails that were not on the list before.
 */
class TodoDiffEvent
