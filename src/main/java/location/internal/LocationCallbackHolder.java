/*
 * Subclass of m5.w_2 with no members. FusedLocationManager only uses its binder when removing
 * updates.
 */
package location.internal;

final class LocationCallbackHolder extends m5.w_2 {
}
