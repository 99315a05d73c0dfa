package events

/**
 * Posted after the map base layer setting is stored.
 */
class BaseLayerChangedEvent
