package events

/**
 * Posted after a display setting (photos, races, labels) is stored.
 */
class SettingsChangedEvent
