/*
 * Declares a getter and setter pair for a single String value.
 */
package io.realm;

public interface StringFieldAccessors {
    public String getValue();
    public void setValue(String value);
}
