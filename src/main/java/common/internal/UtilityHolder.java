/*
 * Declares a package-private final class with no members, fields or behaviour.
 */
package common.internal;

final class UtilityHolder {
}
