/*
 * Declares accessors for an int id and a boolean installable flag.
 */
package io.realm;

public interface PackageRefFields {
    int getId();
    void setId(int value);
    boolean isInstallable();
    void setInstallable(boolean value);
}
