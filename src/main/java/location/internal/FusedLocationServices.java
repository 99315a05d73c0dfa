/*
 * Empty implementation of m5.c_2 that declares no members of its own.
 */
package location.internal;

public final class FusedLocationServices implements m5.c_2 {
}
