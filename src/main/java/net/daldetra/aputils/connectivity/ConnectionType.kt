/*
 * Declares three constants, whose declaration order fixes their ordinals, NotConnected being 0.
 */
package net.daldetra.aputils.connectivity

public enum class ConnectionType {
    NotConnected,
    Mobile,
    Wifi
}
